package com.teldatix.guardiancloud;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Chat with the watch (leave messages over the push link) and the message centre, both reached from "mine". */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private static final String PHONE = "13800000000";
    private final AppHost host = new AppHost();
    private int uid;
    private int did;

    @Test
    public void aTextLeftForTheWatchGoesOverThePushLinkAndIsAcknowledged() {
        chatWatch(true);
        openChat();

        EditText field = (EditText) host.current().findViewById(R.id.et_sendmessage);
        field.setText("晚饭吃了吗");
        // The message is sent by the Enter key alone; the 1.5 s run then gives the push round trip
        // and its acknowledgement time to land.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        host.run(1500);

        List<JSONObject> sent = host.state.rows("leave", "did", did);
        assertEquals(1, sent.size());
        assertEquals("晚饭吃了吗", sent.get(0).getString("content"));
        assertEquals(1, sent.get(0).getIntValue("category"));
        assertEquals("", field.getText().toString());
        assertTrue(screen().contains("晚饭吃了吗"));
        try (Cursor c = HealthControl.getInstance().getChatLeaveMsgs(did)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndexOrThrow("sendState")));
        }
    }

    @Test
    public void aMessageFromTheWatchShowsInTheChat() {
        chatWatch(true);
        openChat();

        host.servers.push.watchMessage(did, 1, "我到公园了", 0);
        host.run(1500);

        assertTrue(screen().toString(), screen().contains("我到公园了"));
    }

    @Test
    public void theChatIsOfferedOnlyToTheWatchesContacts() {
        chatWatch(false);
        openFamilyCircle();

        assertEquals(View.GONE, host.current().findViewById(R.id.tv_leave_message).getVisibility());
    }

    @Test
    public void theMessageCentreListsTheWatchsAlarmsAndNotices() {
        chatWatch(false);
        // The notice is stored before "mine" opens so the message centre can fetch it; createTime
        // is in seconds, hence the division by 1000.
        host.state.add("notice", row("did", did, "id", 7, "type", 1, "body", "", "alertBody", "手表固件已更新",
                "status", 0, "alertTitle", "系统通知", "createTime", System.currentTimeMillis() / 1000));
        openMine();
        // The alarm is pushed while "mine" is showing, before the message centre opens, and the
        // list must still show it afterwards.
        host.servers.push.alarm(did, 5, "SOS报警", "奶奶按下了SOS键");
        tap(R.id.message_center_rl);
        host.run(1500);

        assertEquals(PushMsgListActivity.class, host.current().getClass());
        assertTrue(screen().toString(), screen().containsAll(Arrays.asList("SOS报警", "奶奶按下了SOS键")));
        host.click("通知消息");
        host.run(1500);
        assertTrue(screen().toString(), screen().containsAll(Arrays.asList("系统通知", "手表固件已更新")));
    }

    // ---- helpers

    /**
     * A logged-in account with one bound chat watch (device type 4097), stored as the member list gives it; the
     * account is among the watch's chat contacts (cmd 209) when asked.
     */
    private void chatWatch(boolean contact) {
        uid = host.loggedIn(PHONE);
        did = host.state.addWatch("860000000000003", 4097);
        host.state.bind(uid, did, true);
        host.state.member(did).put("name", "奶奶");
        MemberBean member = JSON.parseObject(host.state.member(did).toJSONString(), MemberBean.class);
        member.setAdmin(1);
        HealthControl.getInstance().addMember(member);
        if (contact) {
            host.state.add("contact", row("did", did, "useraccount", PHONE, "uid", uid, "friendid", uid));
        }
    }

    /** The home screen the start leads to, then "mine". */
    private void openMine() {
        host.launch(HomeActivity.class);
        host.run(1500);
        tap(R.id.home_health_mine).run(800);
        assertEquals(HealthMonitorActivity.class, host.current().getClass());
    }

    private void openFamilyCircle() {
        openMine();
        tap(R.id.family_circle_rl).run(1500);
        assertEquals(FamilyCircleList.class, host.current().getClass());
    }

    private void openChat() {
        openFamilyCircle();
        // Waits up to 20 × 200 ms = 4 s for the push connection, because leave messages travel
        // over it; the loop stops early once connected and does not fail by itself.
        for (int i = 0; i < 20 && !host.servers.push.connected(uid); i++) {
            host.run(200);
        }
        host.click("留言").run(1500);
        assertEquals(ChatToWatchActivity.class, host.current().getClass());
        assertTrue(screen().contains("奶奶"));
    }

    private AppHost tap(int id) {
        View v = host.current().findViewById(id);
        assertNotNull(v);
        v.performClick();
        return host;
    }

    private List<String> screen() {
        return AppHost.texts(host.current().getWindow().getDecorView());
    }

    private static JSONObject row(Object... kv) {
        // The true flag makes the fastjson object keep insertion order; kv holds name, value
        // pairs, so an odd count throws on kv[i + 1].
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }
}
