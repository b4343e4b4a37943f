/*
 * Robolectric tests of the local health database as used through HealthControl. A member and a
 * watch-settings row are each written twice for one did, to show that the second write updates the
 * existing row. Heart-rate readings are bulk-inserted, then queried by time range and by did. Step
 * readings are stored both as the latest sync and as back-filled history, and checked through the
 * sum of their per-span steps. Rows come from the small factory methods at the end, and every
 * cursor opened is closed.
 */
package com.teldatix.guardiancloud.healthdb;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.teldatix.guardiancloud.bean.DataHr;
import com.teldatix.guardiancloud.bean.DataPe;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.bean.WSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local database provider, as HealthControl (set up by the Application) uses it. */
@RunWith(RobolectricTestRunner.class)
public class HealthProviderTest {
    /**
     * Shared HealthControl instance; the tests write only dids 20001 and 20002.
     */
    private final HealthControl hc = HealthControl.getInstance();

    @Test
    public void memberAddedIsReadBackByDidAndUpdatedInPlace() {
        // A one-element array, so the anonymous observer can set the flag.
        final boolean[] changed = {false};
        // notifyForDescendants is true, so a change on any row URI under Members sets the flag.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(
                HealthSettings.Members.CONTENT_URI, true, new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        Uri row = hc.addMember(member(20001, "860000000000001", "奶奶"));
        assertNotNull(row);
        // The observer's Handler runs on the main looper, so the looper is idled to deliver
        // onChange before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);

        assertEquals("奶奶", read(hc.getMembersByDid(20001)).getName());
        assertTrue(hc.isDeviceExist("860000000000001"));

        // Adding the same did again must update that row: there is still one member, with the new
        // name and the id from the first insert's URI.
        hc.addMember(member(20001, "860000000000001", "外婆"));
        Cursor all = hc.getMembers();
        assertEquals(1, all.getCount());
        all.close();
        MemberBean stored = read(hc.getMembersByDid(20001));
        assertEquals("外婆", stored.getName());
        assertEquals(Long.parseLong(row.getLastPathSegment()), stored.getId());
    }

    @Test
    public void settingsRowOfADidIsUpdatedInPlace() {
        WSettings ws = new WSettings();
        ws.setDid(20001);
        ws.setHrUp(100);
        hc.addWSettings(ws);
        ws = new WSettings();
        ws.setDid(20001);
        ws.setHrUp(120);
        ws.setHrStart("09:00:00");
        hc.addWSettings(ws);

        Cursor c = hc.queryWSettingsByDevId(20001);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        WSettings stored = new WSettings(c);
        c.close();
        assertEquals(120, stored.getHrUp());
        assertEquals("09:00:00", stored.getHrStart());
        // The second write for did 20001 replaces hrUp and adds hrStart without adding a row.
        assertEquals(ws.getId(), stored.getId());
    }

    @Test
    public void bulkInsertedVitalsAreFoundByTimeRangeAndDid() {
        long t = 1700000000000L;
        // Four readings for 20001 around t, one of them zero at t+1000, plus one reading for 20002
        // at t.
        hc.addHeartbeat("20001", Arrays.asList(hr(20001, 72, t - 60000), hr(20001, 80, t),
                hr(20001, 0, t + 1000), hr(20001, 90, t + 60000)));
        hc.addHeartbeat("20002", Arrays.asList(hr(20002, 66, t)));

        // The window t±30 s covers t and t+1000, yet only 80 comes back: the zero reading is left
        // out of this range query, and the 20002 reading is excluded by did.
        Cursor c = hc.getDataByURI(20001, t - 30000, t + 30000, HealthSettings.Heartbeat.CONTENT_URI);
        List<Integer> values = new ArrayList<>();
        while (c.moveToNext()) {
            values.add(c.getInt(c.getColumnIndex("hrvalue")));
        }
        c.close();
        assertEquals(Arrays.asList(80), values);

        // All four 20001 rows are stored, the zero one included, and savetime DESC puts t+60000
        // first.
        Cursor newest = hc.getDataByURI(HealthSettings.Heartbeat.CONTENT_URI, "did=20001", "savetime DESC");
        assertEquals(4, newest.getCount());
        newest.moveToFirst();
        assertEquals(t + 60000, newest.getLong(newest.getColumnIndex("savetime")));
        newest.close();
    }

    @Test
    public void backFilledStepsLeaveEachSpanItsOwnStepsAndTheDayItsTotal() {
        for (int did : new int[]{20001, 20002}) {
            // the watch's latest readings, as a sync stores them: 600 steps by 10:10, 1000 by 10:40
            hc.addStepCount(did, Arrays.asList(pe(did, 10, 10, 600), pe(did, 10, 40, 1000)), "datetime DESC");
        }
        // older readings, newest first as the back-fill gets them: two in the 09:30 span, then 08:10
        hc.addHistoryStepCount(20001, Arrays.asList(pe(20001, 9, 50, 450), pe(20001, 9, 40, 400),
                pe(20001, 8, 10, 300)), "datetime ASC");
        // and only spans apart
        hc.addHistoryStepCount(20002, Arrays.asList(pe(20002, 9, 50, 450), pe(20002, 8, 10, 300)), "datetime ASC");

        // hourstep holds each span's own steps, so all spans must sum to the day's last running
        // total, 1000. For example 300 (08:10), then 150 up to 450 in the 09:30 span, 150 up to
        // 600, and 400 up to 1000. The 400 reading at 09:40 must not add a span of its own.
        for (int did : new int[]{20001, 20002}) {
            Cursor c = hc.getStepDataByURI("did=" + did);
            long spans = 0;
            while (c.moveToNext()) {
                spans += c.getLong(c.getColumnIndex("hourstep"));
            }
            c.close();
            assertEquals("did " + did, 1000, spans);
        }
    }

    /** A step reading on 14 Nov 2023 at that local time: the day's running total. */
    private static DataPe pe(int did, int hour, int minute, int steps) {
        // clear() zeroes every field first, so seconds and milliseconds are 0 and the time is
        // exact to the minute in the default time zone.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2023, Calendar.NOVEMBER, 14, hour, minute);
        DataPe d = new DataPe();
        d.setStepcount(steps);
        d.setDatetime(c.getTimeInMillis());
        d.setSavetime(c.getTimeInMillis());
        d.setDid(did);
        return d;
    }

    private static MemberBean member(int did, String imei, String name) {
        MemberBean m = new MemberBean();
        m.setDid(did);
        m.setImei(imei);
        m.setName(name);
        m.setAdmin(1);
        return m;
    }

    private static MemberBean read(Cursor c) {
        assertTrue(c.moveToFirst());
        MemberBean m = new MemberBean(c);
        c.close();
        return m;
    }

    private static DataHr hr(int did, int value, long time) {
        DataHr d = new DataHr();
        d.setHrvalue(value);
        d.setDatetime(time);
        d.setSavetime(time);
        d.setDid(did);
        return d;
    }
}
