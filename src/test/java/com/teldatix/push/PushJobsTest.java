/*
 * Drives the app through a push connection against a PushServer test double and checks what the
 * client does with it. Each test except the last first calls login(), which signs in through the
 * real login screen and waits until the server holds a connection for that user. After that, a
 * test either inspects the frames the client sent (found by cmd in push.received) or makes the
 * server push a frame. It then polls host.until for the effect: a notification, a broadcast, a
 * database row or an activity. The last test feeds byte frames straight into CustomDecoder through
 * a Netty EmbeddedChannel, with no app or server.
 */
package com.teldatix.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.activity.LoginActivity;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.sdk.MsgBuilder;
import com.teldatix.stub.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push connection: hello and heartbeats, alarms, settings results and the kick-out the server pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PushJobsTest {
    private final AppHost host = new AppHost();
    /**
     * Set by login(), so each of these three is valid only after login() returns.
     */
    private PushServer push;
    private int uid;
    private int did;

    @Test
    public void loginConnectsWithAHelloAndKeepsTheConnectionWithHeartbeats() {
        login();
        // The client's first cmd 20 frame is its hello, and it carries the user id.
        JSONObject hello = sent(20).get(0);
        assertEquals(uid, hello.getIntValue("user"));

        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm ping = ping(am);
        // The ping alarm is checked by how far ahead it fires: more than 230 s and at most 240 s,
        // which leaves room for the time spent since it was scheduled.
        long in = ping.triggerAtTime - System.currentTimeMillis();
        assertTrue("next ping in " + in + " ms", in > 230000 && in <= 240000);
        shadowOf(am).fireAlarm(ping);
        host.until(() -> sent(21).size() == 1);
        assertEquals(uid, sent(21).get(0).getIntValue("user"));
        // After the alarm fires, a ping alarm must still be scheduled, so heartbeats keep going.
        assertNotNull(ping(am));

        // the connection drops: the service is started again and says hello on a new one
        int hellos = sent(20).size();
        // hellos was counted before the drop, so only a hello sent on the new connection ends the
        // wait.
        push.drop(uid);
        host.until(() -> sent(20).size() > hellos);
    }

    @Test
    public void heartRateAlarmNotifiesSyncsTheRateAndOpensHomeWithTheMessage() {
        login();
        host.until(() -> HealthDayService.getInstance() != null && HealthDayService.getInstance().mSyncAction == null);
        JSONObject row = new JSONObject();
        row.put("hrtype", 0);
        row.put("hrvalue", 130);
        row.put("warning", 1);
        row.put("remark", "");
        host.state.addData(did, 4, row);

        // Type 3 comes back as the broadcast's type extra and selects the NOTY_TYPE_HR_ALARM
        // notification id.
        push.alarm(did, 3, "心率异常", "奶奶心率130次/分，超过上限");
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // the service notifies, then broadcasts
        host.until(() -> lastBroadcast(PushService.PUSH_MSG_RECEIVED_INTENT) != null);
        Notification n = shadowOf(nm).getNotification(PushService.NOTY_TYPE_HR_ALARM);
        assertEquals("心率异常", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("奶奶心率130次/分，超过上限", n.extras.getString(Notification.EXTRA_TEXT));
        Intent b = lastBroadcast(PushService.PUSH_MSG_RECEIVED_INTENT);
        assertEquals(3, b.getIntExtra(PushService.PUSH_MSG_RECEIVED_TYPE, 0));
        assertEquals(did, b.getIntExtra(PushService.PUSH_MSG_RECEIVED_DID, 0));

        // 130 is the hrvalue of the row added on the server, so seeing it in the Heartbeat table
        // means the alarm led to a sync.
        host.until(() -> heartRates().contains(130));

        try {
            n.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // Gives the started activity and its dialog time to appear before the checks.
        host.run(500);
        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("奶奶心率130次/分，超过上限"));
    }

    @Test
    public void eachAlarmNotificationOpensHomeWithItsOwnWatchAndMessage() {
        login();
        int grandpa = host.state.addWatch("860000000000008", 0);
        host.state.bind(uid, grandpa, true);
        push.alarm(did, 1, "血压异常", "奶奶血压171/101");
        // A second watch raises a different alarm type, so the two notifications have separate
        // ids.
        push.alarm(grandpa, 2, "血糖异常", "爷爷血糖11.3");
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait is on the later alarm's notification, so both alarms are known to have arrived
        // before the first one is opened.
        host.until(() -> shadowOf(nm).getNotification(PushService.NOTY_TYPE_BG_ALARM) != null);

        try {
            shadowOf(nm).getNotification(PushService.NOTY_TYPE_BP_ALARM).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        host.run(500);
        // Home must receive the first watch's id, not grandpa's: the earlier notification keeps
        // its own watch and message after a later alarm.
        assertEquals(did, host.current().getIntent().getIntExtra("DEV_DID", 0));
        assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).contains("奶奶血压171/101"));
    }

    @Test
    public void settingsResultIsBroadcastWithTheWatchsAnswer() {
        login();
        push.settingsResult(did, 11, 0);
        host.until(() -> lastBroadcast(PushService.PUSH_MSG_RECEIVED_INTENT) != null);
        Intent b = lastBroadcast(PushService.PUSH_MSG_RECEIVED_INTENT);
        assertEquals(11, b.getIntExtra(PushService.PUSH_MSG_RECEIVED_TYPE, 0));
        assertEquals(did, b.getIntExtra(PushService.PUSH_MSG_RECEIVED_DID, 0));
        // The default of -1 makes a missing result extra fail the check instead of passing as 0.
        assertEquals(0, b.getIntExtra(PushService.PUSH_MSG_RECEIVED_RESULT, -1));
        assertTrue(b.getIntExtra(PushService.PUSH_MSG_RECEIVED_SEQNUM, 0) > 0);
        // The alert extra is a JSON string, and its body field carries the text shown to the user.
        assertEquals("设置成功", JSONObject.parseObject(b.getStringExtra(PushService.PUSH_MSG_RECEIVED_ALERT))
                .getString("body"));
    }

    @Test
    public void kickOutLogsTheUserOutAndTheNextStartGoesToLogin() {
        login();
        push.kickOut(uid);
        // The cleared userid preference marks the logout; the extra 300 ms lets the notification
        // and activity teardown finish.
        host.until(() -> Util.getPrefKeyValue("userid", null) == null);
        host.run(300);

        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("异地登陆", shadowOf(nm).getNotification(PushService.NOTY_TYPE_APP_LOGIN_OTHER)
                .extras.getString(Notification.EXTRA_TITLE));
        assertNull(Util.getPrefKeyValue("use_token", null));
        assertNull(host.current());
        // The kick-out also clears the push service's server address, not only the stored login.
        assertNull(PushService.serverip);

        host.launch(WelcomeActivity.class);
        host.run(1200);
        // With the login data gone, a fresh start from WelcomeActivity ends on the login screen
        // within 1200 ms.
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void leaveMessageSentByIdIsStoredUnderItsServerId() {
        login();
        // the server sends a leave message of the watch by its id
        JSONObject frame = JSONObject.parseObject("{\"cmd\":204,\"seqnum\":1,\"body\":{\"msgid\":7001,\"category\":1,"
                + "\"content\":\"我到公园了\",\"length\":0,\"senddate\":1700000000,\"savedate\":1700000000,\"sendid\":\"860000000000007\"}}");
        // The watch id is known only after login(), so it is put into the body at run time.
        frame.getJSONObject("body").put("did", did);
        push.send(did, frame);

        // Single-element holder so the polling lambda can write the result; -1 means no row has
        // been read yet.
        long[] serverId = {-1};
        host.until(() -> {
            Cursor c = HealthControl.getInstance().getChatLeaveMsgs(did);
            if (c.moveToFirst()) {
                serverId[0] = c.getLong(c.getColumnIndex("serverId"));
            }
            c.close();
            return serverId[0] >= 0;
        });
        // The stored serverId is the msgid 7001 from the frame body.
        assertEquals(7001, serverId[0]);
    }

    @Test
    public void framesAreDecodedWhetherJoinedSplitOrLong() {
        EmbeddedChannel channel = new EmbeddedChannel(new CustomDecoder(Integer.MAX_VALUE, 1, 2, 0, 0, true));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 11000; i++) {
            text.append('心');
        }
        String small = "{\"cmd\":21,\"seqnum\":1,\"body\":\"\"}";
        String chinese = "{\"cmd\":172,\"seqnum\":2,\"body\":{\"text\":\"奶奶\"}}";
        // 11000 three-byte characters plus 32 ASCII bytes give n = 33032 = 0x8108, so the high
        // length byte 0x81 is negative as a Java byte.
        String large = "{\"cmd\":201,\"seqnum\":3,\"body\":\"" + text + "\"}"; // length bytes 0x80 and over
        byte[] a = MsgBuilder.buildMsg((byte) -115, small);
        byte[] b = MsgBuilder.buildMsg((byte) -115, chinese);
        byte[] c = MsgBuilder.buildMsg((byte) -115, large);
        // 0x8D is -115 as an unsigned byte; the fifth and sixth bytes hold the UTF-8 length
        // big-endian, and small is ASCII, so its char count equals its byte count.
        assertArrayEquals(new byte[]{(byte) 0x8D, 1, 0, 0, 0, (byte) small.length()}, java.util.Arrays.copyOf(a, 6));
        int n = large.getBytes(StandardCharsets.UTF_8).length;
        assertArrayEquals(new byte[]{(byte) 0x8D, 1, 0, 0, (byte) (n >> 8), (byte) n}, java.util.Arrays.copyOf(c, 6));

        // One buffer holds two whole frames and the first 3 bytes of the large one, so the large
        // frame's header arrives split across two writes.
        byte[] joined = new byte[a.length + b.length + 3];
        System.arraycopy(a, 0, joined, 0, a.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        System.arraycopy(c, 0, joined, a.length + b.length, 3);
        channel.writeInbound(Unpooled.wrappedBuffer(joined));
        channel.writeInbound(Unpooled.wrappedBuffer(c, 3, 5000));
        assertEquals(small, channel.readInbound());
        assertEquals(chinese, channel.readInbound());
        // Only 5003 of the large frame's bytes have arrived, fewer than its 33032-byte body, so
        // the decoder must hold them and emit nothing yet.
        assertNull(channel.readInbound());
        channel.writeInbound(Unpooled.wrappedBuffer(c, 5003, c.length - 5003));
        assertEquals(large, channel.readInbound());
    }

    /** Logs in on the login screen with an account whose watch is bound, as a user would. */
    private void login() {
        push = host.servers.push;
        // Frames left over from an earlier login must not be counted by sent().
        push.received.clear();
        uid = host.state.addAccount("13800000000", "123456");
        did = host.state.addWatch("860000000000007", 0);
        host.state.bind(uid, did, true);
        host.state.member(did).put("name", "奶奶");
        Util.setPrefKeyValue("BOOT_OK", true);

        LoginActivity login = host.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone_edit)).setText("13800000000");
        ((EditText) login.findViewById(R.id.psw_edit)).setText("123456");
        // The privacy-policy box is ticked before the login button is pressed.
        login.findViewById(R.id.privacy_policy_check).performClick();
        login.findViewById(R.id.login_btn).performClick();
        // Login counts as done only when the server sees this user connected and Home is in front.
        host.until(() -> push.connected(uid) && host.current() instanceof HomeActivity);
    }

    /**
     * Returns the frames received with this cmd, in arrival order, so get(0) is the earliest.
     */
    private List<JSONObject> sent(int cmd) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : push.received) {
            if (f.getIntValue("cmd") == cmd) {
                out.add(f);
            }
        }
        return out;
    }

    private static ShadowAlarmManager.ScheduledAlarm ping(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped; the ping is the one whose saved intent
            // has ACTION_PUSH_PING, and null means none is scheduled.
            if (a.operation != null
                    && PushService.ACTION_PUSH_PING.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> all = shadowOf((Application) context()).getBroadcastIntents();
        // Scans from the end so the newest matching broadcast wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (action.equals(all.get(i).getAction())) {
                return all.get(i);
            }
        }
        return null;
    }

    private static List<Integer> heartRates() {
        // Collects hrvalue from every row of the Heartbeat table, read through HealthControl.
        Cursor c = HealthControl.getInstance().getDataByURI(HealthSettings.Heartbeat.CONTENT_URI, null, null);
        List<Integer> out = new ArrayList<>();
        while (c.moveToNext()) {
            out.add(c.getInt(c.getColumnIndex("hrvalue")));
        }
        c.close();
        return out;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
