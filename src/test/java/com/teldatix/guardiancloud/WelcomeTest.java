package com.teldatix.guardiancloud;

import android.app.Dialog;

import com.teldatix.guardiancloud.activity.LoginActivity;
import com.teldatix.guardiancloud.activity.StartBindActivity;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The launcher: first-run consent, and the routing at a later start. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Test
    public void agreeingToTheConsentLeadsToLogin() {
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(300);
        Dialog consent = AppHost.dialog();
        assertNotNull(consent);
        assertTrue(AppHost.texts(consent.getWindow().getDecorView()).contains("不同意"));

        host.click("同意").run(300);

        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(Util.getPrefKeyValue("BOOT_OK", false));
        assertTrue(host.services.containsKey(PushService.class));
        assertTrue(host.services.containsKey(HealthDayService.class));
    }

    @Test
    public void laterStartRoutesByAccountAndMembers() {
        Util.setPrefKeyValue("BOOT_OK", true);
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(LoginActivity.class, host.current().getClass());

        int uid = host.loggedIn("13800000000");
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(StartBindActivity.class, host.current().getClass());

        host.boundWatch(uid, "860000000000007", "奶奶");
        host.launch(WelcomeActivity.class);
        host.run(1200);
        assertEquals(HomeActivity.class, host.current().getClass());
    }
}
