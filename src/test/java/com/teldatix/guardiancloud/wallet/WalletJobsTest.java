/*
 * Drives the wallet screens end to end under Robolectric against the AppHost stub. Each test sets
 * balances, pay accounts, fund log rows or orders in StubState, walks from the home screen to the
 * screen under test by tapping views and running the looper, then checks the texts shown, the
 * toasts and the stub rows the app changed. The stub keeps money in integer cents and the screens
 * show yuan with two decimals: 12345 shows as 123.45. start logs a user in and binds one watch
 * before each test, and the order and watch wallet tests use that watch's wearer.
 */
package com.teldatix.guardiancloud.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.loopj.android.http.AsyncHttpClient;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.activity.RealNameAuthActivity;
import com.teldatix.guardiancloud.activity.RechrageActivity;
import com.teldatix.guardiancloud.activity.WatchWalletActvity;
import com.teldatix.guardiancloud.activity.WatchWalletFundDetailsActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.pay.H5PayDemoActivity;
import com.teldatix.guardiancloud.pay.WxH5PayActivity;
import com.teldatix.stub.StubState;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's wallet (balance, recharge, withdrawal, fund log, pay accounts), paying an order, the watch's wallet. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WalletJobsTest {
    /**
     * The wearer's map position; the envoy is placed 0.0005° north of it, and tapMap turns that
     * offset into a screen point.
     */
    private static final double LAT = 31.2304, LNG = 121.4737;
    private final AppHost host = new AppHost();
    /**
     * The stub's record for the logged-in user; tests change money and profile on it directly, and
     * the app sees the change on its next request.
     */
    private StubState.Account account;
    private MemberBean wearer;

    /**
     * Runs before every test, so each one starts logged in with exactly one bound watch.
     */
    @Before
    public void start() {
        int uid = host.loggedIn("13800000000");
        account = host.state.account(uid);
        wearer = host.boundWatch(uid, "860000000000007", "奶奶");
    }

    // ---- the account's wallet

    @Test
    public void walletShowsTheBalanceAndARechargeLandsOnceItIsPaid() {
        // gross 20000 cents must show as "￥200.00" in tv_balance, and money 12345 cents as
        // "123.45".
        account.money = 12345;
        account.gross = 20000;
        Activity wallet = openWallet();
        assertEquals("￥200.00", text(wallet, R.id.tv_balance));
        assertEquals("123.45", text(wallet, R.id.tv_user_balance));

        tap(wallet, R.id.ll_rechrage);
        // Zero is refused before any order is made; the amount is entered into the dialog's money
        // field.
        enter(AppHost.dialog(), "0");
        AppHost.dialog().findViewById(R.id.tv_alipay).performClick();
        assertEquals("输入的金额必须大于0.01元", ShadowToast.getTextOfLatestToast());
        enter(AppHost.dialog(), "50");
        AppHost.dialog().findViewById(R.id.tv_alipay).performClick();
        // 1500 ms covers the order request and the opening of the pay page.
        host.run(1500);

        Activity pay = host.current();
        assertEquals(H5PayDemoActivity.class, pay.getClass());
        // The trade number passed to the pay page is the stub order's order_sn; 50 yuan is stored
        // as 5000 cents, and the web page's URL carries the same number.
        String sn = pay.getIntent().getStringExtra("OUT_TRADE_NO");
        JSONObject order = host.state.rows("order", "order_sn", sn).get(0);
        assertEquals("recharge", order.getString("kind"));
        assertEquals(5000, order.getLongValue("amount"));
        assertTrue(shadowOf(find(pay, WebView.class)).getLastLoadedUrl().contains("out_trade_no=" + sn));

        // Backing out without the stub marking the order paid must leave the balance as it was.
        host.back(); // not paid: the balance stays
        assertEquals("123.45", text(wallet, R.id.tv_user_balance));

        tap(wallet, R.id.ll_rechrage);
        enter(AppHost.dialog(), "20");
        AppHost.dialog().findViewById(R.id.tv_wxpay).performClick();
        host.run(1500);
        pay = host.current();
        assertEquals(WxH5PayActivity.class, pay.getClass());
        assertEquals(shadowOf(find(pay, WebView.class)).getLastLoadedUrl(), pay.getIntent().getStringExtra("URL"));
        // Index 1 is the second recharge row, the WeChat one, as the 20-yuan amount check
        // confirms.
        JSONObject second = host.state.rows("order", "kind", "recharge").get(1);
        assertEquals(2000, second.getLongValue("amount"));
        // Marking the order paid in the stub and going back must refresh the balance: 12345 + 2000
        // = 14345 cents, shown as "143.45".
        host.state.paid(second.getString("order_sn"));
        host.back();
        assertEquals("143.45", text(wallet, R.id.tv_user_balance));
    }

    @Test
    public void withdrawalPaysOutToTheChosenAccount() {
        account.money = 10000;
        // Type "1" holds the Alipay-style account and type "2" the WeChat one; status "1" marks
        // the default, as the tests below show.
        payAccount("1", "ali@example.com", "支付宝小王", "1");
        payAccount("2", "wx-openid-1", "微信小王", "0");
        Activity wallet = openWallet();
        // Reads the activity's wxpayAccount field by reflection and waits until it is set, meaning
        // the account list has loaded.
        host.until(() -> ReflectionHelpers.getField(wallet, "wxpayAccount") != null); // the accounts have come

        tap(wallet, R.id.ll_to_cash);
        Dialog dialog = AppHost.dialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("支付宝小王", "微信小王")));
        // Chooses the WeChat account explicitly; a 30-yuan withdrawal takes 10000 cents down to
        // 7000.
        dialog.findViewById(R.id.rl_wxpay).performClick();
        enter(dialog, "30");
        dialog.findViewById(R.id.tv_btn).performClick();
        host.run(1500);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(7000, account.money);

        tap(wallet, R.id.ll_to_cash);
        // 100 yuan is more than the remaining 70, so the request is refused with the
        // insufficient-balance toast and the balance stays at 7000.
        enter(AppHost.dialog(), "100");
        AppHost.dialog().findViewById(R.id.tv_btn).performClick();
        host.run(1500);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(7000, account.money);
    }

    @Test
    public void withdrawalWithNoDefaultAccountAsksForOne() {
        account.money = 10000;
        payAccount("1", "ali@example.com", "支付宝小王", "0");
        payAccount("2", "wx-openid-1", "微信小王", "0");
        Activity wallet = openWallet();
        host.until(() -> ReflectionHelpers.getField(wallet, "wxpayAccount") != null); // the accounts have come

        tap(wallet, R.id.ll_to_cash);
        // Neither account is the default and none was picked in the dialog, so the app asks for
        // one and moves no money.
        enter(AppHost.dialog(), "30");
        AppHost.dialog().findViewById(R.id.tv_btn).performClick();
        host.run(1500);
        assertEquals("请选择提现账户", ShadowToast.getTextOfLatestToast());
        assertEquals(10000, account.money);
    }

    @Test
    public void withdrawalWithoutAnAccountLeadsToTheAccountSettings() {
        Activity wallet = openWallet();
        // With no pay accounts at all, the tap shows a toast and opens the settings screen with
        // the add-Alipay entry visible.
        tap(wallet, R.id.ll_to_cash);
        assertTrue(ShadowToast.showedToast("暂无支付账户，请添加后操作"));
        assertEquals(WalletSettingActivity.class, host.current().getClass());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.tv_add_alipay).getVisibility());
    }

    @Test
    public void fundDetailsListTheAccountLogNewestFirst() {
        long now = System.currentTimeMillis();
        // The time in milliseconds also serves as log_id and change_time, so the two rows are an
        // hour old and a minute old.
        fundLog("充值", "50.00", "0", "1", "0", now - 3600000);
        fundLog("提现", "-30.00", "1", "0", "1", now - 60000);
        Activity wallet = openWallet();
        tap(wallet, R.id.ll_fund_detail);
        Activity details = host.current();
        assertEquals(FundDetailsActivity.class, details.getClass());

        // Texts come in view order; the withdrawal must come before the recharge, showing newest
        // first. Offsets +2 and +3 from each description are the amount and, for the status "0"
        // row, its in-progress label, so they depend on the item layout's text order.
        List<String> shown = AppHost.texts(details.findViewById(R.id.pull_listview));
        int out = shown.indexOf("提现"), in = shown.indexOf("充值");
        assertTrue(shown.toString(), out >= 0 && in > out);
        assertEquals(Arrays.asList("-30.00", "正在处理中"), shown.subList(out + 2, out + 4));
        assertEquals("50.00", shown.get(in + 2));
    }

    @Test
    public void payAccountsAreShownMadeDefaultAndDeleted() {
        payAccount("1", "ali@example.com", "支付宝小王", "1");
        payAccount("2", "wx-openid-1", "微信小王", "0");
        Activity wallet = openWallet();
        tap(wallet, R.id.custom_actionbar_img_menu);
        Activity accounts = host.current();
        assertEquals(WalletSettingActivity.class, accounts.getClass());
        // 1000 ms lets the account list load before its texts are read.
        host.run(1000);
        assertTrue(AppHost.texts(accounts.getWindow().getDecorView()).containsAll(Arrays.asList("支付宝小王", "微信小王")));
        assertTrue(((android.widget.CheckBox) accounts.findViewById(R.id.cb_alipay)).isChecked());

        // Checking the WeChat box must make that row the default in the stub (status "1") and
        // clear the Alipay one to "0".
        accounts.findViewById(R.id.cb_wxpay).performClick();
        host.run(2500);
        assertEquals("1", payAccounts("2").get(0).getString("status"));
        assertEquals("0", payAccounts("1").get(0).getString("status"));

        // A long click offers deletion; confirming it removes the Alipay row, shows its add entry
        // again and leaves WeChat as the default.
        accounts.findViewById(R.id.rl_alipay).performLongClick();
        host.click("确定").run(1500);
        assertTrue(payAccounts("1").isEmpty());
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.tv_add_alipay).getVisibility());
        assertEquals("1", payAccounts("2").get(0).getString("status"));
    }

    @Test
    public void aWechatAccountScreenEndsItsWaitWithTheLoginFailure() {
        account.profile.put("fullname", "王小明");
        tap(openWallet(), R.id.custom_actionbar_img_menu);
        ((WalletSettingActivity) host.current()).gotoAddAccountActivity(PayAccount.TYPE_WXPAY);
        host.run(1000);
        assertNull(AppHost.dialog()); // no endless "正在获取用户信息"
        assertTrue(ShadowToast.showedToast("微信登录失败！"));
        assertEquals(WalletSettingActivity.class, host.current().getClass());
    }

    @Test
    public void payAccountsStayCurrentAfterManyRefreshes() {
        Activity wallet = openWallet();
        tap(wallet, R.id.custom_actionbar_img_menu);
        Activity accounts = host.current();
        // Each return from the help page reloads the list, so the account added after five reloads
        // must still appear on the sixth.
        for (int i = 0; i < 5; i++) { // each return from the help page refreshes the list
            tap(accounts, R.id.tv_explain);
            host.back();
        }
        payAccount("2", "wx-openid-1", "微信小王", "1");
        tap(accounts, R.id.tv_explain);
        host.back();
        assertEquals("微信小王", text(accounts, R.id.tv_wxpay_nickname));
        assertEquals(View.VISIBLE, accounts.findViewById(R.id.rl_wxpay_account).getVisibility());
    }

    // ---- paying an envoy order

    @Test
    public void anOrderIsPaidFromTheWallet() {
        // Paying 30 yuan from a 5000-cent wallet leaves 2000; the envoyorder row for envoy 501
        // must then have status 0.
        account.money = 5000;
        Activity order = openOrder();
        assertTrue(AppHost.texts(order.getWindow().getDecorView()).containsAll(Arrays.asList("上门看护", "奶奶", "总计：￥ 30.00")));

        tap(order, R.id.tv_pay);
        host.run(1000);
        assertTrue(paidShown());
        assertEquals(2000, account.money);
        JSONObject booked = host.state.rows("envoyorder", "envoyuid", 501).get(0);
        assertEquals(0, booked.getIntValue("status"));
        // Confirming the success dialog must finish the order screen.
        host.click("确定").run(200);
        assertTrue(order.isFinishing());
    }

    @Test
    public void anOrderPaidByAlipayIsConfirmedOnceThePaymentArrives() {
        Activity order = openOrder();
        tap(order, R.id.rb_alipay);
        tap(order, R.id.tv_pay);
        host.run(1500);
        assertEquals(H5PayDemoActivity.class, host.current().getClass());
        String sn = host.current().getIntent().getStringExtra("OUT_TRADE_NO");

        host.back(); // the order screen asks for the payment's status every 2 s
        // 2.5 s covers at least one 2 s poll; while the order is unpaid, no success dialog
        // appears, and once the stub marks it paid the next poll shows one.
        host.run(2500);
        assertFalse(paidShown());
        host.state.paid(sn);
        host.run(2500);
        assertTrue(paidShown());
        // The envoyorder row is looked up by orderid, which equals the trade number given to the
        // pay page.
        assertEquals(0, host.state.rows("envoyorder", "orderid", sn).get(0).getIntValue("status"));
    }

    @Test
    public void anOrderPaidByAlipayAfterAWechatTryIsCheckedAtAlipay() {
        // The interceptor is installed before the order is opened, and the list is cleared just
        // before the last return so only the check after the Alipay page is recorded.
        List<String> asked = asked();
        Activity order = openOrder();
        tap(order, R.id.rb_wxpay);
        tap(order, R.id.tv_pay);
        host.run(1500);
        assertEquals(WxH5PayActivity.class, host.current().getClass());
        host.back(); // WeChat not paid: the user tries Alipay
        tap(order, R.id.rb_alipay);
        tap(order, R.id.tv_pay);
        host.run(1500);
        host.state.paid(host.current().getIntent().getStringExtra("OUT_TRADE_NO"));
        asked.clear();
        host.back();
        assertTrue(paidShown());
        String s = asked.toString();
        // Only the Alipay status endpoint may be asked, because Alipay was the last method tried.
        assertTrue(s, s.contains("alipayorderstatus") && !s.contains("wxpayorderstatus"));
    }

    @Test
    public void leavingTheOrderScreenEndsItsPaymentChecks() {
        Activity order = openOrder();
        tap(order, R.id.rb_alipay);
        tap(order, R.id.tv_pay);
        host.run(1500);
        String sn = host.current().getIntent().getStringExtra("OUT_TRADE_NO");
        // The order is marked paid only after the order screen is gone; 3 s later no success
        // dialog may appear, so the screen's polling must have stopped.
        host.back().back(); // the pay page, then the order screen while it checks every 2 s
        host.state.paid(sn);
        host.run(3000);
        assertFalse(paidShown());
    }

    // ---- the watch's wallet

    @Test
    public void watchWalletShowsItsBalanceAndARechargeLandsOnceItIsPaid() {
        // 1000 cents must show as a balance ending in "10.00".
        host.state.openWatchWallet(wearer.getDid(), 1000);
        Activity wallet = openWatchWallet();
        assertEquals(WatchWalletActvity.class, wallet.getClass());
        assertTrue(AppHost.texts(wallet.getWindow().getDecorView()).contains("奶奶的钱包"));
        assertTrue(text(wallet, R.id.tv_balance).endsWith("10.00"));

        tap(wallet, R.id.ll_rechrage);
        Activity recharge = host.current();
        assertEquals(RechrageActivity.class, recharge.getClass());
        ((EditText) recharge.findViewById(R.id.et_money)).setText("0.29");
        tap(recharge, R.id.tv_btn);
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
        tap(recharge, R.id.tv_alipay);
        tap(recharge, R.id.tv_btn);
        host.run(1500);
        Activity pay = host.current();
        assertEquals(H5PayDemoActivity.class, pay.getClass());
        String sn = pay.getIntent().getStringExtra("OUT_TRADE_NO");
        JSONObject order = host.state.rows("order", "order_sn", sn).get(0);
        assertEquals("watch", order.getString("kind"));
        // 0.29 yuan becomes 29 cents, and the order kind is "watch".
        assertEquals(29, order.getLongValue("amount"));

        host.state.paid(sn);
        // The first back leaves the pay page and the second leaves the recharge screen; the
        // balance becomes 1000 + 29 = 1029 cents, shown as "10.29".
        host.back();
        host.back();
        assertTrue(text(wallet, R.id.tv_balance).endsWith("10.29"));
    }

    @Test
    public void aWatchWalletOpensAfterTheRealNameCheck() {
        tap(mine(), R.id.device_manager_rl);
        Activity manager = host.current();
        host.run(1500);
        tap(manager, R.id.watch_wallet);
        Activity auth = host.current();
        assertEquals(RealNameAuthActivity.class, auth.getClass());
        // The first ID number is refused and leaves no watch wallet in the stub; the second, which
        // differs only in its last character, is accepted.
        type(auth, "佩戴者姓名", "王秀英");
        type(auth, "佩戴者身份证号", "110105194912310021");
        host.click("开通钱包").run(1500);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertNull(host.state.watchWallet(wearer.getDid()));

        type(auth, "佩戴者身份证号", "11010519491231002X");
        host.click("开通钱包").run(1500);
        assertTrue(auth.isFinishing());
        // Robolectric does not pass the finished activity's result back on its own, so the auth
        // screen's result code is handed to the manager by hand before its button text is checked.
        shadowOf(manager).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
        host.run(1500);
        assertEquals("手表钱包", text(manager, R.id.watch_wallet));
        tap(manager, R.id.watch_wallet);
        assertEquals(WatchWalletActvity.class, host.current().getClass());
    }

    @Test
    public void watchWalletFundDetailsShowCreditsAndDebits() {
        host.state.openWatchWallet(wearer.getDid(), 1000);
        long now = System.currentTimeMillis();
        // The two rows differ in change_type (0 and 31); the list must show the first as a credit
        // ("+20.00") and the second as a debit ("-3.50"), newest first.
        watchLog("充值", "20.00", 0, now - 3600000);
        watchLog("购买服务", "3.50", 31, now - 60000);
        Activity wallet = openWatchWallet();
        tap(wallet, R.id.ll_fund_detail);
        Activity details = host.current();
        assertEquals(WatchWalletFundDetailsActivity.class, details.getClass());

        List<String> shown = AppHost.texts(details.findViewById(R.id.pull_listview));
        assertTrue(shown.toString(), shown.indexOf("购买服务") >= 0 && shown.indexOf("充值") > shown.indexOf("购买服务"));
        assertTrue(shown.toString(), shown.contains("-3.50") && shown.contains("+20.00"));
    }

    // ---- helpers

    /** The home screen the start leads to → Mine. */
    private Activity mine() {
        // Starts from HomeActivity; 1500 ms lets the home screen load before Mine is tapped.
        host.launch(HomeActivity.class);
        host.run(1500);
        tap(host.current(), R.id.home_health_mine);
        return host.current();
    }

    /** Mine → my wallet. */
    private Activity openWallet() {
        tap(mine(), R.id.my_wallet);
        host.run(1000);
        return host.current();
    }

    /** Mine → device management → the watch's wallet button. */
    private Activity openWatchWallet() {
        tap(mine(), R.id.device_manager_rl);
        host.run(1500);
        tap(host.current(), R.id.watch_wallet);
        host.run(1000);
        return host.current();
    }

    /** Home → envoy tab → find an envoy on the map → his profile → buy his service. */
    private Activity openOrder() {
        // Puts the wearer at LAT/LNG and one envoy with id 501 just north of the wearer, selling a
        // single goods item at 30.00, which is the total the order screen shows.
        host.state.member(wearer.getDid()).put("lat", LAT);
        host.state.member(wearer.getDid()).put("lng", LNG);
        host.state.add("envoy", row("id", 501, "envoyid", "E501", "account", "1390000501", "fullname", "王阿姨",
                "sex", 1, "age", 45, "phone", "1390000501", "fulladdress", "静安区", "lat", LAT + 0.0005, "lng", LNG,
                "score", 80, "num", 12));
        host.state.add("goods", row("envoyid", 501, "goods_sn", "G1", "goods_name", "上门看护", "goods_desc_type", "0",
                "goods_desc", "", "goods_pic", "", "market_price", "40.00", "goods_price", "30.00", "provider_name", "",
                "provider_type", "0", "goods_company", "次", "goods_company_n", "1", "goods_company_per", "1", "cat_id", "1"));
        host.launch(HomeActivity.class);
        host.run(1500);
        tap(host.current(), R.id.home_special_envoy);
        tap(host.current(), R.id.envoy_call_rl);
        host.run(1500);
        // Taps the envoy's marker, then the view and buy buttons, each followed by looper time for
        // the next screen.
        tapMap(LAT + 0.0005, LNG);
        host.click("查看").run(1500);
        host.click("购买").run(800);
        Activity order = host.current();
        assertEquals(OrderPayAvitivty.class, order.getClass());
        return order;
    }

    /** Taps the map where the point is drawn (north up, centred on the map's target). */
    private void tapMap(double lat, double lng) {
        MapView map = find(host.current(), MapView.class);
        MapStatus s = map.getMap().getMapStatus();
        // Pixels per degree for 256-px tiles, where the world at zoom z is 256·2^z px across 360°.
        // At zoom 18 that is 67108864 / 360 ≈ 186413 px per degree, so 0.0005° lands about 93 px
        // above the centre.
        double ppd = 256 * Math.pow(2, s.zoom) / 360;
        float x = (float) (map.getWidth() / 2.0 + (lng - s.target.longitude) * ppd);
        // Screen y grows downward, so a point further north is subtracted; the point is then
        // raised 4 more pixels.
        float y = (float) (map.getHeight() / 2.0 - (lat - s.target.latitude) * ppd) - 4;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; the 600 ms afterwards lets
        // the map handle the marker click.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(600);
    }

    /** The paths the app's HTTP client asks for from now on. */
    private static List<String> asked() {
        // The interceptor runs on the HTTP client's worker threads while the test reads the list
        // on the main thread, hence a thread-safe list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Reads HttpUtil's static client by reflection and records the URI in the request line of
        // every later request.
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        ((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((r, c) -> asked.add(r.getRequestLine().getUri()));
        return asked;
    }

    private static boolean paidShown() {
        Dialog d = AppHost.dialog();
        // True only while a dialog is showing that contains the payment-success text.
        return d != null && AppHost.texts(d.getWindow().getDecorView()).contains("支付成功！");
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Every tap is followed by 800 ms of looper time so that the handlers and any screen
        // change can finish.
        host.run(800);
    }

    private static void enter(Dialog dialog, String money) {
        ((EditText) dialog.findViewById(R.id.et_money)).setText(money);
    }

    private void payAccount(String type, String payAccount, String nickname, String status) {
        // Seeds a pay account for the logged-in user; type and status are strings, as the tests
        // compare them.
        host.state.add("payaccount", row("uid", account.uid, "pay_account", payAccount, "pay_account_type", type,
                "nickname", nickname, "pay_account_fullname", "王小明", "pay_account_phone", account.phone,
                "remark", "", "status", status));
    }

    private List<JSONObject> payAccounts(String type) {
        return host.state.rows("payaccount", "pay_account_type", type);
    }

    private void fundLog(String desc, String money, String type, String status, String isPay, long time) {
        // Fund log fields are all strings; the time is used for both log_id and change_time, so
        // rows with the same time would share an id.
        host.state.add("fundlog", row("uid", account.uid, "log_id", String.valueOf(time), "user_money", "0.00",
                "frozen_money", "0.00", "show_money", money, "rank_points", "0", "pay_points", "0",
                "change_time", String.valueOf(time), "change_desc", desc, "change_type", type, "is_pay", isPay,
                "status", status, "pic", ""));
    }

    private void watchLog(String desc, String money, int type, long time) {
        host.state.add("watchlog", row("log_id", time, "did", wearer.getDid(), "show_money", money,
                "change_time", time, "change_desc", desc, "change_type", type, "status", 1));
    }

    /** Types into the field showing the hint. */
    private static void type(Activity a, String hint, String text) {
        // Searches the touchable views for the EditText with this hint and fails the test with an
        // AssertionError if there is none.
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) {
                ((EditText) v).setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static JSONObject row(Object... kv) {
        // Ordered fastjson object, so the keys keep their insertion order; arguments alternate key
        // and value, and an odd count throws at kv[i + 1].
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static <T extends View> T find(Activity a, Class<T> cls) {
        // Returns the first view of the class in the activity's view tree, found through
        // AppHost.find.
        return AppHost.find(a.getWindow().getDecorView(), cls);
    }

}
