/*
 * Robolectric tests for the record lists, the sleep detail, the daily and weekly reports and the
 * health-monitor tabs. Before each test, loggedInWithAWatch logs an account in and binds one
 * watch, whose did most helpers use. reading seeds vitals through HealthDataJobsTest. openList
 * opens a data page from a home tile and taps its list button. The other helpers pick dialog
 * choices, dates, alarms and notifications. Server rows are added to host.state and checked there
 * after each action. Lock-held blocks on host.state test how lists change while replies are still
 * pending.
 */
package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.custom.view.DailyViewItem;
import com.teldatix.guardiancloud.bean.DailyReport;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.bean.WeeklyBean;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.database.Cursor;
import android.support.v4.view.ViewPager;

import com.teldatix.guardiancloud.healthdb.HealthControl;

import com.teldatix.guardiancloud.fragment.BgChartFragment;
import com.teldatix.guardiancloud.fragment.HrChartFragment;
import com.teldatix.guardiancloud.fragment.PeChartFragment;
import com.teldatix.guardiancloud.fragment.SlChartFragment;
import com.teldatix.guardiancloud.fragment.TeChartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.teldatix.guardiancloud.HealthDataJobsTest.choose;
import static com.teldatix.guardiancloud.HealthDataJobsTest.openFromHome;
import static com.teldatix.guardiancloud.HealthDataJobsTest.page;
import static com.teldatix.guardiancloud.HealthDataJobsTest.todayAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Record lists, the sleep detail, daily and weekly reports and the health-monitor host. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReportJobsTest {
    private AppHost host;
    private int did;

    @Before
    public void loggedInWithAWatch() {
        host = new AppHost();
        // The did of the one bound watch, which readings, reports and settings are keyed by.
        did = host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶").getDid();
    }

    @Test
    public void glucoseListSetsAReadingsMealTypeOnTheServerAndInTheList() {
        // zone 0 is listed as an unconfirmed meal type.
        reading(3, todayAt(7, 0), "glu", 6.2, "gluvalue", 6.2, "glutype", 0, "warning", 0, "remark", "", "zone", 0);
        ListView list = openList(R.id.home_bg_layout, BgChartFragment.class);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("6.2 mmol/L", "类型未确认，点击确认")));

        tapRow(list, 0);
        choose("餐后血糖");
        ok(AppHost.dialog());
        host.until(() -> AppHost.texts(list).contains("餐后血糖"));
        // Picking the after-meal type stores zone 2 in the server's row for the reading.
        assertEquals(2, host.state.rows("data3").get(0).getIntValue("zone"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartRateListDeletesTheRowsUpToAChosenDay() {
        // Readings at 00:20 two days ago, yesterday and today. Deleting up to yesterday leaves
        // only today's 72.
        reading(4, todayAt(0, 20) - 2 * 86400, "hrtype", 0, "hrvalue", 66, "warning", 0, "remark", "");
        reading(4, todayAt(0, 20) - 86400, "hrtype", 0, "hrvalue", 70, "warning", 0, "remark", "");
        reading(4, todayAt(0, 20), "hrtype", 0, "hrvalue", 72, "warning", 0, "remark", "");
        ListView list = openList(R.id.hr_chart_layout, HrChartFragment.class);
        assertEquals(3, list.getCount());

        host.click("删除");
        AlertDialog delete = (AlertDialog) AppHost.dialog();
        choose("删除所选日期及之前的数据");
        // -1 picks yesterday in the date dialog that the delete choice opened.
        pickDay(-1);
        ok(delete);
        host.until(() -> list.getCount() == 1);
        assertTrue(shows(list, "72 次/分"));
    }

    @Test
    public void heartRateListShowsTheReadingsAboveTheWatchsUpperLimit() {
        reading(4, todayAt(0, 20), "hrtype", 0, "hrvalue", 72, "warning", 0, "remark", "");
        // Only the 120 reading is above the limit, so the filtered list keeps one row.
        reading(4, todayAt(0, 40), "hrtype", 0, "hrvalue", 120, "warning", 0, "remark", "");
        ListView list = openList(R.id.hr_chart_layout, HrChartFragment.class);
        host.click("查看");
        AlertDialog view = (AlertDialog) AppHost.dialog();
        choose("高于上限的数据");
        ok(view);
        // the watch's upper limit is 100 (cmd 68)
        assertEquals(1, list.getCount());
        assertTrue(shows(list, "120 次/分"));
    }

    @Test
    public void temperatureListDeletesUpToAChosenDayAndOneRowFromItsMenu() {
        // Temperatures at 00:10 yesterday, 00:10 today and 00:50 today. Deleting up to yesterday
        // leaves two rows. Removing the first row, which is 00:50's 36.9, leaves 36.5.
        reading(1, todayAt(0, 10) - 86400, "tempvalue", 36.4, "temptype", 0, "warning", 0, "remark", "");
        reading(1, todayAt(0, 10), "tempvalue", 36.5, "temptype", 0, "warning", 0, "remark", "");
        reading(1, todayAt(0, 50), "tempvalue", 36.9, "temptype", 0, "warning", 0, "remark", "");
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        ((ViewPager) data.findViewById(R.id.data_viewpager)).setCurrentItem(5);
        // Lets the temperature page, index 5, be created before openList looks for it.
        host.run(300);
        ListView list = openList(data, TeChartFragment.class);
        assertEquals(3, list.getCount());

        host.click("删除");
        AlertDialog delete = (AlertDialog) AppHost.dialog();
        choose("删除所选日期及之前的数据");
        pickDay(-1);
        ok(delete);
        host.until(() -> list.getCount() == 2);

        list.getChildAt(0).performLongClick();
        choose("删除");
        host.until(() -> list.getCount() == 1);
        assertTrue(shows(list, "36.5 ℃"));
    }

    @Test
    public void stepsListLongPressDeletesTheWholeDay() {
        // Step counts build up through the day, so a day's row shows its last count: 800 today and
        // 1600 yesterday, not a sum.
        reading(7, todayAt(0, 10) - 86400, "stepcount", 1000, "calories", 40, "distance", 700);
        reading(7, todayAt(1, 40) - 86400, "stepcount", 1600, "calories", 64, "distance", 1100);
        reading(7, todayAt(0, 10), "stepcount", 500, "calories", 20, "distance", 350);
        reading(7, todayAt(1, 10), "stepcount", 800, "calories", 32, "distance", 560);
        ListView list = openList(R.id.home_pe_layout, PeChartFragment.class);
        // one row a day: its total
        assertEquals(2, list.getCount());
        // Today's row comes first.
        assertTrue(shows(list.getChildAt(0), "800") && shows(list.getChildAt(1), "1600"));

        list.getChildAt(0).performLongClick();
        choose("删除");
        host.until(() -> list.getCount() == 1);
        assertTrue(shows(list, "1600"));
        // Deleting today's row removes both of today's readings from the local table and leaves
        // yesterday's two.
        Cursor left = HealthControl.getInstance().getStepDataByURI("did=" + did);
        assertEquals(2, left.getCount());
        left.close();
    }

    @Test
    public void sleepDetailShowsTheNightAndTheWeeksAveragePerNight() {
        // Three sleep records: one night of 360 minutes, and last night split into a part of 180
        // minutes and one of 240 minutes.
        reading(6, todayAt(6, 30) - 86400, sleep(todayAt(0, 30) - 86400, 360, 20, 60, "2;2|2;2"));
        reading(6, todayAt(2, 0), sleep(todayAt(23, 0) - 86400, 180, 30, 70, "2;2|2;2"));
        reading(6, todayAt(6, 30), sleep(todayAt(2, 30), 240, 40, 90, "0;1;3;3|2;1;0;3"));
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        ((ViewPager) data.findViewById(R.id.data_viewpager)).setCurrentItem(4);
        // Lets the sleep page, index 4, be created before its list is opened.
        host.run(300);
        ListView list = openList(data, SlChartFragment.class);
        tapRow(list, 0);

        Activity detail = host.current();
        assertEquals(HealthSleepNewChart.class, detail.getClass());
        List<String> shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(String.join("|", shown), shown.containsAll(Arrays.asList("02:30", "06:30", "4小时", "90%",
                "50 ~ 70 次/分", "60 次/分", "1")));
        // the two parts of last night count as one night: (6 h + 7 h) / 2, (60% + (90%*4 + 70%*3) / 7) / 2
        assertEquals("6小时30分钟", ((TextView) detail.findViewById(R.id.average_day_sleep_time)).getText());
        // (60 + (90 * 4 + 70 * 3) / 7) / 2 = (60 + 81.4) / 2 = 70.7, shown rounded as 71%.
        assertEquals("71%", ((TextView) detail.findViewById(R.id.average_day_sleep_quality)).getText());
    }

    @Test
    public void dailyReportsArePulledListedAndOpened() {
        // Reports for yesterday and today, pulled from the server when the record tab opens.
        daily(1, "一般");
        daily(0, "良好");
        // Spending of 3.50 at 10:00 today. change_time is in milliseconds, and the report shows it
        // as the day's spending.
        host.state.add("watchlog", obj("did", did, "show_money", "3.50", "change_type", 2,
                "change_time", todayAt(10, 0) * 1000, "change_desc", "消费", "log_id", 1, "status", 1));
        openFromHome(host, R.id.home_health_record);
        ListView list = reportList();
        // shows joins the texts with "|", so day + "|良好" matches a row whose date is followed by
        // its status.
        host.until(() -> shows(list, day(0) + "|良好") && shows(list, day(1) + "|一般"));
        // a long press deletes a report, once confirmed
        rowShowing(list, day(1)).performLongClick();
        // Confirms the delete that the long press asked for.
        ok(AppHost.dialog());
        host.until(() -> !shows(list, day(1)));

        tapRowShowing(list, day(0));
        Activity report = host.current();
        assertEquals(DailyReportActivity.class, report.getClass());
        host.until(() -> shows(report.getWindow().getDecorView(), "今日消费 3.50 元"));
        assertTrue(AppHost.texts(report.getWindow().getDecorView()).containsAll(
                Arrays.asList("奶奶", "72", "心率正常", "85/130", "5.60", "7小时")));

        // an item leads to its chart page
        View item = AppHost.withText(report.getWindow().getDecorView(), "7小时");
        // The item's click handler sits on its DailyViewItem, so the climb goes up from the text
        // to that view.
        while (!(item instanceof DailyViewItem)) {
            item = (View) item.getParent();
        }
        item.performClick();
        host.run(500);
        // The sleep item opens the data screen at the sleep page, index 4.
        assertEquals(4, ((ViewPager) host.current().findViewById(R.id.data_viewpager)).getCurrentItem());
    }

    @Test
    public void dailyPushSwitchIsSetOnTheWatchAndRevertsWhenItFails() {
        openFromHome(host, R.id.home_health_record);
        CheckBox push = (CheckBox) host.current().findViewById(R.id.daily_push_check);
        // The switch is usable only once the watch's settings have loaded, and daily push starts
        // on.
        host.until(() -> push.isEnabled() && push.isChecked());

        push.performClick();
        host.until(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Turning it off stores dayreport 0 both on the server and in the local settings.
        assertEquals(0, host.state.settings(did).getIntValue("dayreport"));
        assertFalse(settings().isDailyEnable());

        // With the watch offline the change fails. The box goes back to checked, and the server
        // keeps 0.
        host.state.setOnline(did, false);
        push.performClick();
        host.until(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(push.isChecked());
        assertEquals(0, host.state.settings(did).getIntValue("dayreport"));
    }

    @Test
    public void dailyReportNotificationOpensTheDaysReportAndBackLeadsToTheList() throws Exception {
        // The reports go straight into the local database, as a list pull would leave them, so the
        // report can open with no fetch.
        addLocal(daily(1, "一般"));
        addLocal(daily(0, "良好"));
        openFromHome(host, R.id.hr_chart_layout);
        // 21:00: the service's alarm goes off and it notifies
        fire("Daily_report_timer");
        tapNotification(DailyReportActivity.class);
        Activity report = host.current();
        assertEquals(DailyReportActivity.class, report.getClass());
        assertTrue(shows(report.getWindow().getDecorView(), day(0)));

        // Back from a report opened by a notification leads to the report list and not out of the
        // app.
        report.findViewById(R.id.custom_actionbar_back).performClick();
        host.run(500);
        assertEquals(DailyReportListActivity.class, host.current().getClass());
        ListView list = (ListView) host.current().findViewById(R.id.health_listview);
        assertEquals(2, list.getCount());
        assertTrue(shows(list, "一般"));
        tapRowShowing(list, day(1));
        assertEquals(DailyReportActivity.class, host.current().getClass());
        // The report title holds a line break between its name and the date.
        assertTrue(shows(host.current().getWindow().getDecorView(), "健康日报\n" + day(1)));
    }

    @Test
    public void dailyReportNotificationShowsTheDaysSpending() throws Exception {
        addLocal(daily(0, "良好"));
        host.state.add("watchlog", obj("did", did, "show_money", "3.50", "change_type", 2,
                "change_time", todayAt(10, 0) * 1000, "change_desc", "消费", "log_id", 1, "status", 1));
        openFromHome(host, R.id.hr_chart_layout);
        fire("Daily_report_timer");
        tapNotification(DailyReportActivity.class);
        Activity report = host.current();
        host.until(() -> shows(report.getWindow().getDecorView(), "今日消费 3.50 元"));
    }

    @Test
    public void weeklyReportsArePulledAndOpenedAsTheirPage() {
        // A report for the week that held the day seven days ago.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, -7);
        host.state.add("weekly", obj("did", did, "year", week.get(Calendar.YEAR), "week",
                week.get(Calendar.WEEK_OF_YEAR), "healthindex", 80));
        openFromHome(host, R.id.home_health_record);
        host.click("周报").run(500);
        WeeklyBean bean = new WeeklyBean();
        bean.setYear(week.get(Calendar.YEAR));
        bean.setWeek(week.get(Calendar.WEEK_OF_YEAR));
        // The date the list shows for that week, built the same way the app builds it.
        String shown = Util.formatDate(host.current(), bean.querySaveDate());
        ListView list = reportList();
        host.until(() -> shows(list, shown));

        tapRowShowing(list, shown);
        assertEquals(WeeklyReportActivity.class, host.current().getClass());
        // The report page is a WebView placed as the content view's first child.
        WebView page = (WebView) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://manage.example/health/apk/week/html/health.html?did=" + did + "&st=" + bean.querySaveDate(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void weeklyReportsRefusedForALoginElsewhereEndTheSession() {
        Activity screen = openFromHome(host, R.id.home_health_record);
        // The server now holds another token for the account, so it refuses this session's
        // requests.
        host.state.account("13800000000").token = "elsewhere";
        host.click("周报").run(1500);
        assertTrue(ShadowToast.showedToast("账号已在其他设备登录"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weeklyReportNotificationOpensTheLatestWeeksPage() throws Exception {
        // Two weeks are seeded: one with an explicit savedate and, below, the week after it. The
        // notification must open the later one.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, -14);
        host.state.add("weekly", obj("did", did, "year", week.get(Calendar.YEAR), "week",
                week.get(Calendar.WEEK_OF_YEAR), "healthindex", 70, "savedate", todayAt(0, 0) - 7 * 86400));
        week.add(Calendar.DATE, 7);
        host.state.add("weekly", obj("did", did, "year", week.get(Calendar.YEAR), "week",
                week.get(Calendar.WEEK_OF_YEAR), "healthindex", 80));
        WeeklyBean bean = new WeeklyBean();
        bean.setYear(week.get(Calendar.YEAR));
        bean.setWeek(week.get(Calendar.WEEK_OF_YEAR));
        openFromHome(host, R.id.home_health_record);
        host.click("周报").run(500);
        // Waiting for the listed date makes sure the reports were pulled before the alarm goes
        // off.
        host.until(() -> shows(reportList(), Util.formatDate(host.current(), bean.querySaveDate())));
        // Sunday 10:00: the service's alarm goes off and it notifies
        fire("Weekly_report_timer");
        tapNotification(WeeklyReportActivity.class);

        WebView page = (WebView) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://manage.example/health/apk/week/html/health.html?did=" + did + "&st=" + bean.querySaveDate(),
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void healthMonitorSwitchesTabsAndTheMemberItsRecordsShow() {
        // A second watch on the same account, so the spinner offers two members.
        int other = host.boundWatch(host.state.account("13800000000").uid, "860000000000015", "爷爷").getDid();
        daily(0, "良好");
        // A report for the other member only, so each member's list shows just one status.
        host.state.add("daily", obj("did", other, "day", day(0), "datetime", todayAt(0, 0) * 1000, "status", "一般"));
        openFromHome(host, R.id.home_health_record);
        Activity monitor = host.current();
        assertEquals(HealthMonitorActivity.class, monitor.getClass());
        Spinner members = (Spinner) monitor.findViewById(R.id.select_sp);
        assertEquals("奶奶", ((TextView) members.getSelectedView()).getText());
        host.until(() -> shows(reportList(), "良好"));

        members.setSelection(1);
        host.until(() -> shows(reportList(), "一般") && !shows(reportList(), "良好"));
        // The selected member is kept in a static of the activity, which the tabs read.
        assertEquals(other, HealthMonitorActivity.mMemberBean.getDid());

        host.click("特使服务").run(500);
        // The member spinner is hidden on the service tab and shown again on the records tab.
        assertEquals(View.GONE, members.getVisibility());
        host.click("健康档案").run(500);
        assertEquals(View.VISIBLE, members.getVisibility());
        assertTrue(shows(monitor.getWindow().getDecorView(), "日报"));

        // the weekly list, too, shows only the member now picked
        String mine = weekly(did, -7);
        String his = weekly(other, -14);
        host.click("周报");
        host.until(() -> shows(reportList(), his));
        // the stand-ins wait on the state while the test holds it: the new member's weeks are still on their way
        synchronized (host.state) {
            members.setSelection(0);
            host.run(500);
            assertFalse(shows(reportList(), his));
        }
        host.until(() -> shows(reportList(), mine));
        assertFalse(shows(reportList(), his));

        // a member whose settings have not come yet: the daily list keeps no other member's reports
        host.click("日报");
        host.until(() -> shows(reportList(), "良好"));
        // Only the local settings are removed, so the other member's settings still have to be
        // fetched after the switch.
        HealthControl.getInstance().deleteWSettingsByDevId(other);
        synchronized (host.state) {
            members.setSelection(1);
            host.run(500);
            assertFalse(shows(reportList(), "良好"));
        }
    }

    // ---- helpers

    /** A night's sleep: from its start (s), minutes asleep, deep %, quality %, the watch's stage codes. */
    private static Object[] sleep(long start, int minutes, int deep, int quality, String stages) {
        // wakeupdate is start plus minutes in seconds: 240 minutes from 02:30 gives 06:30.
        return new Object[]{"deepperc", deep, "quiteperc", quality, "sleepdate", start, "wakeupdate", start + minutes * 60,
                "sleeptimes", minutes, "sleepdata", stages, "highhr", 70, "lowhr", 50, "avghr", 60};
    }

    /** A daily report the server made for the day that many days ago. */
    private JSONObject daily(int daysAgo, String status) {
        // datetime is midnight of that day in milliseconds, and day is the same date as
        // yyyy-MM-dd.
        return host.state.add("daily", obj("did", did, "day", day(daysAgo), "datetime", (todayAt(0, 0) - daysAgo * 86400L) * 1000,
                "hraverage", 72, "hrinfo", "心率正常", "sbp", 130, "dbp", 85, "bloodsugar", 5.6, "sleep", "7小时",
                "status", status));
    }

    /** A weekly report the server made for the week that many days from today; returns its date as listed. */
    private String weekly(int watch, int days) {
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, days);
        // Only year and week are seeded. The date shown is worked out from them by WeeklyBean.
        host.state.add("weekly", obj("did", watch, "year", week.get(Calendar.YEAR), "week", week.get(Calendar.WEEK_OF_YEAR)));
        WeeklyBean bean = new WeeklyBean();
        bean.setYear(week.get(Calendar.YEAR));
        bean.setWeek(week.get(Calendar.WEEK_OF_YEAR));
        return Util.formatDate(host.current(), bean.querySaveDate());
    }

    /** The report as the daily list (cmd 61) left it in the database. */
    private static void addLocal(JSONObject report) {
        // The JSON round trip maps the report's keys onto the DailyReport bean.
        HealthControl.getInstance().addDailyReport(JSON.parseObject(report.toJSONString(), DailyReport.class));
    }

    private static String day(int daysAgo) {
        // Midnight today less whole days of 86400 s: daysAgo 1 gives yesterday's date.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date((todayAt(0, 0) - daysAgo * 86400L) * 1000));
    }

    private static JSONObject obj(Object... kv) {
        // fastjson's ordered flag keeps the keys in the order they are put.
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** The report list of the record tab now showing. */
    private ListView reportList() {
        // The layout holds a pull-to-refresh wrapper, and its inner ListView holds the rows.
        return ((PullToRefreshListView) host.current().findViewById(R.id.health_listview)).getRefreshableView();
    }

    private WSettings settings() {
        Cursor c = HealthControl.getInstance().queryWSettingsByDevId(did);
        // Assumes the watch's settings row exists. An empty cursor would fail when WSettings reads
        // it.
        c.moveToFirst();
        WSettings ws = new WSettings(c);
        c.close();
        return ws;
    }

    /** The alarm the app set for this action goes off. */
    private void fire(String action) throws Exception {
        // the service sets its alarms through the application it first knew (a static of the service)
        Field app = HealthDayService.class.getDeclaredField("sContext");
        app.setAccessible(true);
        AlarmManager alarms = (AlarmManager) ((Context) app.get(null)).getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The scheduled alarm is matched by the action of the intent it would send.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarm.operation.send();
                host.run(500);
                return;
            }
        }
        // Fails the test when the app scheduled no such alarm.
        throw new AssertionError("no alarm " + action);
    }

    /** Taps the notification that opens this screen. */
    private void tapNotification(Class<?> screen) throws PendingIntent.CanceledException {
        NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notes).getAllNotifications()) {
            // Each notification is matched by the screen its tap would start.
            if (screen.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName())) {
                n.contentIntent.send();
                host.run(500);
                return;
            }
        }
        throw new AssertionError("no notification for " + screen.getSimpleName());
    }

    private static View rowShowing(ListView list, String text) {
        View row = AppHost.withText(list, text);
        // Climbs from the matched text to the list's direct child, the row that item clicks need.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void tapRowShowing(ListView list, String text) {
        View row = rowShowing(list, text);
        // The position comes from the list, so it stays right whatever row order the adapter uses.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.run(500);
    }

    private void reading(int type, long measured, Object... kv) {
        if (kv.length == 1) {
            kv = (Object[]) kv[0];
        }
        HealthDataJobsTest.reading(host, did, type, measured, kv);
    }

    private ListView openList(int tile, Class<? extends Fragment> page) {
        return openList(openFromHome(host, tile), page);
    }

    /** The page's list button opens the records of its kind. */
    private ListView openList(FragmentActivity data, Class<? extends Fragment> page) {
        // The data page's fragment is created later than the activity, so the test waits for it.
        host.until(() -> page(data, page) != null);
        AppHost.withText(page(data, page), "列表").performClick();
        host.run(500);
        // The list screen has a health_listview of its own.
        return (ListView) host.current().findViewById(R.id.health_listview);
    }

    /** Whether any text the view shows holds the given one. */
    private static boolean shows(View view, String text) {
        // The texts are joined with "|", so a match may span two adjacent texts.
        return String.join("|", AppHost.texts(view)).contains(text);
    }

    private void tapRow(ListView list, int position) {
        // The row must be laid out, since getChildAt gives null past the visible rows.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.run(300);
    }

    /** Sets the date dialog now showing to today plus the given days, and confirms it. */
    private void pickDay(int days) {
        // Today plus days: -1 is yesterday. Calendar's months start at zero, as updateDate
        // expects.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    private void ok(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's action take effect before the next check.
        host.run(300);
    }
}
