package com.teldatix.guardiancloud;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app (not a test): mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric stands for Android here. The stand-in servers start first; then the launcher screen runs through the
 * manifest's Application, the main looper runs a few seconds, and the screen then shown is printed and drawn into
 * target/start.png (and target/start-dialog.png when a dialog shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch(WelcomeActivity.class);
        host.run(Long.getLong("start.seconds", 3) * 1000);
        Activity screen = host.current();
        StringBuilder out = new StringBuilder("\n=== Screen: ");
        out.append(screen == null ? "(none)" : screen.getClass().getName()).append('\n');
        if (screen != null) {
            out.append("Title: ").append(screen.getTitle()).append('\n');
            for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
                out.append("  ").append(text).append('\n');
            }
            AppHost.savePng(screen.getWindow().getDecorView(), new File("target/start.png"));
        }
        Dialog dialog = AppHost.dialog();
        if (dialog != null) {
            out.append("=== Dialog\n");
            for (String text : AppHost.texts(dialog.getWindow().getDecorView())) {
                out.append("  ").append(text).append('\n');
            }
            AppHost.savePng(dialog.getWindow().getDecorView(), new File("target/start-dialog.png"));
        }
        System.out.println(out);
    }
}
