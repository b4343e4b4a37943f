/*
 * Drives the launcher screen through AppHost, which hosts the screens and services and serves
 * replies from its shared host.state, and checks where the launcher goes next. On a first start, a
 * consent dialog shows; agreeing stores BOOT_OK, starts the push and health services and opens
 * login. With BOOT_OK already set, the target depends on the account state. No account goes to
 * login, an account without a watch goes to binding, and one with a bound watch goes home, after
 * any advert held in host.state.ad.
 */
package com.teldatix.guardiancloud;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import com.teldatix.guardiancloud.activity.LoginActivity;
import com.teldatix.guardiancloud.activity.AdvertisementActivity;
import com.teldatix.guardiancloud.activity.StartBindActivity;
import com.teldatix.guardiancloud.fragment.HealthRecordJobsTest;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher: first-run consent, and the routing at a later start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void agreeingToTheConsentLeadsToLogin() {
        // BOOT_OK is not set, so 300 ms of looper time is enough for the consent dialog to appear.
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(300);
        Dialog consent = AppHost.dialog();
        assertNotNull(consent);
        assertTrue(AppHost.texts(consent.getWindow().getDecorView()).contains("不同意"));

        // click finds the view by its text and returns the host, which lets the looper run in the
        // same chain.
        host.click("同意").run(300);

        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(Util.getPrefKeyValue("BOOT_OK", false));
        assertTrue(host.services.containsKey(PushService.class));
        assertTrue(host.services.containsKey(HealthDayService.class));
    }

    @Test
    public void laterStartRoutesByAccountAndMembers() {
        // With the consent skipped, the three launches below differ only in account state, and
        // each waits 1200 ms before the screen is checked.
        Util.setPrefKeyValue("BOOT_OK", true);
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(LoginActivity.class, host.current().getClass());

        // loggedIn returns the account's uid, which boundWatch needs to tie the watch to that
        // account.
        int uid = host.loggedIn("13800000000");
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(StartBindActivity.class, host.current().getClass());

        host.boundWatch(uid, "860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(HomeActivity.class, host.current().getClass());
    }

    @Test
    public void laterStartShowsTheAdvertWhoseTapOpensItsPage() {
        Util.setPrefKeyValue("BOOT_OK", true);
        // Storage is reported as mounted before the first launch, because the second launch
        // expects the picture that the first one saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶");
        host.state.files.put("ad.png", HealthRecordJobsTest.png());
        JSONObject ad = new JSONObject().fluentPut("content", "http://127.0.0.1/files/ad.png")
                .fluentPut("url", "http://127.0.0.1/promo.html").fluentPut("title", "冬季体检");
        // The advert reply has status 1 and a single advert whose content URL ends with the name
        // of the file served from host.state.files.
        host.state.ad = new JSONObject().fluentPut("body", new JSONObject().fluentPut("num", 3)
                .fluentPut("status", 1).fluentPut("list", Collections.singletonList(ad)));
        WelcomeActivity welcome = host.launch(WelcomeActivity.class);
        host.run(1500);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.layout_adver).getVisibility());
        // After 1.5 s, the advert layout still shows with its countdown text, so the launcher has
        // not routed away yet.
        assertTrue(((TextView) welcome.findViewById(R.id.time_count)).getText().toString().startsWith("跳过 "));

        welcome.findViewById(R.id.iv_adver).performClick();
        // nextStarted hands back the next intent the app started, which must open
        // AdvertisementActivity with the advert's url as an extra.
        Intent page = AppHost.nextStarted();
        assertEquals(AdvertisementActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/promo.html", page.getStringExtra("url"));

        // the same version again: the saved picture shows, and its tap still opens the page
        welcome = host.launch(WelcomeActivity.class);
        host.run(1500);
        welcome.findViewById(R.id.iv_adver).performClick();
        assertEquals("http://127.0.0.1/promo.html", AppHost.nextStarted().getStringExtra("url"));
    }

    @Test
    public void anAdvertWithNoPictureOrOneTooLateLeavesTheStartToRouteOnce() {
        Util.setPrefKeyValue("BOOT_OK", true);
        AppHost host = new AppHost();
        host.boundWatch(host.loggedIn("13800000000"), "860000000000007", "奶奶");
        host.state.ad = new JSONObject().fluentPut("body", new JSONObject().fluentPut("num", 3)
                .fluentPut("status", 1).fluentPut("list", Collections.emptyList()));
        host.launch(WelcomeActivity.class);
        host.run(1200);
        // An empty advert list gives nothing to show, so the start routes straight to Home.
        assertEquals(HomeActivity.class, host.current().getClass());

        host.state.files.put("ad.png", HealthRecordJobsTest.png());
        host.state.ad.getJSONObject("body").put("list", Collections.singletonList(
                new JSONObject().fluentPut("content", "http://127.0.0.1/files/ad.png").fluentPut("url", "http://127.0.0.1/promo.html")));
        host.launch(WelcomeActivity.class);
        // The looper runs 1200 ms while this thread holds the lock on host.state. The 6 s run
        // afterwards leaves time for any late advert reply to arrive.
        synchronized (host.state) {
            host.run(1200);
        }
        host.run(6000);
        // One Home from each launch: a count of 2 means the late advert did not route the second
        // launch a second time.
        assertEquals(2, host.activities.stream().filter(a -> a.get() instanceof HomeActivity).count());
    }
}
