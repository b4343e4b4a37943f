package com.teldatix.guardiancloud;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
    static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeingToTheConsentLeadsToLogin() {
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(300);
        Dialog consent = AppHost.dialog();
        assertNotNull(consent);
        assertTrue(AppHost.texts(consent.getWindow().getDecorView()).contains("不同意"));

        button(consent.getWindow().getDecorView(), "同意").performClick();
        host.run(300);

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
