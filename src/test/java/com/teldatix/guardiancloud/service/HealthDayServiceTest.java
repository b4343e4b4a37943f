/*
 * Drives the app end to end under Robolectric against the AppHost stub server. Each test seeds
 * vitals or positions into host.state for a logged-in user's bound watch and launches the welcome
 * screen. It then runs the looper until HealthDayService has no sync in flight and reads the rows
 * back from the local content provider, sorted by savetime. The loops that wait are bounded,
 * running 100 ms steps up to a cap, so a sync that never ends makes an assertion fail rather than
 * hang the test.
 */
package com.teldatix.guardiancloud.service;

import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.HealthDataActivity;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The background sync of the watch's vitals from the server (cmd 65) into the local database. */
@RunWith(RobolectricTestRunner.class)
public class HealthDayServiceTest {
    /**
     * Seconds in a day, because the stub rows take Unix seconds; the local tables hold savetime in
     * milliseconds, which is why the assertions multiply by 1000.
     */
    private static final long DAY = 24 * 3600;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own stub host and
     * state.
     */
    private final AppHost host = new AppHost();

    @Test
    public void homeScreenSyncsTheWeeksVitalsInPagesAndTheRefreshBringsOnlyLaterOnes() {
        int uid = host.loggedIn("13800000000");
        int did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
        // Wall-clock seconds; the seeded times are offsets from this value so they stay inside or
        // outside the synced window whenever the test runs.
        long now = System.currentTimeMillis() / 1000;
        long first = now - 3 * DAY;
        hr(host, did, 70, now - 10 * DAY); // older than the week a first sync asks for
        // The loop runs i from 0 through 1500 inclusive, which gives 1501 readings one minute
        // apart from first to first + 90000 s, one more than a page.
        for (int i = 0; i <= 1500; i++) { // more than one page of 1500
            hr(host, did, 72, first + i * 60);
        }
        // Zeroes the other fields so that sbp is the only value asserted on, read back from the
        // Bloodp table.
        JSONObject bp = host.state.addData(did, 2, new JSONObject());
        for (String k : new String[]{"dp", "hr", "map", "blood_type", "warning"}) {
            bp.put(k, 0);
        }
        bp.put("sbp", 128);
        bp.put("dbp", 82);
        bp.put("remark", "");

        host.launch(WelcomeActivity.class);
        // The Bloodp row shows that the sync has started writing; waitForSync then waits for it to
        // finish before the heartbeat rows are counted.
        waitForRows(host, HealthSettings.Bloodp.CONTENT_URI, did, 1);
        waitForSync(host);
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals(listOf(128L), column(HealthSettings.Bloodp.CONTENT_URI, did, "sbp"));
        List<Long> saved = column(HealthSettings.Heartbeat.CONTENT_URI, did, "savetime");
        // 1501 rows means that both pages arrived and the 10-day-old reading was left out; index 0
        // is the oldest because column sorts by savetime ascending.
        assertEquals(1501, saved.size());
        assertEquals(first * 1000, (long) saved.get(0));
        assertEquals((first + 1500 * 60) * 1000, (long) saved.get(1500));

        // This reading is newer than everything already synced, so the refresh must add exactly
        // this one: 1501 + 1 = 1502 rows, with it at the end.
        hr(host, did, 90, now);
        host.current().findViewById(R.id.home_refresh_menu).performClick();
        waitForSync(host);
        saved = column(HealthSettings.Heartbeat.CONTENT_URI, did, "savetime");
        assertEquals(1502, saved.size());
        assertEquals(now * 1000, (long) saved.get(1501));
    }

    @Test
    public void refreshOnTheHeartRatePageSyncsTheLastMonthThenAllHistory() {
        int uid = host.loggedIn("13800000000");
        int did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
        long now = System.currentTimeMillis() / 1000;
        // Readings 3, 20, 40 and 400 days old; only their savetimes are asserted, and the values
        // (63, 80, 100, 60) merely differ.
        for (long age : new long[]{3, 20, 40, 400}) {
            hr(host, did, 60 + (int) age % 100, now - age * DAY);
        }
        host.launch(WelcomeActivity.class);
        waitForRows(host, HealthSettings.Heartbeat.CONTENT_URI, did, 1);
        waitForSync(host);
        // The first sync keeps only the 3-day-old reading.
        assertEquals(listOf((now - 3 * DAY) * 1000), column(HealthSettings.Heartbeat.CONTENT_URI, did, "savetime"));

        host.current().findViewById(R.id.hr_chart_layout).performClick();
        host.run(300);
        assertEquals(HealthDataActivity.class, host.current().getClass());
        host.current().findViewById(R.id.refresh_menu).performClick();
        host.run(100);
        chooseItem("同步最近一个月数据");
        waitForSync(host);
        // The month option adds the 20-day row but not the 40-day one.
        assertEquals(listOf((now - 20 * DAY) * 1000, (now - 3 * DAY) * 1000),
                column(HealthSettings.Heartbeat.CONTENT_URI, did, "savetime"));

        host.current().findViewById(R.id.refresh_menu).performClick();
        host.run(100);
        chooseItem("同步全部历史数据");
        waitForSync(host);
        // Full history brings in all four rows, oldest first.
        assertEquals(listOf((now - 400 * DAY) * 1000, (now - 40 * DAY) * 1000, (now - 20 * DAY) * 1000,
                (now - 3 * DAY) * 1000), column(HealthSettings.Heartbeat.CONTENT_URI, did, "savetime"));
    }

    @Test
    public void syncRefusedForALoginElsewhereLogsTheUserOut() {
        int uid = host.loggedIn("13800000000");
        host.boundWatch(uid, "860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        // Nothing is seeded here, so there are no rows to wait for; instead it waits up to 5 s of
        // looper time for the home screen.
        for (int i = 0; i < 50 && !(host.current() instanceof HomeActivity); i++) {
            host.run(100);
        }
        waitForSync(host);

        // Once the stub's token no longer matches the app's, the server refuses the next sync
        // request.
        host.state.account(uid).token = "tokenOfTheOtherPhone";
        host.current().findViewById(R.id.home_refresh_menu).performClick();
        waitForSync(host);
        host.run(300);
        assertEquals("账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        // The refusal must clear the stored user id and close every activity.
        assertNull(Util.getPrefKeyValue("userid", null));
        assertNull(host.current());
    }

    @Test
    public void addressLookupMarksAPositionWithoutCoordinatesAndGoesOnToTheOlderOnes() {
        int did = host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶").getDid();
        long now = System.currentTimeMillis() / 1000;
        // The stub geocoder answers only for exactly these coordinates.
        GeoCoder.registerPlace(new LatLng(31.2301, 121.4701), "上海市", "黄浦区", "南京东路", "100号");
        fix(host, did, now - 120, 31.2301, 121.4701);
        // The newer position has -999 for both coordinates, the case the test name calls a
        // position without coordinates.
        fix(host, did, now - 60, -999, -999);
        host.launch(WelcomeActivity.class);
        waitForRows(host, HealthSettings.Locations.CONTENT_URI, did, 2);
        waitForSync(host);

        // the network changes: the service looks up the addresses the synced positions lack
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls for up to 15 s until no address is empty; since rows come oldest first, the
        // geocoded text must come first and the invalid-address text second.
        for (int i = 0; i < 150 && addresses(did).contains(""); i++) {
            host.run(100);
        }
        assertEquals(java.util.Arrays.asList("上海市黄浦区南京东路100号", "地址无效"), addresses(did));
    }

    /** Taps an item of the list dialog now showing. */
    private static void chooseItem(String text) {
        View item = AppHost.withText(AppHost.dialog().getWindow().getDecorView(), text);
        // Relies on the item's text view being a direct child of the dialog's ListView.
        ListView list = (ListView) item.getParent();
        // Passes the item's position so that the dialog's item listener fires as it would on a
        // real tap.
        list.performItemClick(item, list.getPositionForView(item), 0);
    }

    /** Runs the app until the sync it has started is done. */
    private static void waitForSync(AppHost host) {
        // The first 300 ms gives the sync time to start and set mSyncAction; without it, the loop
        // could see null and return before the sync begins.
        host.run(300);
        for (int i = 0; i < 100 && HealthDayService.getInstance().mSyncAction != null; i++) {
            host.run(100);
        }
    }

    private static void hr(AppHost host, int did, int value, long saved) {
        JSONObject row = new JSONObject();
        row.put("hrtype", 0);
        row.put("hrvalue", value);
        row.put("warning", 0);
        row.put("remark", "");
        row.put("savedate", saved);
        host.state.addData(did, 4, row);
    }

    /** A position the watch sent without an address, as the server keeps it for the location sync. */
    private static void fix(AppHost host, int did, long saved, double lat, double lng) {
        JSONObject row = new JSONObject();
        for (String k : new String[]{"coordtype", "direct", "speed", "satellites", "warning"}) {
            row.put(k, 0);
        }
        row.put("loctype", 1);
        row.put("location", "");
        row.put("laltitude", lat);
        row.put("longitude", lng);
        row.put("loctiondate", saved);
        row.put("savedate", saved);
        host.state.addData(did, 5, row);
    }

    /** The addresses of the did's positions, oldest saved first. */
    private static List<String> addresses(int did) {
        Cursor c = HealthControl.getInstance().getDataByURI(HealthSettings.Locations.CONTENT_URI, "did=" + did, "savetime ASC");
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getString(c.getColumnIndex("location")));
        }
        c.close();
        return out;
    }

    private static void waitForRows(AppHost host, android.net.Uri uri, int did, int count) {
        // Counts the did's rows by their _id values, waiting at most 100 steps of 100 ms.
        for (int i = 0; i < 100 && column(uri, did, "_id").size() < count; i++) {
            host.run(100);
        }
    }

    /** The column's values in the table's rows of the did, oldest saved first. */
    private static List<Long> column(android.net.Uri uri, int did, String name) {
        // The did is written into the selection, and the ascending savetime order is what the
        // index-based assertions in the tests depend on.
        Cursor c = HealthControl.getInstance().getDataByURI(uri, "did=" + did, "savetime ASC");
        List<Long> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getLong(c.getColumnIndex(name)));
        }
        c.close();
        return out;
    }

    private static List<Long> listOf(Long... values) {
        // The boxed varargs make the list compare equal to column's List<Long>.
        return java.util.Arrays.asList(values);
    }
}
