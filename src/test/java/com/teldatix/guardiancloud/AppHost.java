package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.PicassoProvider;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.push.PushService;
import com.teldatix.stub.StubServers;
import com.teldatix.stub.StubState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper standing in for the Android host: it starts the stand-in servers, runs the main looper in real time so
 * the app's network threads can answer, and creates the activities and services the app starts, as Android would:
 * a screen started on top pauses and stops the one below, which comes back when the top one finishes; a start of a
 * service already running calls its onStartCommand again.
 */
public final class AppHost {
    public final StubServers servers = StubServers.start();
    public final StubState state = servers.state;
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private int startId = 1;

    private static AppHost last;

    public AppHost() {
        if (last != null) {
            last.stop();
        }
        last = this;
        servers.reset();
        // each test is a new start of the app, but the services keep their instance and the application they
        // were loaded with in statics, which Robolectric carries from test to test, as the double-tap guard its time
        NoDoubleClickUtils.initLastClickTime();
        for (Class<?> service : new Class<?>[]{HealthDayService.class, PushService.class}) {
            ReflectionHelpers.setStaticField(service, "sInstance", null);
            setStaticFinal(service, "sContext", RuntimeEnvironment.getApplication());
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    private static void setStaticFinal(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Unsafe unsafe = (Unsafe) theUnsafe.get(null);
            unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the previous test's process: closes its push connection (HealthDayService's onDestroy would end the JVM). */
    private void stop() {
        PushService push = (PushService) services.get(PushService.class);
        if (push != null) {
            PushService.serverip = null;
            push.stopConnect();
        }
    }

    /** The first view of the type in the tree, or null. */
    public static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a login leaves: the account on the stand-in with a token, and the prefs LoginActivity writes. */
    public int loggedIn(String phone) {
        int uid = state.addAccount(phone, "123456");
        String token = state.account(phone).token = "token" + uid;
        Util.setPrefKeyValue("BOOT_OK", true);
        Util.setPrefKeyValue("userid", phone);
        Util.setPrefKeyValue("providerType", "phone");
        Util.setPrefKeyValue("use_token", token);
        Util.setPrefKeyValue("use_uid", uid);
        Util.setPrefKeyValue("use_ip", "127.0.0.1");
        Util.setPrefKeyValue("use_port", state.pushPort);
        HealthDayApplication.token = token;
        HealthDayApplication.uid = uid;
        Util.restoreServers();
        return uid;
    }

    /** A watch bound to the account on the stand-in, and in the app's database as the member list (cmd 51) gives it. */
    public MemberBean boundWatch(int uid, String imei, String name) {
        int did = state.addWatch(imei, 0);
        state.bind(uid, did, true);
        state.member(did).put("name", name);
        MemberBean member = JSON.parseObject(state.member(did).toJSONString(), MemberBean.class);
        member.setAdmin(1);
        HealthControl.getInstance().addMember(member);
        return member;
    }

    /** Starts the screen on top: the one below is paused before it comes and stopped once it shows. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<? extends Activity> below = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (!stopped.contains(c) && !c.get().isDestroyed()) {
                below = c;
            }
        }
        if (below != null) {
            below.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        activities.add(controller);
        if (below != null) {
            stopped.add(below.stop());
        }
        return controller.get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Runs the main looper for about ms of real time, starting what the app starts meanwhile. */
    public AppHost run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            startPending();
            closeFinished();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs the main looper until the condition holds, failing after 10 s; returns the screen then on top. */
    public Activity until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("not reached in 10 s", System.currentTimeMillis() < end);
            run(100);
        }
        return current();
    }

    /** The next screen the app started, taken before the host starts it. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The back key: the screen closes and the one below comes back. */
    public AppHost back() {
        current().finish();
        return run(1000);
    }

    /** The screen on top: the last started activity that is not finishing. */
    public Activity current() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** The dialog now showing, if any. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The first shown view in the tree whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text: in the dialog now showing, else on the current screen. */
    public AppHost click(String text) {
        Dialog d = dialog();
        View view = d == null ? null : withText(d.getWindow().getDecorView(), text);
        if (view == null) {
            view = withText(current().getWindow().getDecorView(), text);
        }
        if (view == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        view.performClick();
        return this;
    }

    /** The texts a user sees in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        } else if (view instanceof android.webkit.WebView) {
            String data = shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((android.webkit.WebView) view).getLastLoadDataWithBaseURL().data
                    : shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
            if (data != null) {
                out.add(data.replaceAll("(?s)<style.*?</style>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the view into a PNG file. */
    public static void savePng(View view, File file) throws IOException {
        int w = Math.max(1, view.getWidth()), h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void startPending() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> cls = componentClass(intent.getComponent());
            if (cls != null && !services.containsKey(cls)) {
                services.put(cls, Robolectric.buildService(cls, intent).create().startCommand(0, startId++).get());
            } else if (cls != null) {
                services.get(cls).onStartCommand(intent, 0, startId++);
            }
        }
        while ((intent = app.getNextStartedActivity()) != null) {
            Class<? extends Activity> cls = componentClass(intent.getComponent());
            if (cls != null) {
                launch(cls, intent);
            }
        }
    }

    /** Finished screens close: the one on top is paused, the one then on top comes back, the finished are destroyed. */
    private void closeFinished() {
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                finished.add(c);
                if (!stopped.contains(c)) {
                    c.pause();
                }
            }
        }
        if (finished.isEmpty()) {
            return;
        }
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == current() && stopped.remove(c)) {
                c.restart().resume();
            }
        }
        for (ActivityController<? extends Activity> c : finished) {
            if (!stopped.remove(c)) {
                c.stop();
            }
            c.destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> componentClass(ComponentName component) {
        try {
            return component == null ? null : (Class<T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
