package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.teldatix.guardiancloud.activity.RealNameAuthActivity;
import com.teldatix.guardiancloud.activity.WatchWalletActvity;
import com.teldatix.guardiancloud.bean.Fence;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.FenseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device manager, and device settings: the menu by device type and the settings pages it reaches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DeviceSettingsJobsTest {
    private static final String SENDING = "正在发送到手表…";
    private final AppHost host = new AppHost();
    /**
     * The logged-in account; set by startWithWatch and used by watch() to bind each further
     * device.
     */
    private int uid;

    @Test
    public void deviceManagerListsTheWatchesWithTheirWallets() {
        MemberBean grandma = startWithWatch(0);
        MemberBean grandpa = watch("860000000000008", "爷爷", 0);
        host.state.openWatchWallet(grandma.getDid(), 1250);
        Activity manager = host.launch(DeviceManagerActivity.class);
        host.run(1500);
        ListView list = manager.findViewById(R.id.health_listview);
        assertEquals(Arrays.asList("奶奶", "860000000000007", "设置", "手表钱包", "解绑"),
                AppHost.texts(list.getChildAt(0)));
        assertEquals("开通钱包", AppHost.texts(list.getChildAt(1)).get(3));

        // Taps go straight to the row buttons, and nextStarted reads the intent each one sent; no
        // run follows, so the host never launches those screens.
        list.getChildAt(0).findViewById(R.id.watch_wallet).performClick();
        Intent wallet = AppHost.nextStarted();
        assertEquals(WatchWalletActvity.class.getName(), wallet.getComponent().getClassName());
        assertEquals("12.50", wallet.getStringExtra("user_money"));
        list.getChildAt(1).findViewById(R.id.watch_wallet).performClick();
        Intent open = AppHost.nextStarted();
        assertEquals(RealNameAuthActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(grandpa.getDid(), open.getIntExtra("DEV_DID", 0));
        list.getChildAt(1).findViewById(R.id.device_set).performClick();
        Intent set = AppHost.nextStarted();
        assertEquals(DeviceSettingsActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(grandpa.getDid(), set.getIntExtra("DEV_DID", 0));
    }

    @Test
    public void currentWatchsRowShowsItsButtons() {
        startWithWatch(0);
        watch("860000000000008", "爷爷", 0);
        Activity manager = host.launch(DeviceManagerActivity.class);
        host.run(1500);
        View current = ((ListView) manager.findViewById(R.id.health_listview)).getChildAt(0);
        int background = ((ColorDrawable) current.findViewById(R.id.device_item_layout).getBackground()).getColor();
        // The first row is the watch the app started with and carries this background; its
        // buttons' text colour must differ from it so they stay readable.
        assertEquals(0xFF18C0BC, background);
        for (int button : new int[]{R.id.device_set, R.id.watch_wallet}) {
            assertNotEquals(background, ((TextView) current.findViewById(button)).getCurrentTextColor());
        }
    }

    @Test
    public void deviceManagerShowsTheQrCodeAndUnbinds() throws Exception {
        startWithWatch(0);
        MemberBean grandpa = watch("860000000000008", "爷爷", 0);
        Activity manager = host.launch(DeviceManagerActivity.class);
        host.run(1000);
        ListView list = manager.findViewById(R.id.health_listview);

        list.getChildAt(0).findViewById(R.id.app_qrcode_img).performClick();
        // A progress dialog shows while the code is fetched, so the wait skips it and ends at the
        // dialog that holds the picture.
        host.until(() -> AppHost.dialog() != null && !(AppHost.dialog() instanceof ProgressDialog));
        ImageView qr = (ImageView) find(AppHost.dialog().getWindow().getDecorView(),
                v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable);
        // The QR code must carry the watch's IMEI.
        assertEquals("860000000000007", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        AppHost.dialog().dismiss();

        list.getChildAt(1).findViewById(R.id.device_delete).performClick();
        host.click("确定").run(1500);
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertFalse(host.state.bindings(grandpa.getDid()).containsKey(uid));
        assertEquals(Arrays.asList("奶奶"), memberNames());
        // The extra run gives the list time to refresh before its rows are counted.
        host.run(500);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void settingsMenuFollowsTheDeviceType() {
        MemberBean t9s = startWithWatch(0);
        MemberBean t9 = watch("860000000000008", "爷爷", 1);
        MemberBean r02 = watch("860000000000009", "外婆", 4098);
        // A type 0 watch shows all 13 menu items; type 1 has temperature but neither glucose nor
        // the white list; type 4098 gets only these six.
        assertEquals(13, menu(openSettings(t9s)).size());
        List<String> t9Menu = menu(openSettings(t9));
        assertTrue(t9Menu.contains("体温设置") && !t9Menu.contains("血糖设置") && !t9Menu.contains("白名单"));
        assertEquals(Arrays.asList("心率设置", "计步设置", "定位设置", "睡眠设置", "久坐提醒", "SOS号码"),
                menu(openSettings(r02)));
        Activity unknown = host.launch(DeviceSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class).putExtra("DEV_DID", 999999));
        assertTrue(unknown.isFinishing()); // no member row for this did
    }

    @Test
    public void rangesAndAlarmsAreSavedAtOnce() {
        MemberBean watch = startWithWatch(0);
        Activity settings = openSettings(watch);
        page(settings, "心率设置");
        assertTrue(pageTexts(settings).contains("50 ~ 100 次/分"));

        tap("心率范围").run(300);
        Dialog range = AppHost.dialog();
        ((SeekBar) range.findViewById(R.id.upper_limit_sb)).setProgress(55);
        ((SeekBar) range.findViewById(R.id.lower_limit_sb)).setProgress(120);
        host.click("确定").run(1500);
        JSONObject held = host.state.settings(watch.getDid());
        assertEquals(120, held.getIntValue("hrupperlimit"));
        assertEquals(55, held.getIntValue("hrlowerlimit"));
        assertTrue(pageTexts(settings).contains("55 ~ 120 次/分"));
        assertTrue(ShadowToast.showedToast("设置成功"));

        settings.findViewById(R.id.hr_warnning_check).performClick();
        host.run(1500);
        assertEquals(0, held.getIntValue("hralarm"));

        page(settings, "血压设置");
        tap("血压范围").run(300);
        ((Spinner) AppHost.dialog().findViewById(R.id.systolic_up_sp)).setSelection(150 - 30);
        // The spinner position is the value less 30, so position 120 selects 150 mmHg; the other
        // limits keep the 60, 90 and 90 the page shows.
        host.click("确定").run(1500);
        assertEquals(150, held.getIntValue("sbpupperlimit"));
        assertTrue(pageTexts(settings).contains("舒张压 60 ~ 90 mmHg\n收缩压 90 ~ 150 mmHg"));
    }

    @Test
    public void timerIsShownOnceTheWatchHasTakenIt() {
        MemberBean watch = startWithWatch(0);
        Activity settings = openSettings(watch);
        page(settings, "心率设置");

        tap("定时测量心率").run(300);
        Dialog timer = AppHost.dialog();
        ((TimePicker) timer.findViewById(R.id.time_start_picker)).setCurrentHour(7);
        ((TimePicker) timer.findViewById(R.id.time_end_picker)).setCurrentHour(21);
        ((EditText) timer.findViewById(R.id.time_interval_edit)).setText("3");
        host.click("确定").run(1500);
        JSONObject held = host.state.settings(watch.getDid());
        assertEquals("07:00:00", held.getString("hrs"));
        assertEquals(5, held.getIntValue("hri"));
        assertTrue(dialogTexts().contains(SENDING));
        // Until the watch confirms, the page still shows the old 08:00 - 22:00 every 60 minutes,
        // with the sending dialog up.
        assertTrue(pageTexts(settings).contains("08:00 - 22:00，每60分钟"));

        // A success result (last argument 0) for this setting makes the page show the new values,
        // raises a toast and closes the dialog.
        host.servers.push.settingsResult(watch.getDid(), 19, 0);
        host.until(() -> pageTexts(settings).contains("07:00 - 21:00，每5分钟"));
        assertTrue(ShadowToast.showedToast("定时测心率设置成功"));
        assertNull(AppHost.dialog());

        // a result for the leave-message contacts page, which was never opened here
        host.servers.push.settingsResult(watch.getDid(), 42, 0);
        // The toast must come although that page was never opened, so results are handled
        // whichever page is showing.
        host.until(() -> ShadowToast.showedToast("留言联系人设置成功"));
    }

    @Test
    public void refusedOrUnreachedSettingKeepsTheOldValue() {
        MemberBean watch = startWithWatch(0);
        Activity settings = openSettings(watch);
        page(settings, "计步设置");
        tap("计步时段").run(300);
        ((EditText) AppHost.dialog().findViewById(R.id.time_interval_edit)).setText("30");
        host.click("确定").run(1500);
        host.state.settings(watch.getDid()).put("sci", 60);
        host.servers.push.settingsResult(watch.getDid(), 16, 1);
        host.run(2000);
        assertTrue(ShadowToast.showedToast("设置失败"));
        assertTrue(pageTexts(settings).contains("08:00 - 22:00，每60分钟"));

        host.state.setOnline(watch.getDid(), false);
        tap("计步时段").run(300);
        ((EditText) AppHost.dialog().findViewById(R.id.time_interval_edit)).setText("30");
        host.click("确定").run(1500);
        assertTrue(ShadowToast.showedToast("手表不在线"));
        assertEquals(60, host.state.settings(watch.getDid()).getIntValue("sci"));
        assertNull(AppHost.dialog());
    }

    @Test
    public void r02WatchIsReadBackAfterFiveSeconds() {
        MemberBean watch = startWithWatch(4098);
        Activity settings = openSettings(watch);
        page(settings, "睡眠设置");
        assertTrue(pageTexts(settings).contains("22:00 ~ 07:00"));

        tap("睡眠监测时段").run(300);
        ((CheckBox) AppHost.dialog().findViewById(R.id.sleep_detect_enable_chk)).setChecked(false);
        host.click("确定").run(1500);
        assertEquals(0, host.state.settings(watch.getDid()).getIntValue("sli"));
        // No result is pushed here; the dialog says the value is saved and waiting, and the page
        // must pick up the new value by itself, with until allowing up to 10 s.
        assertTrue(dialogTexts().contains("已保存，等待手表同步…"));
        host.until(() -> pageTexts(settings).contains("已关闭"));
    }

    @Test
    public void phoneNumberListsReachTheWatch() {
        MemberBean watch = startWithWatch(0);
        Activity settings = openSettings(watch);
        page(settings, "SOS号码");
        // With no numbers held, the SOS page shows the unset text.
        assertTrue(pageTexts(settings).contains("未设置"));
        tap("紧急号码").run(300);
        Dialog sos = AppHost.dialog();
        ((EditText) sos.findViewById(R.id.phone_one_edit)).setText("13900000001");
        ((EditText) sos.findViewById(R.id.phone_three_edit)).setText("13900000003");
        ((EditText) sos.findViewById(R.id.help_sms_edit)).setText("救命");
        // Slot two is left empty; once confirmed, the page lists only numbers 1 and 3.
        host.click("确定").run(1500);
        JSONObject held = host.state.settings(watch.getDid());
        assertEquals("13900000001", held.getString("sos1"));
        assertEquals("救命", held.getString("soscontent"));
        host.servers.push.settingsResult(watch.getDid(), 14, 0);
        // Only the watch's result makes the page show the new numbers.
        host.until(() -> pageTexts(settings).contains("号码1:13900000001\n号码3:13900000003"));

        page(settings, "亲情号码");
        ((EditText) settings.findViewById(R.id.et_name2)).setText("儿子");
        ((EditText) settings.findViewById(R.id.et_phone2)).setText("13900000002");
        // The family numbers page saves from its own button, not from a dialog.
        host.click("保存").run(1500);
        assertEquals("儿子", held.getString("sdname2"));
        assertEquals("13900000002", held.getString("sdnum2"));
        host.servers.push.settingsResult(watch.getDid(), 13, 0);
        host.run(2000);
        assertTrue(ShadowToast.showedToast("亲情号码设置成功"));
        // Leaving the page and coming back checks that the saved number is shown again, not just
        // the typed text kept in the field.
        page(settings, "SOS号码");
        page(settings, "亲情号码");
        assertEquals("13900000002", ((EditText) settings.findViewById(R.id.et_phone2)).getText().toString());
    }

    @Test
    public void listenAsksTheWatchToCallBack() {
        MemberBean watch = startWithWatch(0);
        Activity settings = openSettings(watch);
        page(settings, "监听设置");
        // The listen page's call button carries this text; the request asks the watch to call the
        // logged-in number.
        tap("睡眠监测时段").run(1500);
        List<JSONObject> asked = host.state.rows("listen", "did", watch.getDid());
        assertEquals(1, asked.size());
        assertEquals("13800000000", asked.get(0).getString("phonenum"));
        assertTrue(dialogTexts().contains(SENDING));
    }

    @Test
    public void leaveMessageContactsArePickedFromTheFamily() {
        MemberBean watch = startWithWatch(0);
        int son = host.state.addAccount("13900000001", "123456");
        host.state.account(son).profile.put("name", "儿子");
        // Binding the son to the watch puts him among the family the member picker offers.
        host.state.bind(son, watch.getDid(), false);
        Activity settings = openSettings(watch);
        page(settings, "留言联系人");

        settings.findViewById(R.id.chat_two_layout).performClick();
        host.run(300);
        pick("儿子");
        host.click("确定").run(1500);
        List<JSONObject> contacts = host.state.rows("contact", "did", watch.getDid());
        assertEquals(1, contacts.size());
        assertEquals(2, contacts.get(0).getIntValue("friendid"));
        assertEquals("13900000001", contacts.get(0).getString("useraccount"));
        assertTrue(dialogTexts().contains(SENDING));

        host.servers.push.settingsResult(watch.getDid(), 42, 0);
        host.until(() -> "儿子".contentEquals(((android.widget.TextView) settings.findViewById(R.id.chat_two_text)).getText()));
        assertTrue(ShadowToast.showedToast("留言联系人设置成功"));

        View slot = settings.findViewById(R.id.chat_two_layout);
        // Down and up are sent by hand with times 0 and 800, so the slot sees a long press, which
        // must open only the delete prompt.
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.run(800); // held down: a long press, then let go
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_UP, 1, 1, 0));
        host.run(300);
        assertTrue(dialogTexts().contains("是否删除该联系人")); // and no member picker over it
        synchronized (host.state) { // the reply comes after the user has gone to another page
            host.click("确定");
            page(settings, "白名单");
        }
        host.run(1500);
        assertTrue(host.state.rows("contact", "did", watch.getDid()).isEmpty());
    }

    @Test
    public void whiteListShowsThePhoneBookAndAddsFamily() {
        MemberBean watch = startWithWatch(0);
        int son = host.state.addAccount("13900000001", "123456");
        host.state.account(son).profile.put("name", "儿子");
        host.state.bind(son, watch.getDid(), false);
        JSONObject doctor = new JSONObject();
        doctor.put("did", watch.getDid());
        doctor.put("phone", "02088880000");
        doctor.put("type", 2);
        doctor.put("userid", 7);
        doctor.put("name", "社区医生");
        doctor.put("head", "");
        // The doctor is in the watch's phone book, so it is the white list's only entry at first.
        host.state.add("phonebook", doctor);
        // a leave-message contact, not on the white list
        host.state.add("contact", new JSONObject().fluentPut("did", watch.getDid()).fluentPut("friendid", 1)
                .fluentPut("uid", son).fluentPut("useraccount", "13900000001").fluentPut("type", 1)
                .fluentPut("name", "儿子").fluentPut("headurl", ""));
        Activity settings = openSettings(watch);
        page(settings, "白名单");
        // The leave-message contact is not listed, so the white list shows only phone-book rows.
        assertEquals(Arrays.asList("社区医生", "02088880000", "添加联系人"), pageTexts(settings));

        host.click("添加联系人").run(300);
        pick("儿子");
        host.click("确定").run(1500);
        assertEquals(Arrays.asList("02088880000", "13900000001"), phoneBook(watch));
        assertTrue(dialogTexts().contains(SENDING));
        AppHost.dialog().dismiss();

        int daughter = host.state.addAccount("13900000002", "123456");
        host.state.account(daughter).profile.put("name", "女儿");
        host.state.bind(daughter, watch.getDid(), false);
        // Switching pages and back reloads the white list, so the newly bound daughter is offered.
        page(settings, "定位设置");
        page(settings, "白名单");
        host.click("添加联系人").run(300);
        pick("女儿");
        synchronized (host.state) { // the reply comes after the user has gone to another page
            host.click("确定");
            page(settings, "定位设置");
        }
        host.run(1500);
        page(settings, "白名单");
        // Both added entries show after the user left during the reply and came back.
        assertEquals(Arrays.asList("社区医生", "02088880000", "儿子", "13900000001", "女儿", "13900000002", "添加联系人"),
                pageTexts(settings));

        ListView contacts = settings.findViewById(R.id.lv_contacts);
        // The listener is called directly for row 0, the doctor; confirming removes that
        // phone-book row.
        contacts.getOnItemLongClickListener().onItemLongClick(contacts, contacts.getChildAt(0), 0, 0);
        host.run(300);
        host.click("确定").run(1500);
        assertEquals(Arrays.asList("13900000001", "13900000002"), phoneBook(watch));

        page(settings, "白名单"); // the user adds himself in the place the doctor left
        host.click("添加联系人");
        // The picker also offers the user's own number; until waits for it to load before picking.
        host.until(() -> dialogTexts().contains("13800000000"));
        pick("13800000000");
        host.click("确定").run(1500);
        assertEquals(Arrays.asList("13900000001", "13900000002", "13800000000"), phoneBook(watch));
    }

    @Test
    public void fenceSlotsShowTheirStateAndOpenTheFenceScreen() {
        MemberBean watch = startWithWatch(0);
        // Fences 1 and 3 are held with status 0 and 1, and fence 2 is not held at all; the page
        // must show them as on, unset and off.
        host.state.add("fence", fence(watch.getDid(), 1, 0));
        host.state.add("fence", fence(watch.getDid(), 3, 1));
        Activity settings = openSettings(watch);
        page(settings, "定位设置");
        assertEquals(Arrays.asList("电子围栏一", "已开启", "电子围栏二", "未设置", "电子围栏三", "已关闭"),
                pageTexts(settings).subList(0, 6));

        tap("电子围栏一");
        Intent fenceScreen = AppHost.nextStarted();
        assertEquals(FenseActivity.class.getName(), fenceScreen.getComponent().getClassName());
        assertEquals(1, fenceScreen.getIntExtra("posFenceId", 0));
        // The fence screen gets the slot id and the fence itself; 500 is the radius set by the
        // fence helper.
        assertEquals(500, ((Fence) fenceScreen.getSerializableExtra("PosFence")).getRadius());
    }

    // ---- helpers

    /** A logged-in account with one watch of this type, started from the launcher up to the home screen. */
    private MemberBean startWithWatch(int devicetype) {
        uid = host.loggedIn("13800000000");
        MemberBean watch = watch("860000000000007", "奶奶", devicetype);
        // Starting from WelcomeActivity lets the app's own start-up run up to HomeActivity, which
        // until waits for.
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        return watch;
    }

    /** A watch of this type bound to the account, as binding leaves it on the stand-in and in the database. */
    private MemberBean watch(String imei, String name, int devicetype) {
        MemberBean watch = host.boundWatch(uid, imei, name);
        host.state.member(watch.getDid()).put("devicetype", devicetype);
        watch.setDevicetype(devicetype);
        HealthControl.getInstance().addMember(watch);
        return watch;
    }

    /** What the device manager's "set" button starts; runs until the settings have come. */
    private Activity openSettings(MemberBean watch) {
        Activity settings = host.launch(DeviceSettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSettingsActivity.class)
                        .putExtra("DEV_DID", watch.getDid()));
        // The short run lets the loading dialog appear first; waiting for "no dialog" straight
        // away could end before loading began.
        host.run(300);
        host.until(() -> AppHost.dialog() == null);
        return settings;
    }

    private static List<String> menu(Activity settings) {
        ListAdapter adapter = ((ListView) settings.findViewById(R.id.left_menu_settings)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is taken as its title String, in menu order.
            items.add((String) adapter.getItem(i));
        }
        return items;
    }

    /** Taps the menu item with this title. */
    private void page(Activity settings, String title) {
        ListView menu = settings.findViewById(R.id.left_menu_settings);
        int i = menu(settings).indexOf(title);
        assertTrue("no menu item " + title, i >= 0);
        // A fresh item view from the adapter is passed because the list may not be laid out yet;
        // the page then gets 1.5 s to load.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        host.run(1500);
    }

    private static List<String> pageTexts(Activity settings) {
        return AppHost.texts(settings.findViewById(R.id.right_content));
    }

    private static List<String> dialogTexts() {
        Dialog d = AppHost.dialog();
        // Returns an empty list rather than null when no dialog shows, so callers can use contains
        // directly.
        return d == null ? new ArrayList<>() : AppHost.texts(d.getWindow().getDecorView());
    }

    /** Taps the row showing the text: the nearest view around it that reacts to a tap. */
    private AppHost tap(String text) {
        View view = AppHost.withText(host.current().getWindow().getDecorView(), text);
        // Climbs from the text view to the first ancestor with a click listener; the text must be
        // showing, or view is null here.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return host;
    }

    /** Taps the item showing the text in the list of the dialog now showing. */
    private void pick(String text) {
        ListView list = (ListView) find(AppHost.dialog().getWindow().getDecorView(), v -> v instanceof ListView);
        // Only the item views the list has laid out are searched, so the item must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text + " in " + AppHost.texts(list));
    }

    /** The first view in the tree that is what is sought. */
    private static View find(View view, Predicate<View> sought) {
        if (sought.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), sought);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> memberNames() {
        List<String> names = new ArrayList<>();
        try (Cursor c = HealthControl.getInstance().getMembers()) {
            while (c.moveToNext()) {
                names.add(new MemberBean(c).getName());
            }
        }
        return names;
    }

    /** The text of the QR code in the picture. */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The ARGB pixels become a luminance image, which is binarised and read as a QR code;
        // decode throws if no code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private List<String> phoneBook(MemberBean watch) {
        List<String> phones = new ArrayList<>();
        for (JSONObject row : host.state.rows("phonebook", "did", watch.getDid())) {
            phones.add(row.getString("phone"));
        }
        return phones;
    }

    private static JSONObject fence(int did, int id, int status) {
        JSONObject f = new JSONObject();
        f.put("did", did);
        f.put("fenceid", id);
        f.put("lat", 39.9);
        f.put("lng", 116.4);
        // A radius of 500 is what the fence test expects to see on the fence screen.
        f.put("radius", 500);
        f.put("status", status);
        return f;
    }
}
