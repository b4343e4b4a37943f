/*
 * Robolectric tests of the watch-position screens: the day's track map, locate now, geofence
 * setup, the fix list and its filters, the offline-map entry, and the address picker used by the
 * wearer form. Each test instance logs in and binds one watch in its constructor. It stores fixes
 * in the fake server state with fix(), then reaches a screen through a fresh WelcomeActivity
 * launch, whose start-up sync brings those fixes into the app. Screens are driven by direct
 * clicks, synthetic map touches, popup-menu listeners and list item clicks, with host.run
 * advancing host time between steps. Markers are counted by reading the map's overlay list through
 * reflection.
 */
package com.teldatix.guardiancloud.location;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.DeviceSettingsActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's position: the day's track map, locate now, geofences, the fix list, offline maps, the place picker. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationJobsTest {
    /**
     * One day in milliseconds, used to step back from today's start to yesterday.
     */
    private static final long DAY = 86400000L;
    private final AppHost host = new AppHost();
    /**
     * Epoch milliseconds of the start of today as Util.getStartDate gives it; fix times are
     * offsets from it.
     */
    private final long today = Util.getStartDate(new Date()).getTime();
    private final int did;

    /**
     * JUnit makes a new instance for each test, so each test gets its own host, logged-in account
     * and bound watch here.
     */
    public LocationJobsTest() {
        int uid = host.loggedIn("13800000000");
        did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
    }

    @Test
    public void trackMapShowsOneDayOfFixesAndStepsThroughThem() {
        // Five fixes: one yesterday and four today, one of them an LBS fix at -999,-999 with no
        // address. The summary counts three for today (two GPS, one LBS) and draws three markers,
        // so that fix is neither counted nor drawn.
        fix(today - DAY + 3600000, 1, 31.2300, 121.4700, "昨天的位置");
        fix(today + 60000, 1, 31.2301, 121.4701, "第一处");
        fix(today + 120000, 2, 31.2302, 121.4702, "第二处");
        fix(today + 150000, 2, -999, -999, "");
        fix(today + 180000, 1, 31.2303, 121.4703, "第三处");
        Activity map = openMap();

        assertEquals(BaiduMapActivity.class, map.getClass());
        // The map opens on the latest fix: its time is shown, the third marker sits at its
        // latitude, and the address line reads 第三处.
        assertTrue(texts(map).contains(Util.formatDate(map, today + 180000)));
        assertEquals("共3个位置，GPS 2个，基站 1个", text(map, R.id.pos_type_info));
        assertEquals(3, markers(map).size());
        assertEquals(31.2303, markers(map).get(2).getPosition().latitude, 1e-9);
        assertEquals("地址：第三处", text(map, R.id.sport_location_item_address));
        assertTrue(texts(map).contains("GPS"));

        // prev_img steps back one fix at a time. Once at the first fix, a further tap shows a
        // toast and stays on that fix.
        map.findViewById(R.id.prev_img).performClick();
        assertEquals("地址：第二处", text(map, R.id.sport_location_item_address));
        assertTrue(texts(map).contains("LBS"));
        map.findViewById(R.id.prev_img).performClick();
        map.findViewById(R.id.prev_img).performClick();
        assertEquals("已经是第一个位置了", ShadowToast.getTextOfLatestToast());
        assertEquals("地址：第一处", text(map, R.id.sport_location_item_address));

        // Toggling chart_mode_chk leaves two of the three markers.
        map.findViewById(R.id.chart_mode_chk).performClick();
        assertEquals(2, markers(map).size());

        // The day menu switches to yesterday, which holds one GPS fix.
        map.findViewById(R.id.custom_actionbar_menu_2).performClick();
        clickItem("昨天");
        host.run(200);
        assertTrue(texts(map).contains(Util.formatDate(map, today - DAY)));
        assertEquals("共1个位置，GPS 1个，基站 0个", text(map, R.id.pos_type_info));
        assertEquals(1, markers(map).size());
        assertEquals("地址：昨天的位置", text(map, R.id.sport_location_item_address));

        // The action-bar menu item opens OfflineMapActivity.
        menu(map, R.id.action_offlinemap);
        assertEquals(OfflineMapActivity.class, host.current().getClass());
    }

    @Test
    public void locateNowAsksTheWatchAndDrawsTheFixItSends() {
        Activity map = openMap();
        // No fixes are stored yet, so the map starts with no markers.
        assertEquals(0, markers(map).size());

        // Tapping the watch icon sends the locate request while the watch is online.
        map.findViewById(R.id.watch_img).performClick();
        host.run(1000);
        assertEquals("定位请求已发送", ShadowToast.getTextOfLatestToast());

        // the watch locates itself: the server keeps the fix and pushes "GPS data" (subcmd 7)
        fix(System.currentTimeMillis(), 1, 31.2310, 121.4710, "人民广场");
        host.servers.push.push(did, 7, "实时定位", "手表已定位", null);
        // 5000 ms lets the app react to the push and fetch the new fix, which is then drawn and
        // described.
        host.run(5000);
        assertEquals(1, markers(map).size());
        assertEquals("地址：人民广场", text(map, R.id.sport_location_item_address));

        // With the watch offline, the same tap shows a toast instead of sending a request.
        host.state.setOnline(did, false);
        map.findViewById(R.id.watch_img).performClick();
        host.run(1000);
        assertEquals("手表不在线", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fenceUploadsTheChosenCentreInGpsCoordinates() {
        // the map works in GCJ-02: this point is WGS-84 (31.2300, 121.4700) as the map shows it
        fix(today + 60000, 1, 31.228067, 121.474535, "外滩");
        Activity fence = openFence();
        assertEquals(FenseActivity.class, fence.getClass());

        // Saving before any centre is picked is refused with a toast.
        fence.findViewById(R.id.geofence_ok).performClick();
        assertEquals("请先在地图上点选围栏中心", ShadowToast.getTextOfLatestToast());

        // The expected centre below matches the stored fix, so the long press at the map's middle
        // picks that point.
        longPressMapCentre(fence);
        fence.findViewById(R.id.geofence_check_enable).performClick();
        ((SeekBar) fence.findViewById(R.id.geofence_sb_randius)).setProgress(500);
        // The radius is the seek bar's progress, 500.
        fence.findViewById(R.id.geofence_ok).performClick();
        host.run(1500);

        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // On success the fence panel is hidden, and one row for fence 1 is stored with its centre
        // converted back to within 5e-5 of the WGS-84 point.
        assertEquals(View.INVISIBLE, fence.findViewById(R.id.geofence_layout).getVisibility());
        List<JSONObject> fences = host.state.rows("fence", "did", did);
        assertEquals(1, fences.size());
        JSONObject sent = fences.get(0);
        assertEquals(1, sent.getIntValue("fenceid"));
        assertEquals(500, sent.getIntValue("radius"));
        assertEquals(0, sent.getIntValue("status"));
        assertEquals(31.2300, sent.getDoubleValue("lat"), 5e-5);
        assertEquals(121.4700, sent.getDoubleValue("lng"), 5e-5);

        fence.findViewById(R.id.chart_mode_chk).performClick();
        assertEquals("the fix and the fence centre", 2, markers(fence).size());
    }

    @Test
    public void fenceCentreMarkerIsTappedOnADayWithoutFixes() {
        // With no fixes that day, the long-pressed centre is the only marker.
        Activity fence = openFence();
        longPressMapCentre(fence);
        assertEquals(1, markers(fence).size());

        // Tapping that marker leaves the fence screen current.
        tapMapCentre(fence);
        assertEquals(fence, host.current());
    }

    @Test
    public void fenceNeedsTimedLocating() {
        // With the watch setting loi at 0, saving a fence is refused with a toast and no fence row
        // is stored.
        host.state.settings(did).put("loi", 0);
        fix(today + 60000, 1, 31.2301, 121.4701, "第一处");
        Activity fence = openFence();

        longPressMapCentre(fence);
        fence.findViewById(R.id.geofence_ok).performClick();
        host.run(1000);

        assertEquals("请先开启定时定位", ShadowToast.getTextOfLatestToast());
        assertTrue(host.state.rows("fence", "did", did).isEmpty());
    }

    @Test
    public void fixListDeletesLbsFixesAndGoesBackToTheMap() {
        fix(today + 60000, 1, 31.2301, 121.4701, "第一处");
        fix(today + 120000, 2, 31.2302, 121.4702, "第二处");
        Activity map = openMap();

        // The list opens from the map's menu and shows both fixes' addresses.
        menu(map, R.id.action_list);
        Activity list = host.current();
        assertEquals(LocationListActivity.class, list.getClass());
        assertTrue(texts(list).containsAll(Arrays.asList("第一处", "第二处")));

        // Delete, then the LBS option, then OK removes the LBS fix only.
        host.click("删除");
        clickItem("删除基站定位数据");
        host.click("OK").run(500);
        List<String> shown = texts(list);
        assertTrue(shown.contains("第一处"));
        assertTrue(!shown.contains("第二处"));

        // Back from the list starts a new map activity instead of returning to the old one, and
        // its summary counts only the GPS fix left.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(500);
        Activity back = host.current();
        assertEquals(BaiduMapActivity.class, back.getClass());
        assertTrue(back != map);
        assertEquals("共1个位置，GPS 1个，基站 0个", text(back, R.id.pos_type_info));
    }

    @Test
    public void placePickerReturnsTheLocatedAddressToTheWearerForm() {
        // Clears the registered places first, so only the two places below answer lookups.
        GeoCoder.clearPlaces();
        LatLng here = new LatLng(31.2352, 121.4820);
        GeoCoder.registerPlace(here, "上海市", "黄浦区", "南京东路", "100号");
        GeoCoder.registerPlace(new LatLng(31.2330, 121.4790), "上海市", "黄浦区", "福州路", "8号");
        Activity form = openDeviceManager();
        form.findViewById(R.id.wearer_img_layout).performClick();
        host.run(500);
        form = host.current();
        assertEquals(InputWearerInfoActivity.class, form.getClass());

        form.findViewById(R.id.address_pca).performClick();
        host.run(300);
        Activity place = host.current();
        assertEquals(BaiduMapPlace.class, place.getClass());
        // The located point equals the first registered place, so it heads the list and the nearby
        // second place follows, each shown as two texts.
        LocationClient.setNextLocation(new BDLocation(here.latitude, here.longitude, 20));
        host.run(500);
        List<String> rows = texts(place.findViewById(R.id.address_listview));
        assertEquals(Arrays.asList("上海市  黄浦区  南京东路100号", "上海市黄浦区南京东路100号",
                "福州路8号", "上海市黄浦区福州路8号"), rows);

        // Confirming finishes the picker. Its result is then handed to the form, which sets
        // address_pca's text and a "lat;lng" tag.
        host.click("确定");
        assertTrue(place.isFinishing());
        ShadowActivity result = shadowOf(place);
        shadowOf(form).receiveResult(place.getIntent(), result.getResultCode(), result.getResultIntent());
        assertEquals("上海市黄浦区南京东路100号", text(form, R.id.address_pca));
        assertEquals(here.latitude + ";" + here.longitude, form.findViewById(R.id.address_pca).getTag());
    }

    @Test
    public void fenceReopensWhereItWasSetAndResavesTheSamePoint() {
        // Save, reopen and save again must give the same centre: the reopened fields match within
        // 2e-5 and the resent coordinates within 1e-9, so the coordinate conversion does not
        // drift.
        fix(today + 60000, 1, 31.228067, 121.474535, "外滩");
        Activity fence = openFence();
        longPressMapCentre(fence);
        double lat = Double.parseDouble(text(fence, R.id.geofence_edit_lat));
        double lng = Double.parseDouble(text(fence, R.id.geofence_edit_long));
        fence.findViewById(R.id.geofence_ok).performClick();
        host.run(1500);
        JSONObject sent = host.state.rows("fence", "did", did).get(0);

        Activity again = openFence();
        assertEquals(lat, Double.parseDouble(text(again, R.id.geofence_edit_lat)), 2e-5);
        assertEquals(lng, Double.parseDouble(text(again, R.id.geofence_edit_long)), 2e-5);
        again.findViewById(R.id.geofence_ok).performClick();
        host.run(1500);
        JSONObject resent = host.state.rows("fence", "did", did).get(0);
        assertEquals(sent.getDoubleValue("lat"), resent.getDoubleValue("lat"), 1e-9);
        assertEquals(sent.getDoubleValue("lng"), resent.getDoubleValue("lng"), 1e-9);
    }

    @Test
    public void timedLocatingOnTheMapOpensTheWatchSettingsWithNoPositions() {
        // With no positions stored, the timed-locating prompt on the map leads to
        // DeviceSettingsActivity.
        openMap();
        host.click("定时定位").run(500);
        assertEquals(DeviceSettingsActivity.class, host.current().getClass());
    }

    @Test
    public void fixListViewFiltersGpsFixes() {
        fix(today + 60000, 1, 31.2301, 121.4701, "第一处");
        fix(today + 120000, 2, 31.2302, 121.4702, "第二处");
        menu(openMap(), R.id.action_list);
        Activity list = host.current();

        // View, then GPS only, then OK hides the LBS fix; choosing all positions brings both back.
        host.click("查看");
        clickItem("仅GPS位置");
        host.click("OK").run(300);
        assertTrue(texts(list).contains("第一处"));
        assertTrue(!texts(list).contains("第二处"));

        host.click("查看");
        clickItem("全部位置");
        host.click("OK").run(300);
        assertTrue(texts(list).containsAll(Arrays.asList("第一处", "第二处")));
    }

    // ---- helpers

    /** A later start of the app (it routes to the home screen and syncs the watch's data). */
    private Activity home() {
        // 4000 ms gives the start-up routing and sync time to finish before the screen is used.
        host.launch(WelcomeActivity.class);
        host.run(4000);
        return host.current();
    }

    /** Home → the position tile. */
    private Activity openMap() {
        home().findViewById(R.id.home_pos_layout).performClick();
        host.run(500);
        return host.current();
    }

    /** Home → Mine → device management. */
    private Activity openDeviceManager() {
        home().findViewById(R.id.home_health_mine).performClick();
        host.run(300);
        host.current().findViewById(R.id.device_manager_rl).performClick();
        host.run(1000);
        return host.current();
    }

    /** Device management → the watch's settings → position settings → fence 1. */
    private Activity openFence() {
        openDeviceManager().findViewById(R.id.device_set).performClick();
        host.run(500);
        // 定位设置 is an item in the list that the settings button shows.
        clickItem("定位设置");
        host.run(1000);
        host.current().findViewById(R.id.pos_fence_layout_1).performClick();
        host.run(500);
        return host.current();
    }

    /** Taps the list row showing the text: in the dialog now showing, else on the current screen. */
    private void clickItem(String text) {
        // Runs briefly first, so a dialog opened by the last click is showing before it is
        // searched.
        host.run(100);
        android.app.Dialog d = AppHost.dialog();
        // Without a dialog, the current screen's window is searched instead.
        View row = AppHost.withText((d != null ? d.getWindow() : host.current().getWindow()).getDecorView(), text);
        // Climbs to the adapter view's own child, which performItemClick needs together with its
        // position.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Opens the map's action-bar menu and picks the item. */
    private void menu(Activity map, int item) {
        map.findViewById(R.id.custom_actionbar_img_menu).performClick();
        // The popup is Robolectric's latest one, and its item listener is called directly with the
        // menu item.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        host.run(500);
    }

    private void longPressMapCentre(Activity a) {
        MapView view = a.findViewById(R.id.bmapsView);
        // Long press at the centre: down, 800 ms of host time held, then up at the same point with
        // the original down time.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        host.run(800);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }

    /** Taps the map just above its centre, on a marker standing there. */
    private void tapMapCentre(Activity a) {
        MapView view = a.findViewById(R.id.bmapsView);
        // Four pixels above the centre, as a quick 50 ms tap.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f - 4;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(600);
    }

    /** A fix the watch sent (loctype 1 GPS, 2 LBS), as the server keeps it for the location sync. */
    private void fix(long time, int type, double lat, double lng, String address) {
        // Keys are written as the server rows spell them. The time is stored in seconds, and
        // satellites is 6 for GPS and 0 for other types.
        JSONObject row = new JSONObject();
        row.put("loctype", type);
        row.put("coordtype", 0);
        row.put("direct", 0);
        row.put("speed", 0);
        row.put("satellites", type == 1 ? 6 : 0);
        row.put("warning", 0);
        row.put("location", address);
        row.put("laltitude", lat);
        row.put("longitude", lng);
        row.put("loctiondate", time / 1000);
        host.state.addData(did, 5, row);
    }

    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        return AppHost.texts(v);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The markers the map holds now. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(Activity a) {
        // BaiduMap keeps its overlays in a private field, which is read here by reflection. Only
        // Marker entries are returned, and a reflection failure fails the test.
        try {
            BaiduMap map = ((MapView) a.findViewById(R.id.bmapsView)).getMap();
            Field f = BaiduMap.class.getDeclaredField("overlays");
            f.setAccessible(true);
            List<Marker> out = new ArrayList<>();
            for (Object o : (List<Object>) f.get(map)) {
                if (o instanceof Marker) {
                    out.add((Marker) o);
                }
            }
            return out;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
