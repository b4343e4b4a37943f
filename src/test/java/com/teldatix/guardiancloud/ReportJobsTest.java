package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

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
import static com.teldatix.guardiancloud.HealthDataJobsTest.openTile;
import static com.teldatix.guardiancloud.HealthDataJobsTest.page;
import static com.teldatix.guardiancloud.HealthDataJobsTest.todayAt;
import static com.teldatix.guardiancloud.HealthDataJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Record lists, the sleep detail, daily and weekly reports and the health-monitor host. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReportJobsTest {
    private AppHost host;
    private int did;

    @Before
    public void loggedInWithAWatch() throws Exception {
        HealthDataJobsTest.newProcess();
        host = new AppHost();
        did = host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶").getDid();
    }

    @Test
    public void glucoseListSetsAReadingsMealTypeOnTheServerAndInTheList() {
        reading(3, todayAt(7, 0), "glu", 6.2, "gluvalue", 6.2, "glutype", 0, "warning", 0, "remark", "", "zone", 0);
        ListView list = openList(R.id.home_bg_layout, BgChartFragment.class);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList("6.2 mmol/L", "类型未确认，点击确认")));

        tapRow(list, 0);
        choose("餐后血糖");
        ok(AppHost.dialog());
        waitFor(host, () -> AppHost.texts(list).contains("餐后血糖"));
        assertEquals(2, host.state.rows("data3").get(0).getIntValue("zone"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartRateListDeletesTheRowsUpToAChosenDay() {
        reading(4, todayAt(0, 20) - 2 * 86400, "hrtype", 0, "hrvalue", 66, "warning", 0, "remark", "");
        reading(4, todayAt(0, 20) - 86400, "hrtype", 0, "hrvalue", 70, "warning", 0, "remark", "");
        reading(4, todayAt(0, 20), "hrtype", 0, "hrvalue", 72, "warning", 0, "remark", "");
        ListView list = openList(R.id.hr_chart_layout, HrChartFragment.class);
        assertEquals(3, list.getCount());

        host.click("删除");
        AlertDialog delete = (AlertDialog) AppHost.dialog();
        choose("删除所选日期及之前的数据");
        pickDay(-1);
        ok(delete);
        waitFor(host, () -> list.getCount() == 1);
        assertTrue(shows(list, "72 次/分"));
    }

    @Test
    public void temperatureListDeletesUpToAChosenDayAndOneRowFromItsMenu() {
        reading(1, todayAt(0, 10) - 86400, "tempvalue", 36.4, "temptype", 0, "warning", 0, "remark", "");
        reading(1, todayAt(0, 10), "tempvalue", 36.5, "temptype", 0, "warning", 0, "remark", "");
        reading(1, todayAt(0, 50), "tempvalue", 36.9, "temptype", 0, "warning", 0, "remark", "");
        FragmentActivity data = openTile(host, R.id.hr_chart_layout);
        ((android.support.v4.view.ViewPager) data.findViewById(R.id.data_viewpager)).setCurrentItem(5);
        host.run(300);
        ListView list = openList(data, TeChartFragment.class);
        assertEquals(3, list.getCount());

        host.click("删除");
        AlertDialog delete = (AlertDialog) AppHost.dialog();
        choose("删除所选日期及之前的数据");
        pickDay(-1);
        ok(delete);
        waitFor(host, () -> list.getCount() == 2);

        list.getChildAt(0).performLongClick();
        choose("删除");
        waitFor(host, () -> list.getCount() == 1);
        assertTrue(shows(list, "36.5 ℃"));
    }

    // ---- helpers

    private void reading(int type, long measured, Object... kv) {
        HealthDataJobsTest.reading(host, did, type, measured, kv);
    }

    private ListView openList(int tile, Class<? extends Fragment> page) {
        return openList(openTile(host, tile), page);
    }

    /** The page's list button opens the records of its kind. */
    private ListView openList(FragmentActivity data, Class<? extends Fragment> page) {
        waitFor(host, () -> page(data, page) != null);
        AppHost.withText(page(data, page), "列表").performClick();
        host.run(500);
        return (ListView) host.current().findViewById(R.id.health_listview);
    }

    /** Whether any text the view shows holds the given one. */
    private static boolean shows(View view, String text) {
        return String.join("|", AppHost.texts(view)).contains(text);
    }

    private void tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        host.run(300);
    }

    /** Sets the date dialog now showing to today plus the given days, and confirms it. */
    private void pickDay(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        DatePickerDialog picker = (DatePickerDialog) AppHost.dialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        ok(picker);
    }

    private void ok(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }
}
