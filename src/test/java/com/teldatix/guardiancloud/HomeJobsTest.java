/*
 * Robolectric tests that run the app from its welcome screen through the shared AppHost, which
 * holds the server-side state, the push channel and the started activities. Each test first calls
 * start to log an account in and bind a watch, and may call watch for a second member, seeds
 * vitals or contacts in host.state, and then launches WelcomeActivity. host.until polls until the
 * app has synced, and the test then taps views or delivers intents. The asserts read the shown
 * texts, the intents the app started, the server rows and the toasts. The uid field links these
 * steps: start sets it and watch and the push checks read it.
 */
package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.teldatix.guardiancloud.activity.AboutGuardianCloudActivity;
import com.teldatix.guardiancloud.activity.AccountManagementActivity;
import com.teldatix.guardiancloud.activity.InputAccountDetailsActivity;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.BaiduMapActivity;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.wallet.WalletActivity;
import com.teldatix.guardiancloud.watch.TodoEditActivity;
import com.teldatix.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the "mine" tab and what it leads to (family circle), and the reminder editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HomeJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own host and server state.
     */
    private final AppHost host = new AppHost();
    /**
     * Account id from host.loggedIn. watch binds to it, so start must run before any other watch
     * call.
     */
    private int uid;

    @Test
    public void homeShowsTheLatestValuesOfTheMemberShown() {
        MemberBean grandma = start("860000000000007", "奶奶");
        MemberBean grandpa = watch("860000000000008", "爷爷", 0);
        // measuredate is in seconds, so the readings are 20 to 60 seconds old and count as
        // today's.
        long now = System.currentTimeMillis() / 1000;
        // The two heart rates of 70 and 80 give the daily average the home screen shows: (70 + 80)
        // / 2 = 75.
        vitals(grandma, 4, "hrtype", 0, "hrvalue", 70, "warning", 0, "remark", "", "measuredate", now - 40);
        vitals(grandma, 4, "hrtype", 0, "hrvalue", 80, "warning", 0, "remark", "", "measuredate", now - 20);
        vitals(grandma, 7, "stepcount", 3456, "calories", 100, "distance", 2000, "measuredate", now - 60);
        vitals(grandma, 2, "sbp", 128, "dbp", 82, "dp", 0, "hr", 70, "map", 0, "blood_type", 0, "warning", 0,
                "remark", "", "measuredate", now - 60);
        vitals(grandma, 3, "glu", 5.6, "gluvalue", 5.6, "glutype", 0, "warning", 0, "remark", "", "zone", 1,
                "measuredate", now - 60);
        // Grandpa has only a blood pressure reading, so his page shows 0 for the heart average and
        // "---" for steps.
        vitals(grandpa, 2, "sbp", 150, "dbp", 95, "dp", 0, "hr", 70, "map", 0, "blood_type", 0, "warning", 0,
                "remark", "", "measuredate", now - 60);
        host.launch(WelcomeActivity.class);
        // The home screen appears before the sync ends, so the wait also covers the seeded values.
        Activity home = host.until(() -> host.current() instanceof HomeActivity
                && texts().containsAll(Arrays.asList("3456", "82/128", "5.6")));

        assertEquals(Arrays.asList("奶奶", "心率", "日均心率 75 次/分", "步数", "3456", "血压（mmHg）", "82/128",
                "血糖（mmol/L）", "5.6", "位置", "暂无位置信息"), texts().subList(0, 11));
        ViewPager heads = home.findViewById(R.id.device_viewpager);
        // One header page for each bound member: grandma and grandpa.
        assertEquals(2, heads.getAdapter().getCount());

        heads.setCurrentItem(1);
        // Grandpa's reading of dbp 95 and sbp 150 is shown as "95/150", dbp first.
        host.until(() -> texts().contains("95/150"));
        assertEquals(Arrays.asList("爷爷", "心率", "日均心率 0 次/分", "步数", "---", "血压（mmHg）", "95/150"),
                texts().subList(0, 7));
        // Turning the header page also switches the member that the service treats as current.
        assertEquals(grandpa.getDid(), HealthDayService.getInstance().getCurrentUser().getDid());
    }

    @Test
    public void alarmNotificationBringsHomeWithTheAlarm() {
        // the alarm tone plays on the device's player: here every sound lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MemberBean grandma = start("860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        // The alarm goes out only once this account's push connection is up, or it would not reach
        // the app.
        host.until(() -> host.current() instanceof HomeActivity && host.servers.push.connected(uid));
        host.servers.push.alarm(grandma.getDid(), 1, "血压异常", "奶奶的血压 180/110");
        // The notification is read from the push service's own context, which is the one that
        // posts it.
        NotificationManager notes = (NotificationManager) host.services.get(PushService.class)
                .getSystemService(Context.NOTIFICATION_SERVICE);
        host.until(() -> alarmNotice(notes) != null);
        Notification alarm = alarmNotice(notes);

        // The notification's pending intent is opened here to read the intent it would start.
        Intent tapped = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
        // The tapped intent goes to the screen now on top as a new intent, as a tap does when home
        // is already open.
        for (ActivityController<? extends Activity> screen : host.activities) {
            if (screen.get() == host.current()) {
                screen.newIntent(tapped);
            }
        }
        // Gives the home screen time to show the alarm dialog with the title and body that were
        // pushed.
        host.run(300);
        assertTrue(dialogTexts().containsAll(Arrays.asList("血压异常", "奶奶的血压 180/110")));
    }

    @Test
    public void homeTilesLeadToTheirScreens() {
        MemberBean grandma = start("860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        // Each tile gives its text, the screen it must start and its INDEX_TYPE extra. -1 matches
        // the default of getIntExtra, so it means no index is sent.
        Object[][] tiles = {{"健康管家", HealthMonitorActivity.class, 0}, {"健康记录", HealthMonitorActivity.class, 1},
                {"特勤部", HealthMonitorActivity.class, 2}, {"我的", HealthMonitorActivity.class, 3},
                {"步数", HealthDataActivity.class, 1}, {"血压（mmHg）", HealthDataActivity.class, 2},
                {"血糖（mmol/L）", HealthDataActivity.class, 3}, {"位置", BaiduMapActivity.class, -1},
                {"健康商城", HealthStoreActivity.class, -1}};
        for (Object[] tile : tiles) {
            tap((String) tile[0]);
            // nextStarted hands out the next intent the app started, or null when none is left.
            Intent started = AppHost.nextStarted();
            assertEquals(tile[0].toString(), ((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            assertEquals(tile[0].toString(), (int) tile[2], started.getIntExtra("INDEX_TYPE", -1));
            // Every tile passes the shown member's did.
            assertEquals(grandma.getDid(), started.getIntExtra("DEV_DID", 0));
        }
        // The heart-rate tile is clicked by its id and opens the data screen at index 0.
        host.current().findViewById(R.id.hr_chart_layout).performClick();
        assertEquals(0, AppHost.nextStarted().getIntExtra("INDEX_TYPE", -1));
        tap("健康资讯");
        assertTrue(dialogTexts().contains("该功能目前暂未开放，敬请关注"));
        // The tile that is not open only shows a dialog and starts nothing.
        assertNull(AppHost.nextStarted());

        // The member's picture leads to the wearer's details with the watch's IMEI.
        host.current().findViewById(R.id.imageview).performClick();
        Intent wearer = AppHost.nextStarted();
        assertEquals(InputWearerInfoActivity.class.getName(), wearer.getComponent().getClassName());
        assertEquals("860000000000007", wearer.getStringExtra("IMEI"));
    }

    @Test
    public void mineTabShowsTheAccountAndLeadsToItsScreens() {
        start("860000000000007", "奶奶");
        // The name is set on the server before launch, so the mine tab gets it from the sync.
        host.state.account("13800000000").profile.put("name", "小王");
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        tap("我的");
        host.run(300);
        host.until(() -> host.current() instanceof HealthMonitorActivity && texts().contains("小王"));
        assertTrue(texts().containsAll(Arrays.asList("小王", "13800000000", "设备管理", "家庭圈", "消息中心", "退出登录")));

        // Each row's text and the screen that a tap on it must start.
        Object[][] rows = {{"小王", InputAccountDetailsActivity.class}, {"设备管理", DeviceManagerActivity.class},
                {"家庭圈", FamilyCircleList.class}, {"消息中心", PushMsgListActivity.class},
                {"我的钱包", WalletActivity.class}, {"关于", AboutGuardianCloudActivity.class},
                {"账号管理", AccountManagementActivity.class}};
        for (Object[] row : rows) {
            tap((String) row[0]);
            assertEquals(row[0].toString(), ((Class<?>) row[1]).getName(), AppHost.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void logoutEndsTheSession() {
        start("860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        tap("我的");
        host.until(() -> host.current() instanceof HealthMonitorActivity);
        // tap returns the host, so the run can be chained on it.
        tap("退出登录").run(300);
        host.click("确定").run(500);
        // Logging out clears the stored user id and the token and closes every screen.
        assertNull(Util.getPrefKeyValue("userid", null));
        assertNull(HealthDayApplication.token);
        assertNull(host.current());
    }

    @Test
    public void familyCircleListsTheMembersAndOpensTheirCircleAndChat() {
        MemberBean grandma = start("860000000000007", "奶奶");
        // Grandpa's watch is given device type 4097 and grandma's keeps 0. Only grandpa's row gets
        // the message button.
        MemberBean grandpa = watch("860000000000008", "爷爷", 4097);
        // A contact row that ties this account to grandpa's watch under the name "孙子".
        JSONObject me = new JSONObject();
        me.put("did", grandpa.getDid());
        me.put("friendid", 1);
        me.put("uid", uid);
        me.put("useraccount", "13800000000");
        me.put("type", 1);
        me.put("name", "孙子");
        me.put("headurl", "");
        host.state.add("contact", me);
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        Activity circles = host.launch(FamilyCircleList.class);
        ListView list = circles.findViewById(R.id.health_listview);
        // The rows fill in after a fetch, so the test waits for the second row's message button.
        host.until(() -> AppHost.texts(list.getChildAt(1)).contains("留言"));
        assertEquals("奶奶", AppHost.texts(list.getChildAt(0)).get(0));
        assertTrue(!AppHost.texts(list.getChildAt(0)).contains("留言"));

        AppHost.withText(list.getChildAt(1), "留言").performClick();
        Intent chat = AppHost.nextStarted();
        assertEquals(ChatToWatchActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(grandpa.getDid(), chat.getIntExtra("DEV_DID", 0));

        // A tap on grandma's row opens her circle page. The 1500 ms run covers the fetch and the
        // screen change.
        list.performItemClick(list.getChildAt(0), 0, 0);
        host.run(1500);
        assertEquals(FamilyCircleSlideActivity.class, host.current().getClass());
        assertTrue(texts().contains("奶奶的家庭圈"));
        assertEquals(grandma.getDid(), host.current().getIntent().getIntExtra("DEV_DID", 0));
    }

    @Test
    public void familyCircleMenuListsTheCirclesAccounts() {
        MemberBean grandma = start("860000000000007", "奶奶");
        // A second account, bound to grandma's watch, so her circle holds two accounts.
        int son = host.state.addAccount("13900000001", "123456");
        host.state.account(son).profile.put("name", "儿子");
        host.state.bind(son, grandma.getDid(), false);
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        ListView circles = host.launch(FamilyCircleList.class).findViewById(R.id.health_listview);
        host.run(300);
        circles.performItemClick(circles.getChildAt(0), 0, 0);
        host.run(1500);
        // The menu button sits in the action bar, so it is found through the window's decor view
        // and not the content view.
        host.current().getWindow().getDecorView().findViewById(R.id.custom_actionbar_img_menu).performClick();
        ListView menu = host.current().findViewById(R.id.listview);
        host.until(() -> AppHost.texts(menu).containsAll(Arrays.asList("13800000000", "儿子", "13900000001")));
    }

    @Test
    public void reminderIsSentToTheWatchAndConfirmed() {
        MemberBean grandma = start("860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity);
        tap("健康管家");
        host.until(() -> host.current() instanceof HealthMonitorActivity);
        // The plan tab of the health manager, whose add button opens the reminder editor.
        host.click("干预方案").run(1000);
        host.current().findViewById(R.id.program_add_txt).performClick();
        host.run(500);
        Activity edit = host.current();
        assertEquals(TodoEditActivity.class, edit.getClass());

        ((EditText) edit.findViewById(R.id.watch_todo_edit_edittext)).setText("吃降压药");
        ((TodoEditActivity) edit).onTimeSet(null, 0, 0);
        // onTimeSet(null, 0, 0) set the time to 00:00, which a one-off reminder has already passed
        // today. The save is refused and no remind row is stored.
        host.click("单次").click("保存").run(1000);
        assertTrue(ShadowToast.showedToast("提醒时间已过，请重新选择"));
        assertTrue(host.state.rows("remind").isEmpty());

        // A daily reminder at the same time is accepted and sent with frequency 1.
        host.click("每天").click("保存").run(1500);
        List<JSONObject> sent = host.state.rows("remind", "did", grandma.getDid());
        assertEquals(1, sent.size());
        assertEquals("吃降压药", sent.get(0).getString("content"));
        assertEquals(1, sent.get(0).getIntValue("frequency"));
        assertTrue(dialogTexts().contains("正在发送到手表…"));

        // The watch's reply over push ends the wait, closes the editor and shows the success
        // toast.
        host.servers.push.settingsResult(grandma.getDid(), 9, 0);
        host.until(() -> edit.isFinishing());
        assertTrue(ShadowToast.showedToast("干预计划添加成功"));
    }

    // ---- helpers

    /** A logged-in account with one watch bound, as a login and a binding leave them. */
    private MemberBean start(String imei, String name) {
        // Every test logs in with the same phone number.
        uid = host.loggedIn("13800000000");
        return watch(imei, name, 0);
    }

    /**
     * Binds a watch and gives it a device type in three places: the server's member record, the
     * bean and the local member table.
     */
    private MemberBean watch(String imei, String name, int devicetype) {
        MemberBean watch = host.boundWatch(uid, imei, name);
        host.state.member(watch.getDid()).put("devicetype", devicetype);
        watch.setDevicetype(devicetype);
        HealthControl.getInstance().addMember(watch);
        return watch;
    }

    /** Vitals the watch sent (cmd 65 type), for the sync to fetch. */
    private void vitals(MemberBean watch, int type, Object... kv) {
        // kv alternates key and value. An odd count would make kv[i + 1] run past the end.
        JSONObject row = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        // Stored under the watch and the data type, ready for the app's sync to pull.
        host.state.addData(watch.getDid(), type, row);
    }

    /** The alarm's notification among those posted. */
    private static Notification alarmNotice(NotificationManager notes) {
        // The alarm is told apart from other notices by its title.
        for (Notification n : shadowOf(notes).getAllNotifications()) {
            if ("血压异常".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    private List<String> texts() {
        // Reads the screen on top, so some activity must be showing.
        return AppHost.texts(host.current().getWindow().getDecorView());
    }

    private static List<String> dialogTexts() {
        Dialog d = AppHost.dialog();
        // With no dialog showing, this gives an empty list and not null, so contains checks just
        // fail.
        return d == null ? Arrays.asList() : AppHost.texts(d.getWindow().getDecorView());
    }

    /** Taps the view showing the text: the nearest view around it that reacts to a tap. */
    private AppHost tap(String text) {
        View view = AppHost.withText(host.current().getWindow().getDecorView(), text);
        // The climb relies on some ancestor having a click listener. Text inside a tile is often
        // not clickable itself.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return host;
    }

}
