package com.teldatix.slidingmenu.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.teldatix.slidingmenu.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's SlidingActivity (kept by the app under this package
 * name): an AppCompat activity whose content view sits above a behind view in a SlidingMenu. The
 * action bar stays in place while the content slides.
 */
public class SlidingActivity extends AppCompatActivity {
    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu.getAboveContainer(), false));
    }

    @Override
    public void setContentView(View view) {
        slidingMenu.setContent(view);
        attach();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        setContentView(view);
    }

    /** The view shown behind the content when the menu is open. */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, slidingMenu.getBehindContainer(), false));
        attach();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Whether the action bar slides with the content: here it never does (the app asks false). */
    public void setSlidingActionBarEnabled(boolean enabled) {
    }

    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu);
        }
    }
}
