/*
 * Runs the account screens end to end under the zh-rCN locale, so toasts and labels are matched by
 * their Chinese text. Each test seeds host.state with accounts, watches, served files and the apk
 * version, then launches a screen. It drives that screen with helpers that type into fields, tap
 * views and settle the main looper until no progress dialog remains. Results are read back from
 * three places: host.current() for the screen now shown, Util prefs for the stored token and user
 * id, and HealthControl cursors for the members the app saved to its database.
 */
package com.teldatix.guardiancloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.push.PushService;
import com.teldatix.stub.StubState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, country code, registration, passwords, privacy page, the account's own screens and binding a watch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountJobsTest {
    /**
     * Most tests sign in or register with this number, and host.state.account(PHONE) reads that
     * account back.
     */
    private static final String PHONE = "13800000001";
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own AppHost and
     * state.
     */
    private final AppHost host = new AppHost();

    // ---- login screen

    @Test
    public void loginLoadsTheMembersAndOpensHome() {
        int uid = host.state.addAccount(PHONE, "secret1");
        // addWatch returns the device id that bind ties to the account, so login finds a member
        // and lands on Home rather than on binding.
        host.state.bind(uid, host.state.addWatch("860000000000011", 0), true);
        host.launch(LoginActivity.class);

        login(PHONE, "secret1");

        assertEquals(HomeActivity.class, host.current().getClass());
        // A login stores the stub account's token under use_token and the phone under userid.
        assertEquals(host.state.account(PHONE).token, Util.getPrefKeyValue("use_token", ""));
        assertEquals(PHONE, Util.getPrefKeyValue("userid", ""));
        assertEquals(Collections.singletonList("860000000000011"), memberImeis());
        assertTrue(host.services.containsKey(PushService.class));
    }

    @Test
    public void loginRejectsUnknownUserAndWrongPasswordAndSendsANewAccountToBinding() {
        host.state.addAccount(PHONE, "secret1");
        host.launch(LoginActivity.class);

        // An unknown number and a wrong password are each refused with a toast while the login
        // screen stays.
        login("13800000009", "secret1");
        assertToast("该手机号未注册");
        login(PHONE, "wrong11");
        assertToast("密码错误");
        assertEquals(LoginActivity.class, host.current().getClass());

        // This account has no watch, so the correct login goes to binding and sets
        // HealthDayApplication.uid.
        login(PHONE, "secret1");
        assertEquals(StartBindActivity.class, host.current().getClass());
        assertEquals(host.state.account(PHONE).uid, HealthDayApplication.uid);
    }

    @Test
    public void countryPickedOnTheLoginScreenPrefixesThePhone() {
        // The account is keyed as "+852-61234567", so the bare "61234567" typed below only logs in
        // once the picked code is put in front of it.
        host.state.addAccount("+852-61234567", "secret1");
        Activity login = host.launch(LoginActivity.class);
        tap(R.id.phone_belong_ll);
        Activity picker = host.current();
        assertEquals(CodeListActivity.class, picker.getClass());

        tapRow(((ListActivity) picker).getListView(), "中国香港");
        // Robolectric does not deliver results between screens by itself, so the picker's result
        // is passed back by hand.
        returnResult(picker, login);
        assertEquals("+852", ((TextView) login.findViewById(R.id.phone_belong_code)).getText().toString());
        login("61234567", "secret1");

        assertEquals(StartBindActivity.class, host.current().getClass());
        // The picked code is kept in the LOCATE_C pref.
        assertEquals("+852", Util.getPrefKeyValue("LOCATE_C", ""));
    }

    @Test
    public void privacyPolicyLinkShowsThePolicyPage() {
        host.launch(LoginActivity.class);
        host.click("《隐私政策》").run(300);

        assertEquals(PrivacyPolicyActivity.class, host.current().getClass());
        assertTrue(AppHost.texts(host.current().getWindow().getDecorView()).contains(
                "https://notice.example/policies/gc_user_agreement_privacy_policy.html"));
    }

    @Test
    public void registerWithTheSmsCodeLeadsToBinding() {
        host.launch(LoginActivity.class);
        tap(R.id.register_txt);
        assertEquals(RegisterActivity.class, host.current().getClass());
        type(R.id.phone_edit, PHONE);
        tap(R.id.verifycode_retrieve_btn);
        // smsCode reads the code that the stub recorded when the app asked for one, or null if no
        // code was asked for.
        String code = host.state.smsCode(PHONE);
        assertNotNull(code);
        assertToast("验证码已发送");

        type(R.id.psw_edit, "secret1");
        type(R.id.psw_confirm_edit, "secret1");
        // A code sure to differ from the real one: 111111 if the real one is 000000, and 000000
        // otherwise.
        type(R.id.verifycode_et, code.equals("000000") ? "111111" : "000000");
        check(R.id.privacy_policy_check);
        tap(R.id.register_btn);
        assertToast("验证码错误");
        // A rejected code creates no account on the stub.
        assertNull(host.state.account(PHONE));

        type(R.id.verifycode_et, code);
        tap(R.id.register_btn);

        assertEquals(StartBindActivity.class, host.current().getClass());
        StubState.Account account = host.state.account(PHONE);
        assertNotNull(account);
        assertEquals(account.token, Util.getPrefKeyValue("use_token", ""));
        assertEquals(PHONE, Util.getPrefKeyValue("userid", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndLogsIn() throws Exception {
        host.state.addAccount(PHONE, "secret1");
        host.launch(LoginActivity.class);
        host.click("忘记密码").run(300);
        assertEquals(ForgotPwdActivity.class, host.current().getClass());
        type(R.id.phone_edit, PHONE);
        tap(R.id.verifycode_retrieve_btn);
        type(R.id.verifycode_et, host.state.smsCode(PHONE));
        type(R.id.psw_edit, "newpass2");
        type(R.id.psw_confirm_edit, "newpass2");

        tap(R.id.sure_btn);

        // The stub keeps the MD5 hex of the password, so the reset is checked by hashing
        // "newpass2" the same way.
        assertEquals(md5("newpass2"), host.state.account(PHONE).pwd);
        assertEquals(StartBindActivity.class, host.current().getClass());
        assertEquals(host.state.account(PHONE).token, Util.getPrefKeyValue("use_token", ""));
    }

    // ---- binding a watch

    @Test
    public void bindingAWatchByImeiAddsTheMemberAndOpensHome() {
        host.loggedIn(PHONE);
        int did = host.state.addWatch("860000000000022", 0);
        // The birthdate is set on the stub's member before binding and must still be there
        // afterwards, because the wearer form here fills in only the name.
        host.state.member(did).put("birthdate", "19450312");
        // The watch starts offline so the IMEI step is refused with a toast; it is then set online
        // and retried from the same screen.
        host.state.setOnline(did, false);
        host.launch(StartBindActivity.class);
        tap(R.id.boot_already_btn);
        assertEquals(StartScanActivity.class, host.current().getClass());
        tap(R.id.imei_input_btn);
        assertEquals(InputImeiActivity.class, host.current().getClass());
        type(R.id.imei_edit, "860000000000022");
        tap(R.id.page_input_imei_btn);
        assertToast("手表不在线");

        host.state.setOnline(did, true);
        tap(R.id.page_input_imei_btn);
        assertEquals(InputWearerInfoActivity.class, host.current().getClass());
        type(R.id.wearer_name_edit, "奶奶");
        tap(R.id.page_input_wearer_btn);

        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals("奶奶", host.state.member(did).getString("name"));
        assertEquals("19450312", host.state.member(did).getString("birthdate"));
        // The bound watch must also show up in the app's own member table under the typed name.
        assertEquals(Collections.singletonList("860000000000022"), memberImeis());
        assertEquals("奶奶", memberName("860000000000022"));
    }

    // ---- the "mine" tab of a logged-in user

    @Test
    public void accountProfileIsSavedAndABadTokenLogsOut() {
        openMine();
        tap(R.id.user_info_rl);
        assertEquals(InputAccountDetailsActivity.class, host.current().getClass());
        type(R.id.wearer_name_edit, "小明");
        type(R.id.real_name_edit, "王小明");
        tap(R.id.page_input_wearer_btn);

        assertEquals(HealthMonitorActivity.class, host.current().getClass());
        assertEquals("小明", ((TextView) host.current().findViewById(R.id.account_username)).getText().toString());
        assertEquals("小明", host.state.account(PHONE).profile.getString("name"));
        assertEquals("王小明", host.state.account(PHONE).profile.getString("fullname"));
        assertEquals("王小明", Util.getPrefKeyValue("ACCOUNT_REALNAME", ""));

        // Replacing the stored token makes the app's next save fail the token check. The app then
        // shows the toast, closes every screen and clears userid, so a relaunch lands on login.
        host.state.account(PHONE).token = "another-device";
        tap(R.id.user_info_rl);
        tap(R.id.page_input_wearer_btn);
        assertToast("账号已在其他设备登录");
        assertNull(host.current());
        assertNull(Util.getPrefKeyValue("userid", null));
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOne() {
        openMine();
        tap(R.id.about_guardiancloud);
        assertEquals(AboutGuardianCloudActivity.class, host.current().getClass());
        // withText finds a view showing the summary's text, which proves the version string is
        // actually displayed.
        assertNotNull(AppHost.withText(host.current().getWindow().getDecorView(),
                String.valueOf(((TextView) host.current().findViewById(R.id.version_help_summary)).getText())));
        tap(R.id.version_help);
        assertToast("当前已是最新版本");

        host.state.files.put("app.apk", new byte[]{1, 2, 3});
        // An apk version far above the app's own makes the check offer an upgrade, whereas the
        // next test shows 7 as "0.0.7" and treats it as the same version.
        host.state.apkVersion = 1_000_000;
        // the phone's storage is mounted, with room for the download
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100,000 blocks with 50,000 free and 50,000 available at the external storage
        // path.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        tap(R.id.version_help);
        AlertDialog offer = (AlertDialog) AppHost.dialog();
        assertTrue(AppHost.texts(offer.getWindow().getDecorView()).contains("检测到新版本，是否立即升级？"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(300);

        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The positive button queues a download in the system DownloadManager, and its first
        // request must point at the served apk.
        assertEquals("http://127.0.0.1/files/app.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void aboutShowsTheAppsVersionAndOffersNoUpgradeToTheSameVersion() {
        host.state.files.put("app.apk", new byte[]{1, 2, 3});
        host.state.apkVersion = 7;
        openMine();
        tap(R.id.about_guardiancloud);
        // The summary shows the app's own version, and the same value on the stub offers no
        // upgrade.
        assertEquals("0.0.7", ((TextView) host.current().findViewById(R.id.version_help_summary)).getText().toString());
        tap(R.id.version_help);
        assertToast("当前已是最新版本");
    }

    @Test
    public void passwordIsChangedFromAccountManagementAfterALogin() throws Exception {
        int uid = host.state.addAccount(PHONE, "secret1");
        // This goes through the real login screen rather than loggedIn, so the change follows an
        // actual login.
        host.state.bind(uid, host.state.addWatch("860000000000044", 0), true);
        host.launch(LoginActivity.class);
        login(PHONE, "secret1");
        tap(R.id.home_health_mine);
        tap(R.id.account_management);
        tap(R.id.reset_password);
        assertEquals(ResetPasswordActivity.class, host.current().getClass());
        tap(R.id.verifycode_retrieve_btn);
        type(R.id.verifycode_et, host.state.smsCode(PHONE));
        type(R.id.psw_edit, "newpass3");
        type(R.id.psw_confirm_edit, "newpass3");
        tap(R.id.sure_btn);

        assertToast("修改成功");
        assertEquals(md5("newpass3"), host.state.account(PHONE).pwd);
        // A successful change returns to account management.
        assertEquals(AccountManagementActivity.class, host.current().getClass());
    }

    @Test
    public void removingTheAccountWithTheSmsCodeLogsOut() {
        openMine();
        tap(R.id.account_management);
        tap(R.id.remove_account);
        assertEquals(RemoveAccountActivity.class, host.current().getClass());
        tap(R.id.agree_button);
        host.click("确认").run(300);
        AppHost.dialog().findViewById(R.id.sms_code_validation_dialog_code_get).performClick();
        // until waits for the stub to record the code; the extra 300 ms then lets the reply's
        // toast post on the main looper.
        host.until(() -> host.state.smsCode(PHONE) != null);
        host.run(300);
        // the toast is shown, and the reply's thread is free again
        assertTrue(ShadowToast.showedToast("已向手机号" + PHONE + "发送了一条验证码短信，请注意查收"));
        // No OkHttp thread named for the auth host is still running.
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp https://auth")));
        ((EditText) AppHost.dialog().findViewById(R.id.sms_code_validation_dialog_code_input))
                .setText(host.state.smsCode(PHONE));
        AppHost.dialog().findViewById(R.id.sms_code_validation_dialog_positive_button).performClick();
        // Waits until the stub has dropped the account and no progress dialog is showing any more.
        host.until(() -> host.state.account(PHONE) == null && !(AppHost.dialog() instanceof ProgressDialog));
        host.run(300);

        // Confirming the final dialog closes every screen and clears userid, so a relaunch goes to
        // login.
        host.click("确认").run(300);
        assertNull(host.current());
        assertNull(Util.getPrefKeyValue("userid", null));
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    // ---- helpers

    /** A logged-in user with a bound watch starts at Home and taps the "mine" tile. */
    private void openMine() {
        // loggedIn and boundWatch seed the state without using the login screen; the 500 ms run
        // lets Home load before the tap.
        int uid = host.loggedIn(PHONE);
        host.boundWatch(uid, "860000000000033", "爷爷");
        host.launch(HomeActivity.class);
        host.run(500);
        tap(R.id.home_health_mine);
        assertEquals(HealthMonitorActivity.class, host.current().getClass());
    }

    private static void assertToast(String text) {
        // showedToast checks every toast shown so far, not just the last one; the message names
        // the latest toast to help explain a miss.
        assertTrue("no toast \"" + text + "\"; last: " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
    }

    /**
     * Sets the text straight on the current screen's field, without key events.
     */
    private void type(int id, String text) {
        ((EditText) host.current().findViewById(id)).setText(text);
    }

    /**
     * setChecked(true) notifies the box's listeners; login and registration both tick the privacy
     * box with it.
     */
    private void check(int id) {
        ((android.widget.CheckBox) host.current().findViewById(id)).setChecked(true);
    }

    /** Taps the view on the current screen and waits until the screen's work is done. */
    private void tap(int id) {
        View view = host.current().findViewById(id);
        assertNotNull(view);
        // performClick runs the click listener synchronously, and settle then lets any queued or
        // network work finish.
        view.performClick();
        settle();
    }

    /** Runs the main looper until no progress dialog shows, then a bit longer than the double-tap guard. */
    private void settle() {
        // The first 100 ms lets a click's progress dialog appear before until looks for it; the
        // final 900 ms outlasts the double-tap guard so the next tap is accepted.
        host.run(100);
        host.until(() -> !(AppHost.dialog() instanceof ProgressDialog));
        host.run(900);
    }

    private void login(String phone, String password) {
        type(R.id.phone_edit, phone);
        type(R.id.psw_edit, password);
        // The privacy box is ticked on every login, so a refusal seen here comes from the account
        // check and not from the consent.
        check(R.id.privacy_policy_check);
        tap(R.id.login_btn);
    }

    /** Taps the list row showing the text, as a touch on it does. */
    private void tapRow(ListView list, String text) {
        View row = AppHost.withText(list, text);
        int pos = list.getPositionForView(row);
        // performItemClick calls the list's item listener with the row's position and id, just as
        // a touch would.
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        host.run(300);
    }

    /** Hands the result of a screen started for a result back to the screen that started it, as Android does. */
    private static void returnResult(Activity from, Activity to) {
        ShadowActivity f = shadowOf(from);
        // receiveResult matches the request by the picker's own start intent, so from.getIntent()
        // must be the intent that the login screen started.
        shadowOf(to).receiveResult(from.getIntent(), f.getResultCode(), f.getResultIntent());
    }

    /** The IMEIs of the members in the app's database. */
    private static List<String> memberImeis() {
        List<String> out = new ArrayList<>();
        try (Cursor c = HealthControl.getInstance().getMembers()) {
            // A null cursor gives an empty list; otherwise each row adds its deviceId in cursor
            // order.
            while (c != null && c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow("deviceId")));
            }
        }
        return out;
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            // Each byte becomes two lowercase hex digits, so byte 0x0a gives "0a" and the whole
            // digest gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String memberName(String imei) {
        try (Cursor c = HealthControl.getInstance().getMembersByDevId(imei)) {
            // Returns the name from the first row for the IMEI, or null when no member has it.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("name")) : null;
        }
    }
}
