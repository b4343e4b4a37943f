/*
 * Drives the envoy screens end to end under Robolectric. Each test seeds rows into host.state,
 * logs in with one bound watch through startAt, and opens the envoy tab from the home screen. It
 * then clicks labels, taps list rows or map points, and asserts on the current activity class, the
 * visible texts, toasts and the rows left in host.state. startAt runs first in every test because
 * order and the record rows read the wearer field it sets. tapMarker turns a latitude and
 * longitude into a screen point from the map's current zoom and target, and tapRow climbs from a
 * shown text to its list row so the item click goes through the adapter view as a finger's would.
 */
package com.teldatix.guardiancloud.envoy;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.EnvoyListActivity;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.InputWearerInfoActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.wallet.OrderPayAvitivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "special envoy" jobs: the envoy tab, finding and buying an envoy, my envoys and orders, service records. */
@RunWith(RobolectricTestRunner.class)
public class EnvoyJobsTest {
    /**
     * The wearer's position in most tests; envoys are placed on it or 0.0005 degrees away, so
     * their markers either coincide or sit a short distance apart on the map.
     */
    private static final double LAT = 31.2304, LNG = 121.4737;
    /**
     * JUnit makes a new instance for each test method, so every test gets its own host and no
     * seeded rows carry over.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by startAt; order copies its did and imei into each order row, and the record tests key
     * their rows on its did.
     */
    private MemberBean wearer;

    // ---- finding an envoy

    @Test
    public void anEnvoyFoundOnTheMapIsBoughtFromHisProfile() {
        startAt(LAT, LNG);
        // Placed 0.0005 degrees north of the wearer; the tapMarker call below aims at the same
        // offset.
        envoy(501, "王阿姨", LAT + 0.0005, LNG);
        // The envoyid 501 ties this service to the envoy above; goods_price 30.00 with
        // goods_company 次 is what yields the 30.00元/次 line asserted on the profile.
        host.state.add("goods", row("envoyid", 501, "goods_sn", "G1", "goods_name", "上门看护", "goods_desc_type", "0",
                "goods_desc", "", "goods_pic", "", "market_price", "40.00", "goods_price", "30.00", "provider_name", "",
                "provider_type", "0", "goods_company", "次", "goods_company_n", "1", "goods_company_per", "1", "cat_id", "1"));
        openEnvoyTab().tap(R.id.envoy_call_rl).run(1500);

        tapMarker(LAT + 0.0005, LNG);
        host.click("查看").run(1500);

        assertEquals(BuyEnvoyActivity.class, host.current().getClass());
        List<String> profile = screen();
        // 45岁 and 已服务12人 come from the age 45 and num 12 that envoy() writes into every envoy row.
        assertTrue(profile.toString(), profile.containsAll(Arrays.asList("王阿姨", "45岁", "已服务12人", "上门看护", "30.00元/次")));
        host.click("购买").run(800);
        assertEquals(OrderPayAvitivty.class, host.current().getClass());
        assertTrue(screen().contains("上门看护"));
    }

    @Test
    public void theEnvoyMapKeepsTheWearersPlace() {
        startAt(LAT, LNG);
        openEnvoyTab().tap(R.id.envoy_call_rl).run(1500);
        assertEquals(EnvoyManagerActivity.class, host.current().getClass());
        // Reads the member back from the phone's database: opening the map must leave the wearer's
        // stored coordinates at the values startAt gave the server.
        try (Cursor c = HealthControl.getInstance().getMembersByDid(wearer.getDid())) {
            assertTrue(c.moveToFirst());
            assertEquals(LAT, new MemberBean(c).getLat(), 1e-9);
            assertEquals(LNG, new MemberBean(c).getLng(), 1e-9);
        }
    }

    @Test
    public void theEnvoyMapRefusedForALoginElsewhereEndsTheSession() {
        startAt(LAT, LNG);
        openEnvoyTab();
        // The server-side token now differs from the one this phone holds, so the next request is
        // refused as a login elsewhere.
        host.state.account("13800000000").token = "elsewhere";
        tap(R.id.envoy_call_rl).run(1500);
        assertTrue(ShadowToast.showedToast("账号已在其他设备登录"));
        // The session counts as ended only once the stored use_token preference is gone.
        assertEquals(null, Util.getPrefKeyValue("use_token", null));
    }

    @Test
    public void envoysAtOnePlaceAreListedAndOneOpens() {
        startAt(LAT, LNG);
        // Two envoys on one point share a marker, so 查看 leads to a list of both rather than
        // straight to a profile.
        envoy(601, "李阿姨", LAT, LNG + 0.0005);
        envoy(602, "赵阿姨", LAT, LNG + 0.0005);
        openEnvoyTab().tap(R.id.envoy_call_rl).run(1500);

        tapMarker(LAT, LNG + 0.0005);
        host.click("查看").run(800);

        assertEquals(EnvoyListActivity.class, host.current().getClass());
        tapRow("赵阿姨");
        host.run(1500);
        assertEquals(BuyEnvoyActivity.class, host.current().getClass());
        assertTrue(screen().contains("赵阿姨"));
    }

    @Test
    public void aWearerWithoutAddressIsSentToCompleteIt() {
        // A wearer at 0, 0 is how these tests seed one with no address; opening the map then
        // raises the dialog checked below.
        startAt(0, 0);
        openEnvoyTab().tap(R.id.envoy_call_rl).run(1500);

        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("请先完善奶奶的地址信息"));
        host.click("去完善").run(800);
        assertEquals(InputWearerInfoActivity.class, host.current().getClass());
    }

    @Test
    public void anEnvoyOnTheMapOfAWearerWithoutAddressShowsWhenTapped() {
        startAt(0, 0);
        envoy(511, "陈阿姨", LAT, LNG);
        openEnvoyTab().tap(R.id.envoy_call_rl).run(1500);
        // Dismissing the dialog with cancel keeps the user on the map instead of the wearer form.
        host.click(host.current().getString(android.R.string.cancel)).run(300);

        // the user moves the map to the envoy's neighbourhood
        MapView map = AppHost.find(host.current().getWindow().getDecorView(), MapView.class);
        // tapMarker works from the map's current target, so after this move the envoy's marker
        // lies at the centre of the view.
        map.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(LAT, LNG)));
        host.run(2500);
        tapMarker(LAT, LNG);
        assertTrue(screen().toString(), screen().contains("陈阿姨"));
    }

    // ---- my envoys and orders

    @Test
    public void myEnvoyOpensWithItsComments() {
        int uid = startAt(LAT, LNG);
        envoy(701, "孙阿姨", LAT, LNG);
        // Status 1 with iscomment 0: an ongoing order, which is what puts this envoy under my
        // envoys.
        order(uid, "O1", 701, 1, 0);
        host.state.add("envoycomment", row("envoyuid", 701, "type", 1, "username", "13912345678", "content", "很细心",
                "score", 100, "commentid", 1));
        openEnvoyTab().tap(R.id.my_envoy_rl);
        host.run(1500);

        assertEquals(MyEnvoyActivity.class, host.current().getClass());
        tapRow("孙阿姨");
        host.run(1500);
        assertEquals(BuyEnvoyActivity.class, host.current().getClass());
        host.click("评价");
        host.run(1500);
        // The commenter's account 13912345678 is shown as 139****5678, the middle four digits
        // hidden.
        assertTrue(screen().toString(), screen().containsAll(Arrays.asList("用户139****5678", "很细心")));
    }

    @Test
    public void ordersAreListedByStatusAndAPendingOneIsCancelled() {
        int uid = startAt(LAT, LNG);
        envoy(801, "周阿姨", LAT, LNG);
        // Status 1 shows in the list's default tab and status 0 only under 待接单, as the two
        // order-number assertions below check.
        order(uid, "O-RUN", 801, 1, 0);
        order(uid, "O-NEW", 801, 0, 0);
        orderList(null);

        assertEquals(Arrays.asList("订单号：O-RUN"), ordersShown());
        // order() sets enddate 30 days ahead, which brings no expiry note; the 10-day order in the
        // renewal test does.
        assertFalse(screen().toString(), screen().toString().contains("天后到期"));
        // Kept so the spinner state of the list that started the pull-down can be checked after
        // the tab switch.
        PullToRefreshListView list;
        synchronized (host.state) { // the stand-in answers the load only after the switch
            list = loading();
            host.click("待接单");
        }
        host.run(1500);
        assertEquals(Arrays.asList("订单号：O-NEW"), ordersShown());
        // The pending pull-down must not leave the list stuck refreshing once the other tab's
        // reply is handled.
        assertFalse(list.isRefreshing());

        host.click("查看").run(1500);
        assertEquals(EarlyOrderDetails.class, host.current().getClass());
        host.click("取消订单").run(300);
        host.click(host.current().getString(android.R.string.ok)).run(1500);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", ((TextView) host.current().findViewById(R.id.order_status)).getText().toString());
        // Status 4 is what the server row holds after a cancel, matching the 已取消 label.
        assertEquals(4, host.state.rows("envoyorder", "orderid", "O-NEW").get(0).getIntValue("status"));
        leaveAndReturn();
        // After onRestart and onResume reload the order, the handle bar stays hidden, so a
        // cancelled order cannot be cancelled again.
        assertEquals(View.GONE, host.current().findViewById(R.id.order_handle_ll).getVisibility());
    }

    @Test
    public void aRowTappedWhileAPageLoadsLeavesTheListReady() {
        int uid = startAt(LAT, LNG);
        envoy(831, "何阿姨", LAT, LNG);
        order(uid, "O-ROW", 831, 1, 0);
        orderList(null);
        PullToRefreshListView list;
        synchronized (host.state) { // the stand-in answers the load only after the tap
            list = loading();
            tapRow("订单号：O-ROW");
        }
        host.run(500);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aFinishedServiceStaysFinishedWhenItsScreenComesBack() {
        int uid = startAt(LAT, LNG);
        envoy(841, "许阿姨", LAT, LNG);
        // order() returns the stored row, so put changes it in place before the list loads it.
        order(uid, "O-DER", 841, 1, 0).put("ordertype", 12);
        orderList(null);
        host.click("查看").run(1500);
        host.click("确认完成").run(300);
        host.click(host.current().getString(android.R.string.ok)).run(1500);
        // Confirming completion moves the server row to status 3, the status the rating test seeds
        // for 已完成 orders.
        assertEquals(3, host.state.rows("envoyorder", "orderid", "O-DER").get(0).getIntValue("status"));
        leaveAndReturn();
        // The reloaded screen must show the rate action, not the confirm one, for a finished
        // order.
        assertEquals("评价", ((TextView) host.current().findViewById(R.id.take_order)).getText().toString());
    }

    @Test
    public void aCancelTheServerRefusesLeavesTheOrder() {
        int uid = startAt(LAT, LNG);
        envoy(811, "钱阿姨", LAT, LNG);
        JSONObject taken = order(uid, "O-TAKEN", 811, 0, 0);
        orderList("待接单");
        host.click("查看").run(1500);
        // Changing the server row after the detail screen loaded makes the later cancel fail on
        // the server side.
        taken.put("status", 4); // cancelled meanwhile, from elsewhere

        host.click("取消订单").run(300);
        host.click(host.current().getString(android.R.string.ok)).run(1500);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        // On a refused cancel the handle bar stays visible, so the user can still act on the
        // order.
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.order_handle_ll).getVisibility());
    }

    @Test
    public void anOrderOpenedAfterALoginElsewhereEndsTheSession() {
        int uid = startAt(LAT, LNG);
        envoy(821, "冯阿姨", LAT, LNG);
        order(uid, "O-LATE", 821, 0, 0);
        orderList("待接单");
        host.state.account("13800000000").token = "elsewhere";
        host.click("查看").run(1500);
        assertTrue(ShadowToast.showedToast("账号已在其他设备登录"));
        assertEquals(null, Util.getPrefKeyValue("use_token", null));
    }

    @Test
    public void aRunningBasicServiceIsRenewedFromTheOrderList() {
        int uid = startAt(LAT, LNG);
        envoy(851, "郑阿姨", LAT, LNG);
        // 10 × 86400 + 3600 = 867600 seconds; the extra hour keeps the whole-day count at 10 even
        // as a few seconds pass before the list renders.
        order(uid, "O-BASE", 851, 1, 0).put("enddate", now() + 10 * 86400 + 3600);
        orderList(null);

        assertTrue(screen().toString(), screen().contains("服务将在 10 天后到期，请及时续费"));
        host.click("续订").run(1500);
        assertEquals(BuyEnvoyActivity.class, host.current().getClass());
        assertTrue(screen().contains("郑阿姨"));
    }

    @Test
    public void aRenewalAnsweredAfterTheOrderListClosedOpensNothing() {
        int uid = startAt(LAT, LNG);
        envoy(852, "郑阿姨", LAT, LNG);
        order(uid, "O-BASE", 852, 1, 0);
        orderList(null);
        // No run after the click, so the renewal reply is still pending when the list closes.
        host.click("续订");
        // the user leaves the list before the reply is handled
        ActivityController<?> orders = host.activities.get(host.activities.size() - 1);
        // finish and then pause, stop, destroy take the list fully down before the reply is
        // handled by run.
        orders.get().finish();
        orders.pause().stop().destroy();
        host.run(1500);
        // Only the envoy tab beneath remains; the late reply must not open a profile.
        assertEquals(HealthMonitorActivity.class, host.current().getClass());
    }

    @Test
    public void aCompletedOrderIsRated() {
        int uid = startAt(LAT, LNG);
        envoy(901, "吴阿姨", LAT, LNG);
        order(uid, "O-DONE", 901, 3, 0);
        orderList("已完成");
        host.click("查看").run(1500);

        host.click("评价").run(300);
        View dialog = AppHost.dialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.content_edit)).setText("准时");
        host.click(host.current().getString(android.R.string.ok)).run(1500);

        JSONObject o = host.state.rows("envoyorder", "orderid", "O-DONE").get(0);
        // A 4-star rating is stored as 80, twenty points per star (5 stars give 100 in the alarm
        // test).
        assertEquals(80, o.getIntValue("score"));
        assertEquals(1, o.getIntValue("iscomment"));
        assertEquals("准时", host.state.rows("envoycomment", "orderid", "O-DONE").get(0).getString("content"));
    }

    // ---- service records

    @Test
    public void anAlarmHandlingIsRatedAndTheBadgeClears() {
        startAt(LAT, LNG);
        host.state.add("alarmcomment", row("id", 31, "envoyuid", 801, "did", wearer.getDid(), "type", 1,
                "content", "已上门查看", "way", 1, "warningdate", now() - 600, "intervenedate", now() - 300, "url", "",
                "score", 0, "isscore", 0));
        // The preference holds milliseconds, while row dates are seconds; the alarm handled 5
        // minutes ago is later than this mark a day back, so the badge shows.
        Util.setPrefKeyValue("alarm_handle_time", (now() - 86400) * 1000L);
        // openEnvoyTab returns the test itself, so .host reaches the field and the tab activity is
        // kept for the badge check after going back.
        Activity tab = openEnvoyTab().host.current();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tip_envoy_service).getVisibility());
        tap(R.id.envoy_service_rl);
        host.run(1500);

        assertTrue(screen().toString(), screen().containsAll(Arrays.asList("已上门查看", "奶奶")));
        tap(R.id.comment_iv).run(300);
        View dialog = AppHost.dialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(5);
        host.click(host.current().getString(android.R.string.ok)).run(1500);

        assertEquals(100, host.state.rows("alarmcomment", "id", 31).get(0).getIntValue("score"));
        assertEquals("1;1;1;", host.state.rows("envoycomment", "objectid", 31).get(0).getString("markdesc"));
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.small_ratingbar).getVisibility());
        host.back();
        // Returning to the tab after rating must hide the badge.
        assertEquals(View.GONE, tab.findViewById(R.id.tip_envoy_service).getVisibility());
    }

    @Test
    public void aJournalIsLikedReadAndAnswered() {
        startAt(LAT, LNG);
        host.state.add("journal", row("journalid", 41, "did", wearer.getDid(), "uid", 801, "name", "周阿姨",
                "content", "今天陪奶奶散步", "url", "", "viewnum", 3, "fabulous", 0, "isfabulous", 0));
        host.state.add("journalcomment", row("journalid", 41, "commentid", 1, "name", "周阿姨", "head", "",
                "content", "血压正常", "url", ""));
        openEnvoyTab().tap(R.id.envoy_service_rl);
        host.run(1500);
        host.click("服务日志");
        host.run(1500);

        assertTrue(screen().toString(), screen().contains("今天陪奶奶散步"));
        tap(R.id.liked_iv).run(1500);
        // Liking raises the server's fabulous count from 0 to 1.
        assertEquals(1, host.state.rows("journal", "journalid", 41).get(0).getIntValue("fabulous"));

        tapRow("今天陪奶奶散步");
        host.run(300);
        assertEquals(JournalDetailsActivity.class, host.current().getClass());
        host.run(1500);
        assertTrue(screen().toString(), screen().contains("血压正常"));
        host.click("回复").run(800);
        assertEquals(JournalEditActivity.class, host.current().getClass());
        ((EditText) host.current().findViewById(R.id.comment_edit)).setText("谢谢");
        host.click("提交").run(1500);

        assertTrue(host.current() instanceof JournalDetailsActivity);
        List<JSONObject> replies = host.state.rows("journalcomment", "journalid", 41);
        // The new reply is the last row for the journal, after the seeded 血压正常 one.
        assertEquals("谢谢", replies.get(replies.size() - 1).getString("content"));
    }

    @Test
    public void aReplyToAJournalOfAWatchNotOnThisPhoneFailsAndSendsNothing() {
        int uid = startAt(LAT, LNG);
        // a second watch of the account that this phone has not stored yet
        int other = host.state.addWatch("860000000000003", 0);
        host.state.bind(uid, other, true);
        host.state.add("journal", row("journalid", 42, "did", other, "uid", 801, "name", "周阿姨",
                "content", "今天陪爷爷散步", "url", "", "viewnum", 3, "fabulous", 0, "isfabulous", 0));
        openEnvoyTab().tap(R.id.envoy_service_rl);
        host.run(1500);
        host.click("服务日志");
        host.run(1500);
        tapRow("今天陪爷爷散步");
        host.run(1500);
        host.click("回复").run(800);
        ((EditText) host.current().findViewById(R.id.comment_edit)).setText("谢谢");
        host.click("提交").run(1500);

        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertEquals(JournalEditActivity.class, host.current().getClass());
        // A failed reply writes no comment row for the journal.
        assertTrue(host.state.rows("journalcomment", "journalid", 42).isEmpty());
    }

    // ---- helpers

    /** Envoy tab → my envoy → 订单列表, then the tab of that name if one is given. */
    private void orderList(String tab) {
        // Each call starts from the home screen anew through openEnvoyTab.
        openEnvoyTab().tap(R.id.my_envoy_rl);
        host.run(1500);
        host.click("订单列表");
        host.run(1000);
        if (tab != null) {
            host.click(tab);
            host.run(1500);
        }
    }

    /** Starts a pull-down load of the order list: its request is sent, its reply not yet handled. */
    private PullToRefreshListView loading() {
        PullToRefreshListView list = AppHost.find(host.current().getWindow().getDecorView(), PullToRefreshListView.class);
        // Starts the pull-down refresh; the boolean only chooses whether the list scrolls to show
        // its header.
        list.setRefreshing(false);
        // Running the queued main-thread work fires the refresh listener, so the load's request is
        // on its way before this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** The user leaves the screen on top (home key) and comes back to it. */
    private void leaveAndReturn() {
        // pause, stop, restart, resume is the lifecycle of leaving by the home key and coming
        // back, so whatever the screen reloads in onRestart or onResume is what the callers check.
        host.activities.get(host.activities.size() - 1).pause().stop().restart().resume();
        host.run(1500);
    }

    /** A logged-in account with one bound watch whose wearer lives at the point. */
    private int startAt(double lat, double lng) {
        int uid = host.loggedIn("13800000000");
        wearer = host.boundWatch(uid, "860000000000002", "奶奶");
        // Coordinates go into the server's member row; the app picks them up when it syncs the
        // member.
        host.state.member(wearer.getDid()).put("lat", lat);
        host.state.member(wearer.getDid()).put("lng", lng);
        return uid;
    }

    /** The home screen the start leads to, then its envoy tile: the envoy tab. */
    private EnvoyJobsTest openEnvoyTab() {
        // Every call launches a fresh home screen on top of whatever the test opened before.
        host.launch(HomeActivity.class);
        host.run(1500);
        tap(R.id.home_special_envoy).run(800);
        // Fails the test early if the envoy tile did not open the envoy tab.
        assertEquals(HealthMonitorActivity.class, host.current().getClass());
        return this;
    }

    /** Taps the view with this id on the current screen. */
    private AppHost tap(int id) {
        View v = host.current().findViewById(id);
        // A missing id fails here with an assertion instead of a NullPointerException on the
        // click.
        assertNotNull(v);
        v.performClick();
        return host;
    }

    private void envoy(int id, String name, double lat, double lng) {
        // Account and phone are "1390000" plus the id, so envoy 501 gets 13900000501 and envoyid
        // E501; age 45, num 12 and score 80 are the same for every envoy.
        host.state.add("envoy", row("id", id, "envoyid", "E" + id, "account", "1390000" + id, "fullname", name,
                "sex", 1, "age", 45, "phone", "1390000" + id, "fulladdress", "静安区", "lat", lat, "lng", lng,
                "score", 80, "num", 12));
    }

    private JSONObject order(int uid, String orderid, int envoyuid, int status, int iscomment) {
        // startdate is one day back and enddate 30 days ahead; the row is returned so callers can
        // change fields after it is stored.
        long now = now();
        return host.state.add("envoyorder", row("orderid", orderid, "uid", uid, "did", wearer.getDid(), "imei", wearer.getImei(),
                "envoyuid", envoyuid, "status", status, "iscomment", iscomment, "startdate", now - 86400,
                "enddate", now + 30 * 86400, "price", 300, "subject", "基础服务", "ordertype", 0));
    }

    private static long now() {
        // Seconds since the epoch, the unit of the date fields in the seeded rows.
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject row(Object... kv) {
        // The true argument asks fastjson for an ordered map, so fields keep the order they are
        // given in.
        JSONObject o = new JSONObject(true);
        // Reads key, value pairs; an odd-length array throws at kv[i + 1], and a key that is not a
        // String fails the cast.
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private List<String> ordersShown() {
        List<String> out = new java.util.ArrayList<>();
        for (String t : screen()) {
            // Only the order-number lines are kept, in screen order, so the assertions compare the
            // listed orders alone.
            if (t.startsWith("订单号：")) {
                out.add(t);
            }
        }
        return out;
    }

    private List<String> screen() {
        return AppHost.texts(host.current().getWindow().getDecorView());
    }

    /** Taps the list row that shows the text, as a finger on it would. */
    private void tapRow(String text) {
        View v = AppHost.withText(host.current().getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text, v);
        // Climbs from the text view to the child the AdapterView holds directly; the text must sit
        // inside a list row or the climb ends in a cast failure at the root.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        // getPositionForView maps the row view to its adapter position, which can differ from the
        // child index when the list has scrolled or carries headers.
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
    }

    /** Taps the map where the point is drawn (the map shows north up, centred on its target). */
    private void tapMarker(double lat, double lng) {
        MapView map = AppHost.find(host.current().getWindow().getDecorView(), MapView.class);
        MapStatus s = map.getMap().getMapStatus();
        // Pixels per degree at this zoom: a 256-pixel world doubles per zoom level across 360
        // degrees, so at zoom 18 it is about 186414 and 0.0005 degrees is about 93 pixels; the
        // same scale is used for latitude, which holds near the target.
        double ppd = 256 * Math.pow(2, s.zoom) / 360;
        float x = (float) (map.getWidth() / 2.0 + (lng - s.target.longitude) * ppd);
        // Screen y grows downward, so a point north of the target gets a smaller y; the tap is
        // then moved a further 4 pixels up.
        float y = (float) (map.getHeight() / 2.0 - (lat - s.target.latitude) * ppd) - 4;
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make the map see a tap rather than a
        // drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.run(600);
    }

}
