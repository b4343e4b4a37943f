/*
 * Exercises the health manager, the mall and the photo viewer under Robolectric. @Before builds a
 * fresh host, logs in and binds one watch, and each test seeds readings, reminders or files into
 * host.state before launching WelcomeActivity or the viewer directly. The test then drives the
 * screens through the shared HealthRecordJobsTest.Driver. Assertions read chart values, list rows
 * built from the adapter, toasts, dialogs, WebView loads and host.state rows. The
 * reminder-deletion test also plays the watch's side through host.servers.push, sending the
 * settings results that the screen waits on before it updates.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.custom.view.AssessChart;
import com.teldatix.custom.view.BpChart;
import com.teldatix.custom.view.DiabetesChart;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.HealthStoreActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ShowPhotoActivity;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.bean.DataTodo;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.teldatix.guardiancloud.fragment.HealthRecordJobsTest.png;
import static com.teldatix.guardiancloud.fragment.HealthRecordJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health manager (Home → 健康管理): risk assessment, the watch's reminders, the care calendar; the mall and photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class HealthManagerJobsTest {
    private AppHost host;
    private HealthRecordJobsTest.Driver drive;
    private int uid, did;

    @Before
    public void loggedInWithAWatch() {
        host = new AppHost();
        drive = new HealthRecordJobsTest.Driver(host);
        uid = host.loggedIn("13800000000");
        did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
    }

    @Test
    public void riskLevelsComeFromLastMonthsReadings() {
        glucose(7.2, 1, daysAgoAt(2, 6, 30));
        glucose(7.6, 1, daysAgoAt(3, 6, 30));
        glucose(10.0, 2, daysAgoAt(2, 9, 0));
        glucose(12.0, 0, daysAgoAt(3, 7, 0)); // untyped, during breakfast (06:00~08:00): after a meal
        glucose(20.0, 3, daysAgoAt(40, 10, 0)); // older than a month: left out
        pressure(130, 85, daysAgoAt(1, 8, 0));
        pressure(150, 95, daysAgoAt(2, 8, 0));
        pressure(200, 120, daysAgoAt(45, 8, 0));
        host.launch(WelcomeActivity.class);
        // The count of 5 includes the 40-day reading, so it is the screen's one-month window that
        // drops it, not the sync.
        host.until(() -> count(HealthControl.getInstance().quireBloodgByDevId("did=" + did)) == 5
                && count(HealthControl.getInstance().quireBloodpByDevId("did=" + did)) == 3);
        drive.tap(host.current(), R.id.home_health_manager);
        Activity screen = host.current();

        DiabetesChart bars = (DiabetesChart) screen.findViewById(R.id.diabetes_chart);
        // Fasting bar: (7.2 + 7.6) / 2 = 7.4.
        assertEquals(7.4f, bars.getBar1Height(), 0.01f);
        // After-meal bar: (10.0 + 12.0) / 2 = 11.0, the untyped 07:00 reading counted with the
        // zone-2 one.
        assertEquals(11.0f, bars.getBar2Height(), 0.01f);
        // The only zone-3 reading is 40 days old, so the two-hours-after bar is empty.
        assertEquals(0f, bars.getBar3Height(), 0.01f);
        assertEquals(3, ((AssessChart) screen.findViewById(R.id.assess_chart)).getCurLevel());

        drive.tap(screen, R.id.radiobtn_tab_hbp);
        BpChart bp = (BpChart) screen.findViewById(R.id.hbp_chart);
        // (130 + 150) / 2 = 140 and (85 + 95) / 2 = 90; the 45-day 200/120 reading is left out.
        assertEquals(140, bp.getAverageSys());
        assertEquals(90, bp.getAverageDias());
        assertEquals(2, ((AssessChart) screen.findViewById(R.id.assess_chart)).getCurLevel());
    }

    @Test
    public void remindersShowWhatTheWatchHolds() {
        // settime is a 12-digit yyyyMMddHHmm string; frequency 1 shows as 每天 and 0 as 单次.
        remind(1, "202401150800", "吃降压药", 1);
        remind(2, today("1530"), "复诊", 0);
        DataTodo stale = new DataTodo(); // kept from an earlier sync, since deleted on the watch
        stale.setMessage("旧提醒");
        stale.setServerId(9);
        HealthControl.getInstance().addTodo(did, stale);
        Activity screen = openManager();
        drive.tap(screen, R.id.radiobtn_tab_program);

        assertEquals(Arrays.asList("复诊 单次", "吃降压药 每天"), reminders(screen));
        Cursor local = HealthControl.getInstance().getTodosByDevId(did);
        // Only the two server reminders remain locally, so loading the screen dropped the stale
        // server id 9 row.
        assertEquals(2, local.getCount());
        local.close();

        // the care calendar marks them on today's list
        drive.tap(screen, R.id.radiobtn_tab_process);
        List<String> calendar = AppHost.texts(screen.findViewById(R.id.watch_todolist_calendar_view));
        assertTrue(calendar.toString(), calendar.stream().anyMatch(t -> t.contains("吃降压药")));
        assertTrue(calendar.toString(), calendar.stream().anyMatch(t -> t.contains("复诊")));
    }

    @Test
    public void deletingRemindersGoesThroughTheWatch() {
        remind(1, "202401150800", "吃降压药", 1);
        remind(2, "202401152000", "散步", 1);
        Activity screen = openManager();
        drive.tap(screen, R.id.radiobtn_tab_program);
        assertEquals(2, reminders(screen).size());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.watch_todolist_listview)).getRefreshableView();

        // With the watch offline, the delete must stop at the not-online toast and leave both
        // server rows.
        host.state.setOnline(did, false);
        drive.longPress(list, "散步");
        host.click(screen.getString(android.R.string.ok)).run(1500);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.watch_not_online)));
        assertEquals(2, host.state.rows("remind").size());

        host.state.setOnline(did, true);
        drive.longPress(list, "散步");
        host.click(screen.getString(android.R.string.ok)).run(1500);
        // The server row goes at once, but the sending dialog stays until the watch's result
        // arrives.
        assertEquals(1, host.state.rows("remind").size());
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView())
                .contains(screen.getString(R.string.sending_to_watch)));
        // The result can only be delivered once the app holds a push connection for this account.
        host.until(() -> host.servers.push.connected(uid));
        host.servers.push.settingsResult(did, 20, 0); // the watch has deleted it
        drive.settle(1500);
        assertNull(AppHost.dialog());
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.delete_success)));
        assertEquals(Arrays.asList("吃降压药 每天"), reminders(screen));

        drive.tap(screen, R.id.program_delall_txt);
        // Delete-all clears the server rows at once; the list empties only after the watch's
        // second result.
        assertTrue(host.state.rows("remind").isEmpty());
        host.servers.push.settingsResult(did, 11, 0);
        drive.settle(1500);
        assertTrue(reminders(screen).isEmpty());
    }

    @Test
    public void mallOpensWithTheLoginTokenAndKeepsLinksInside() {
        host.launch(WelcomeActivity.class);
        host.run(1500);
        drive.tap(host.current(), R.id.home_health_store);
        Activity mall = host.current();
        assertEquals(HealthStoreActivity.class, mall.getClass());
        WebView web = AppHost.find(mall.getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(web);
        // The first load carries the account's current token as a query parameter.
        assertEquals("http://mall.example/mobile?token=" + host.state.account("13800000000").token,
                shadow.getLastLoadedUrl());

        // Returning true means the client handles the link itself, loading it in the same WebView
        // with a Referer header.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://mall.example/goods/12"));
        assertEquals("http://mall.example/goods/12", shadow.getLastLoadedUrl());
        assertEquals("https://mall.example", shadow.getLastAdditionalHttpHeaders().get("Referer"));

        // A link of a non-web scheme is not loaded in the page but handed to another app through
        // an ACTION_VIEW intent.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        Intent app = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", app.getDataString());
    }

    @Test
    public void photoViewerShowsThePictureOrSaysItFailed() {
        // The picture served at photo.png is the one png() builds; its 64-pixel width is checked
        // below.
        host.state.files.put("photo.png", png());
        Activity viewer = host.launch(ShowPhotoActivity.class, photo("http://127.0.0.1/files/photo.png"));
        host.run(2000);
        ImageView image = (ImageView) viewer.findViewById(R.id.imageview);
        assertNotNull(image.getDrawable());
        assertEquals(64, image.getDrawable().getIntrinsicWidth());
        assertEquals(View.GONE, viewer.findViewById(R.id.progressbar).getVisibility());

        // gone.png has no file, so the load fails: the progress bar still hides and the failure
        // toast shows.
        Activity missing = host.launch(ShowPhotoActivity.class, photo("http://127.0.0.1/files/gone.png"));
        host.run(2000);
        assertEquals(View.GONE, missing.findViewById(R.id.progressbar).getVisibility());
        assertEquals("加载失败...", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** Through the launcher to the home screen, then 健康管理. */
    private Activity openManager() {
        host.launch(WelcomeActivity.class);
        host.run(1500);
        drive.tap(host.current(), R.id.home_health_manager);
        return host.current();
    }

    private static int count(Cursor cursor) {
        // Closes the cursor after counting so the polling in host.until does not leave cursors
        // open.
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** A chat picture tapped: the viewer as the chat list starts it. */
    private static Intent photo(String url) {
        // MSG_CONTENT carries the picture's address; MSG_URL is left empty.
        return new Intent(RuntimeEnvironment.getApplication(), ShowPhotoActivity.class)
                .putExtra("MSG_CONTENT", url).putExtra("MSG_URL", "");
    }

    private static long daysAgoAt(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Local time: daysAgoAt(2, 6, 30) is two days back at 06:30:00; the millisecond field is
        // left as it is, but the division by 1000 drops it.
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String today(String hhmm) {
        // Today's date plus the time, in the same yyyyMMddHHmm form as the fixed settime values.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime()) + hhmm;
    }

    /** A glucose reading the watch sent (zone 1 fasting, 2 after a meal, 3 two hours after, 0 not given). */
    private void glucose(double value, int zone, long measured) {
        // Glucose rows go under data type 3 and pressure rows under 2; glu and gluvalue get the
        // same value.
        host.state.addData(did, 3, row("glu", value, "gluvalue", value, "glutype", 0, "warning", 0, "remark", "",
                "zone", zone, "measuredate", measured));
    }

    private void pressure(int sbp, int dbp, long measured) {
        host.state.addData(did, 2, row("sbp", sbp, "dbp", dbp, "dp", 0, "hr", 70, "map", 0, "blood_type", 0,
                "warning", 0, "remark", "", "measuredate", measured));
    }

    private void remind(int id, String settime, String content, int frequency) {
        host.state.add("remind", row("did", did, "remindid", id, "type", 1, "frequency", frequency,
                "content", content, "settime", settime, "voiceurl", ""));
    }

    /** The reminder list as shown: message and repeat type of each row. */
    private static List<String> reminders(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.watch_todolist_listview)).getRefreshableView();
        List<String> out = new ArrayList<>();
        // Each row view is built fresh from the adapter with getView, so rows off screen are read
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView message = (TextView) v.findViewById(R.id.todolist_task_message);
            // Rows without a message view are skipped, leaving only reminder rows in the result.
            if (message != null) {
                out.add(message.getText() + " " + ((TextView) v.findViewById(R.id.todolist_task_type)).getText());
            }
        }
        return out;
    }

}
