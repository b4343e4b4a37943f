/*
 * Robolectric tests that drive the app through AppHost and check what each health-data chart page
 * shows. Each test seeds watch readings of one or more types into `host.state` for the watch bound
 * in setup. It then opens the data screen from home, after the home screen's sync has started and
 * finished. It finds the wanted fragment's view and reads the chart's dataset and renderer through
 * reflection, asserting on visible texts and series points. The last test pins the default time
 * zone to check the calendar helpers directly and restores it afterwards.
 */
package com.teldatix.guardiancloud;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.teldatix.guardiancloud.fragment.BgChartFragment;
import com.teldatix.guardiancloud.fragment.BpChartFragment;
import com.teldatix.guardiancloud.fragment.HrChartFragment;
import com.teldatix.guardiancloud.fragment.PeChartFragment;
import com.teldatix.guardiancloud.fragment.SlChartFragment;
import com.teldatix.guardiancloud.fragment.Spo2ChartFragment;
import com.teldatix.guardiancloud.fragment.TeChartFragment;
import com.teldatix.guardiancloud.fragment.WeightChartFragment;
import com.teldatix.guardiancloud.model.AverHelper;
import com.teldatix.guardiancloud.model.MonthAver;
import com.teldatix.guardiancloud.service.HealthDayService;

import org.achartengine.GraphicalView;
import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Health-data charts: the readings a watch sent, synced by the app's own service, as each chart page shows them. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HealthDataJobsTest {
    private AppHost host;
    /**
     * Device id of the bound watch; every `reading` call files its row under it, and the offline
     * test flips its online flag.
     */
    private int did;

    @Before
    public void loggedInWithAWatch() {
        host = new AppHost();
        did = host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶").getDid();
    }

    @Test
    public void heartRatePageShowsTheSyncedReadingsAndItsRefreshSyncsNewOnes() {
        // Seconds since the epoch, since `todayAt` divides by 1000; chart x values are in
        // milliseconds, hence `first * 1000` below.
        long first = todayAt(0, 20);
        reading(host, did, 4, first, "hrtype", 0, "hrvalue", 72, "warning", 0, "remark", "");
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        View page = page(data, HrChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("72 次/分"));
        // Waiting for the point, not just the text, because the header value can appear before the
        // series is filled.
        host.until(() -> y(series(page).getSeriesAt(0), first * 1000) != null);
        assertEquals(72, y(series(page).getSeriesAt(0), first * 1000), 0);
        // the watch's own upper limit (cmd 68) is the chart's upper line
        assertEquals(100f, chart(page).getRenderer().getBaseLine2(), 0);

        // Added after the page has loaded, so it can only show up through the refresh menu's sync
        // below.
        reading(host, did, 4, todayAt(0, 40), "hrtype", 0, "hrvalue", 80, "warning", 0, "remark", "");
        data.findViewById(R.id.refresh_menu).performClick();
        // `choose` fails with an AssertionError if the open list dialog has no item with exactly
        // this text.
        choose("同步最新数据");
        host.until(() -> AppHost.texts(page).contains("80 次/分"));
    }

    @Test
    public void stepsPageShowsTheDaysTotalAndBarsFromTheRunningCount() {
        // Step rows carry a running count: 1000 by 00:10, 20000 by 01:40, so the day's total is
        // the last count, not the sum.
        reading(host, did, 7, todayAt(0, 10), "stepcount", 1000, "calories", 40, "distance", 700);
        reading(host, did, 7, todayAt(1, 40), "stepcount", 20000, "calories", 800, "distance", 14000);
        FragmentActivity data = openFromHome(host, R.id.home_pe_layout);
        View page = page(data, PeChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("20000"));
        assertTrue(AppHost.texts(page).containsAll(Arrays.asList("800.00 千卡", "14000.00 公里")));
        // month: one bar a day, the day's total
        Calendar today = Calendar.getInstance();
        // Month bars are indexed by day of month minus one, so today's bar sits at `DAY_OF_MONTH -
        // 1`.
        assertEquals(20000, y(series(page).getSeriesAt(0), today.get(Calendar.DAY_OF_MONTH) - 1), 0);

        clickIn(page, "日");
        XYSeries halfHours = series(page).getSeriesAt(0);
        // Day bars are half-hour slots, index = hour*2 + minute/30: 00:10 gives slot 0 with 1000,
        // 01:40 gives slot 3 with 20000 - 1000 = 19000, and slot 1 between them is 0.
        assertEquals(1000, y(halfHours, 0), 0);
        assertEquals(19000, y(halfHours, 3), 0);
        assertEquals(0, y(halfHours, 1), 0);

        // year: one bar a month, the chart tall enough for it
        clickIn(page, "年");
        // Year bars use Calendar's zero-based month as the index.
        assertEquals(20000, y(series(page).getSeriesAt(0), today.get(Calendar.MONTH)), 0);
        assertTrue(chart(page).getRenderer().getYAxisMax(0) >= 20000);
    }

    @Test
    public void heartRateMonthViewShowsEachDaysAverageAndTheYearViewTheMonths() {
        Calendar now = Calendar.getInstance();
        // Eight o'clock on the first of the current month; `at` takes a one-based month, hence the
        // +1, and returns millis, hence /1000.
        long first = at(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 8, 0) / 1000;
        reading(host, did, 4, first, "hrtype", 0, "hrvalue", 60, "warning", 0, "remark", "");
        // +1800 s is 08:30 the same day and +86400 s is the next day, so the month view gets
        // (60+70)/2 = 65 and 80, and the year view one point, (60+70+80)/3 = 70.
        reading(host, did, 4, first + 1800, "hrtype", 0, "hrvalue", 70, "warning", 0, "remark", "");
        reading(host, did, 4, first + 86400, "hrtype", 0, "hrvalue", 80, "warning", 0, "remark", "");
        View page = page(openFromHome(host, R.id.hr_chart_layout), HrChartFragment.class);
        clickIn(page, "月");
        // `values` skips `Double.MAX_VALUE` gaps, so the size counts only the days that have
        // readings.
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 2);
        assertEquals(Arrays.asList(65.0, 80.0), values(series(page).getSeriesAt(0)));
        clickIn(page, "年");
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 1);
        assertEquals(Arrays.asList(70.0), values(series(page).getSeriesAt(0)));
    }

    @Test
    public void stepsDayViewPutsEachReadingInItsHalfHour() {
        // 07:10 falls in slot 7*2 + 0 = 14 and 07:50 in slot 15, whose bar is the increase 2500 -
        // 1200 = 1300.
        reading(host, did, 7, todayAt(7, 10), "stepcount", 1200, "calories", 48, "distance", 840);
        reading(host, did, 7, todayAt(7, 50), "stepcount", 2500, "calories", 100, "distance", 1750);
        View page = page(openFromHome(host, R.id.home_pe_layout), PeChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("2500"));
        clickIn(page, "日");
        XYSeries halfHours = series(page).getSeriesAt(0);
        assertEquals(1200, y(halfHours, 14), 0);
        assertEquals(1300, y(halfHours, 15), 0);
    }

    @Test
    public void bloodPressurePageAveragesTheDayAndShowsEachReadingAsBars() {
        reading(host, did, 2, todayAt(1, 0), bp(130, 85));
        reading(host, did, 2, todayAt(2, 0), bp(141, 95));
        FragmentActivity data = openFromHome(host, R.id.home_bp_layout);
        View page = page(data, BpChartFragment.class);
        // The header shows the newest reading as diastolic/systolic.
        host.until(() -> AppHost.texts(page).contains("95/141"));
        // month view: one point a day, the day's averages (diastolic first)
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 1);
        assertEquals(Arrays.asList(90.0), values(series(page).getSeriesAt(0)));
        // Day averages: (85+95)/2 = 90 and (130+141)/2 = 135.5, asserted as 135, so the average is
        // cut to a whole number.
        assertEquals(Arrays.asList(135.0), values(series(page).getSeriesAt(1)));

        // The check box switches the chart from daily averages to one bar pair per reading, in
        // time order.
        page.findViewById(R.id.chart_mode_chk).performClick();
        assertEquals(Arrays.asList(85.0, 95.0), values(series(page).getSeriesAt(0)));
        assertEquals(Arrays.asList(130.0, 141.0), values(series(page).getSeriesAt(1)));
        String day = new SimpleDateFormat("MM-dd").format(new Date());
        assertEquals(day + "\n01:00", chart(page).getRenderer().getXTextLabels().get(4.0));
    }

    @Test
    public void bloodGlucosePageSortsReadingsByMealFromTheirTypeOrTheirTime() {
        // Zone 1 puts the 05:00 reading in the fasting series whatever its time.
        reading(host, did, 3, todayAt(5, 0), bg(5.6, 1));
        // no type: measured at 07:00, within the default breakfast window (06:00~08:00), so after a meal
        reading(host, did, 3, todayAt(7, 0), bg(6.2, 0));
        FragmentActivity data = openFromHome(host, R.id.home_bg_layout);
        View page = page(data, BgChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("6.2 mmol/L"));
        // The untyped 07:00 reading makes the page show the tip about unconfirmed readings.
        assertTrue(AppHost.texts(page).contains(data.getString(R.string.help_tip_view_unconfirmed)));
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 1);
        assertEquals("空腹血糖", series(page).getSeriesAt(0).getTitle());
        assertEquals(5.6, values(series(page).getSeriesAt(0)).get(0), 0.01);
        assertEquals("餐后血糖", series(page).getSeriesAt(1).getTitle());
        assertEquals(6.2, values(series(page).getSeriesAt(1)).get(0), 0.01);
        // The third series gets neither reading, so it holds no points.
        assertEquals(0, values(series(page).getSeriesAt(2)).size());
    }

    @Test
    public void glucoseAndWeightShowTheReadingToItsTenth() {
        reading(host, did, 3, todayAt(0, 10), bg(6.4, 0));
        // Same minute as the glucose reading but a different type, so the two rows are counted
        // apart in `savedate`.
        reading(host, did, 8, todayAt(0, 10), "weight", 60.7, "fat", 20.0);
        FragmentActivity data = openFromHome(host, R.id.home_bg_layout);
        View page = page(data, BgChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("6.4 mmol/L"));
        // The list menu opens another activity; `host.current()` is then that activity, not
        // `data`.
        page.findViewById(R.id.list_menu).performClick();
        host.run(1000);
        assertTrue(AppHost.texts(host.current().getWindow().getDecorView()).contains("6.4 mmol/L"));

        host.back();
        // Index 6 of the pager holds the weight page.
        swipeTo(data, 6);
        page(data, WeightChartFragment.class).findViewById(R.id.list_menu).performClick();
        host.run(1000);
        assertTrue(AppHost.texts(host.current().getWindow().getDecorView()).contains("60.7 kg"));

        // Two backs, from the weight list and then the data screen, land on home, whose glucose
        // tile shows the same one-decimal value.
        host.back().back();
        assertEquals("6.4", ((TextView) host.current().findViewById(R.id.bloodg_value)).getText().toString());
    }

    @Test
    public void sleepPageShowsTheNightsQualityDurationAndStages() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Last year's night: bed on June 1 at 23:00, up on June 2 at 06:30, quality 70; used only
        // once the picker steps back a year.
        reading(host, did, 6, at(year - 1, 6, 2, 6, 30) / 1000, "deepperc", 20, "quiteperc", 70, "sleepdate",
                at(year - 1, 6, 1, 23, 0) / 1000, "wakeupdate", at(year - 1, 6, 2, 6, 30) / 1000, "sleeptimes", 450,
                "sleepdata", "0,1,2", "highhr", 70, "lowhr", 50, "avghr", 60);
        // This year's night runs from yesterday 23:00 to today 06:30, 7.5 hours or 450 minutes,
        // quality 80 and deep sleep 30.
        reading(host, did, 6, todayAt(6, 30), "deepperc", 30, "quiteperc", 80, "sleepdate", todayAt(23, 0) - 86400,
                "wakeupdate", todayAt(6, 30), "sleeptimes", 450, "sleepdata", "0,1,2", "highhr", 70, "lowhr", 50,
                "avghr", 60);
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        swipeTo(data, 4);
        View page = page(data, SlChartFragment.class);
        // Index 4 of the pager holds the sleep page; the header shows the quality of the newest
        // night.
        host.until(() -> AppHost.texts(page).contains("睡眠质量 80%"));
        assertTrue(AppHost.texts(page).stream().anyMatch(t -> t.endsWith("7小时30分钟")));
        XYMultipleSeriesDataset stages = series(page);
        assertEquals("深睡", stages.getSeriesAt(0).getTitle());
        assertEquals(Arrays.asList(30.0), values(stages.getSeriesAt(0)));
        assertEquals(Arrays.asList(80.0), values(stages.getSeriesAt(1)));
        // Series 3 holds the night's length in hours, 450/60 = 7.5.
        assertEquals(Arrays.asList(7.5), values(stages.getSeriesAt(3)));

        // the year view shows the nights of the whole year picked: this year's, then, tapped at the left end, last year's
        clickIn(page, "年");
        assertEquals(Arrays.asList(80.0), values(series(page).getSeriesAt(1)));
        View picker = page.findViewById(R.id.date_picker);
        long t = SystemClock.uptimeMillis();
        // x = 1 presses the picker's left edge at half its height; the up event follows 50 ms
        // later as a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, picker.getHeight() / 2f, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, picker.getHeight() / 2f, 0));
        host.run(600);
        assertEquals(Arrays.asList(70.0), values(series(page).getSeriesAt(1)));
    }

    @Test
    public void temperaturePageAveragesTheDayInItsMonthView() {
        // 36.5 and 36.9 are averaged to 36.7 in the month view, while the view the page starts in
        // shows both points.
        reading(host, did, 1, todayAt(0, 10), "tempvalue", 36.5, "temptype", 0, "warning", 0, "remark", "");
        reading(host, did, 1, todayAt(0, 50), "tempvalue", 36.9, "temptype", 0, "warning", 0, "remark", "");
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        swipeTo(data, 5);
        View page = page(data, TeChartFragment.class);
        host.until(() -> AppHost.texts(page).contains("36.9 ℃"));
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 2);

        clickIn(page, "月");
        host.until(() -> values(series(page).getSeriesAt(0)).size() == 1);
        assertEquals(36.7, values(series(page).getSeriesAt(0)).get(0), 0.01);
    }

    @Test
    public void weightAndOxygenPagesShowTheNewestReading() {
        reading(host, did, 8, todayAt(0, 10), "weight", 62.5, "fat", 20.0);
        // Type 9 rows carry oxygen and pi; index 7 of the pager shows them.
        reading(host, did, 9, todayAt(0, 10), "oxygen", 97, "pi", 1.5);
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        swipeTo(data, 6);
        View weight = page(data, WeightChartFragment.class);
        // This page formats weight to two decimals, unlike the list screen's one.
        host.until(() -> AppHost.texts(weight).contains("62.50公斤"));
        host.until(() -> values(series(weight).getSeriesAt(0)).equals(Arrays.asList(62.5)));

        swipeTo(data, 7);
        View oxygen = page(data, Spo2ChartFragment.class);
        host.until(() -> AppHost.texts(oxygen).stream().anyMatch(t -> t.contains("97%")));
        host.until(() -> values(series(oxygen).getSeriesAt(0)).equals(Arrays.asList(97.0)));
    }

    @Test
    public void realTimeHeartRateAsksTheWatchOrSaysItIsOffline() {
        FragmentActivity data = openFromHome(host, R.id.hr_chart_layout);
        View page = page(data, HrChartFragment.class);
        AppHost.withText(page, "实时心率").performClick();
        host.until(() -> "实时心率请求已发送".equals(ShadowToast.getTextOfLatestToast()));

        // With the watch marked offline the same tap gives a different toast instead of sending
        // the request.
        host.state.setOnline(did, false);
        AppHost.withText(page, "实时心率").performClick();
        host.until(() -> "手表不在线".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void chartRangesAndAveragesFollowTheLocalCalendar() {
        TimeZone zone = TimeZone.getDefault();
        // `at` and the Util range helpers read the default zone when called, so pinning it makes
        // the expected midnights fixed; `finally` restores it for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Date leapDay = new Date(at(2024, 2, 29, 15, 30));
            // Ranges are [start, end): the leap day runs from its midnight to March 1's, February
            // from the 1st to March 1, and the year to the next new year.
            assertArrayEquals(new long[]{at(2024, 2, 29, 0, 0), at(2024, 3, 1, 0, 0)}, Util.queryDayView(leapDay));
            assertArrayEquals(new long[]{at(2024, 2, 1, 0, 0), at(2024, 3, 1, 0, 0)}, Util.queryMonthView(leapDay));
            assertArrayEquals(new long[]{at(2024, 1, 1, 0, 0), at(2025, 1, 1, 0, 0)}, Util.queryYearView(leapDay));

            // a day's bucket starts at its midnight and ends before the next; its point sits at noon
            AverHelper day = new AverHelper(AverHelper.SAME_DAY, 36.5, 0, at(2024, 3, 1, 0, 0));
            // 23:59 on the leap day lies before the bucket's midnight, so it belongs to the day
            // before.
            assertFalse(day.isSameTime(at(2024, 2, 29, 23, 59)));
            assertTrue(day.isSameTime(at(2024, 3, 1, 23, 59)));
            day.addValue(36.9, 0);
            assertEquals(36.7, day.getFValue1Aver(), 0.001);
            assertEquals(at(2024, 3, 1, 12, 0), day.getMidTime());
            // December's bucket is month 12 and ends at the new year
            AverHelper december = new AverHelper(AverHelper.SAME_MONTH, 130, 85, at(2024, 12, 31, 23, 59));
            // `curIndex` is the one-based month, 12 for December.
            assertEquals(12, december.curIndex);
            assertTrue(december.isSameTime(at(2024, 12, 1, 0, 0)));
            assertFalse(december.isSameTime(at(2025, 1, 1, 0, 0)));
            // the blood-pressure year bars: whole-number month averages
            MonthAver bp = new MonthAver(85, 130, at(2024, 12, 15, 8, 0));
            bp.addValue(95, 141);
            assertEquals(90, bp.getValue1Aver(), 0);
            assertEquals(135, bp.getValue2Aver(), 0);
            assertFalse(bp.isSameMonth(at(2025, 1, 1, 0, 0)));
            // a night's sleep counts to one day until noon
            assertTrue(Util.isSameSleepDay(at(2024, 2, 29, 23, 0), at(2024, 3, 1, 6, 30)));
            // 13:00 is past noon, so it starts a new sleep day even though it is the same calendar
            // date as 06:30.
            assertFalse(Util.isSameSleepDay(at(2024, 3, 1, 6, 30), at(2024, 3, 1, 13, 0)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers

    private static long at(int year, int month, int day, int hour, int minute) {
        // Local wall time in the default zone, as epoch millis.
        Calendar c = Calendar.getInstance();
        // `clear` zeroes all fields, so seconds and milliseconds are 0 and only the five set
        // fields count.
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Key/value pairs for a blood pressure row; `dp` is the gap between the two pressures and the
     * other fields are fixed.
     */
    private static Object[] bp(int sbp, int dbp) {
        return new Object[]{"sbp", sbp, "dbp", dbp, "dp", sbp - dbp, "hr", 70, "map", 100, "blood_type", 0,
                "warning", 0, "remark", ""};
    }

    private static Object[] bg(double value, int zone) {
        // The value goes in both `glu` and `gluvalue`; `zone` 0 leaves the meal to be inferred
        // from the time.
        return new Object[]{"glu", value, "gluvalue", value, "glutype", 0, "warning", 0, "remark", "", "zone", zone};
    }

    /** Swipes the pager to the page. */
    private void swipeTo(FragmentActivity data, int index) {
        ((ViewPager) data.findViewById(R.id.data_viewpager)).setCurrentItem(index);
        // Lets pending work run so the selected page exists before callers look it up.
        host.run(300);
    }

    /** Taps the view showing the text on this page. */
    private void clickIn(View page, String text) {
        AppHost.withText(page, text).performClick();
        // Long enough for the page to redraw its chart for the new range before callers read the
        // dataset.
        host.run(1500);
    }

    /** The points shown (a missing point is none). */
    private static List<Double> values(XYSeries s) {
        List<Double> out = new ArrayList<>();
        for (int i = 0; i < s.getItemCount(); i++) {
            // `Double.MAX_VALUE` is how these charts mark a slot with no reading.
            if (s.getY(i) != Double.MAX_VALUE) {
                out.add(s.getY(i));
            }
        }
        return out;
    }

    /** A reading the watch sent (cmd 65 type), measured at the given second, received a minute ago. */
    static void reading(AppHost host, int did, int type, long measured, Object... kv) {
        if (kv.length == 1) {
            kv = (Object[]) kv[0];
        }
        // The `true` flag makes fastjson keep the keys in insertion order.
        JSONObject row = new JSONObject(true);
        // `kv` must alternate String keys and values; an odd length fails on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            row.put((String) kv[i], kv[i + 1]);
        }
        row.put("measuredate", measured);
        // Receipt time in seconds, a minute ago plus the count of rows of this type already
        // stored, so each later reading of the same type gets a save time one second later. For
        // example, the third heart rate row lands 58 s ago.
        row.put("savedate", System.currentTimeMillis() / 1000 - 60 + host.state.rows("data" + type).size());
        host.state.addData(did, type, row);
    }

    static long todayAt(int hour, int minute) {
        // The current day in the default zone, with the clock set to hour:minute:00; the leftover
        // milliseconds drop out in the /1000.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The launcher leads to the home screen, which syncs every kind of reading; then the view there is tapped. */
    static FragmentActivity openFromHome(AppHost host, int tile) {
        // The launcher is expected to end on HomeActivity on its own; the wait also needs a sync
        // to have begun so that the next wait is not satisfied too early.
        host.launch(WelcomeActivity.class);
        host.until(() -> host.current() instanceof HomeActivity && sync(host) != null);
        // Only once the sync action is cleared are all seeded rows stored and the tile safe to
        // open.
        host.until(() -> sync(host) == null);
        host.current().findViewById(tile).performClick();
        host.run(300);
        return (FragmentActivity) host.current();
    }

    private static Object sync(AppHost host) {
        // The service is absent until started, which counts as not syncing.
        HealthDayService service = (HealthDayService) host.services.get(HealthDayService.class);
        return service == null ? null : service.mSyncAction;
    }

    /** Taps the item of the list dialog now showing. */
    static void choose(String item) {
        android.widget.ListView list = ((android.app.AlertDialog) AppHost.dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // Goes through `performItemClick` so the dialog's own click listener runs, as a
                // tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment of that class wins; its view is null if the page has not been
            // created yet.
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /**
     * Depth-first search that returns the first chart view under `view`, or null.
     */
    private static GraphicalView chartView(View view) {
        if (view instanceof GraphicalView) {
            return (GraphicalView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GraphicalView found = chartView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The chart the page draws (the chart view keeps it to itself). */
    private static XYChart chart(View page) {
        // Fails inside `field` with a NullPointerException if the page has no chart view.
        return (XYChart) field(chartView(page), "chart");
    }

    private static XYMultipleSeriesDataset series(View page) {
        // The dataset the chart draws, read from the same chart instance, so it reflects the
        // latest redraw.
        return (XYMultipleSeriesDataset) field(chart(page), "dataset");
    }

    private static Object field(Object o, String name) {
        try {
            // `getDeclaredField` looks only at the runtime class, so the field must be declared
            // there, not inherited.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure.
            throw new AssertionError(e);
        }
    }

    /** The series' value at x, or null when it has no point there. */
    private static Double y(XYSeries s, double x) {
        for (int i = 0; i < s.getItemCount(); i++) {
            // Exact equality, so x must be the same millisecond or bucket index the chart stored;
            // the first match is returned.
            if (s.getX(i) == x) {
                return s.getY(i);
            }
        }
        return null;
    }
}
