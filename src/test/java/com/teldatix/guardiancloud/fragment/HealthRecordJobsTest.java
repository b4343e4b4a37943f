package com.teldatix.guardiancloud.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.teldatix.guardiancloud.AppHost;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.WelcomeActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.BaiduMapPlace;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health record (Home → 健康档案): the basic-info forms and the medical records. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobsTest {
    private AppHost host;
    private int did;

    @Before
    public void loggedInWithAWatch() {
        host = new AppHost();
        int uid = host.loggedIn("13800000000");
        did = host.boundWatch(uid, "860000000000007", "奶奶").getDid();
    }

    @Test
    public void profileEditIsSavedOnTheServerAndKeptLocally() {
        Activity screen = openRecordTab(R.id.radiobtn_tab_3);
        assertEquals("奶奶", text(screen, R.id.wearer_name_edit));

        ((EditText) screen.findViewById(R.id.wearer_name_edit)).setText("外婆");
        ((Spinner) screen.findViewById(R.id.wearer_age_sp)).setSelection(70 - 1);
        ((Spinner) screen.findViewById(R.id.wearer_bloodtype_sp)).setSelection(1);
        ((EditText) screen.findViewById(R.id.address_edit)).setText("8号楼");
        tap(screen, R.id.page_input_wearer_btn);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.please_complete_address)));
        assertEquals("奶奶", host.state.member(did).getString("name"));

        // the area comes from the map picker, at the phone's position
        GeoCoder.registerPlace(new LatLng(30.5, 114.3), "武汉市", "洪山区", "珞喻路", "1号");
        LocationClient.setNextLocation(new BDLocation(30.5, 114.3, 10));
        tap(screen, R.id.address_pca);
        Activity map = host.current();
        assertEquals(BaiduMapPlace.class, map.getClass());
        host.click(map.getString(R.string.ok)).run(300);
        returnResult(screen, map);
        tap(screen, R.id.page_input_wearer_btn);

        assertTrue(ShadowToast.showedToast(screen.getString(R.string.modify_success)));
        JSONObject sent = host.state.member(did);
        assertEquals("外婆", sent.getString("name"));
        assertEquals(70, sent.getIntValue("age"));
        assertEquals("B型", sent.getString("bloodgroup"));
        assertEquals(text(screen, R.id.address_pca) + ";8号楼", sent.getString("address"));
        assertEquals(30.5, sent.getDoubleValue("lat"), 1e-6);
        Cursor c = HealthControl.getInstance().getMembersByDid(did);
        assertTrue(c.moveToFirst());
        MemberBean stored = new MemberBean(c);
        c.close();
        assertEquals("外婆", stored.getName());
        assertEquals(1, stored.getBloodType());
    }

    // ---- helpers

    /** Through the launcher to the home screen, then 健康档案 and the given record tab. */
    private Activity openRecordTab(int tab) {
        host.launch(WelcomeActivity.class);
        host.run(1500);
        Activity home = host.current();
        tap(home, R.id.home_health_record);
        Activity screen = host.current();
        tap(screen, tab);
        return screen;
    }

    private void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        host.run(800);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen the caller started has finished: Android hands its result back to the caller. */
    private static void returnResult(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        ShadowActivity s = shadowOf(callee);
        shadowOf(caller).receiveResult(callee.getIntent(), s.getResultCode(), s.getResultIntent());
    }
}
