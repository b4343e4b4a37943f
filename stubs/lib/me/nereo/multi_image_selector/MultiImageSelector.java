package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for multi-image-selector's MultiImageSelector: starts MultiImageSelectorActivity,
 * which lets the user pick images with the system picker and answers the request with the picked
 * images' file paths under MultiImageSelectorActivity.EXTRA_RESULT ("select_result").
 */
public class MultiImageSelector {
    private int count = 9;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** A camera entry in the picker: the system picker has none (the app asks for none). */
    public MultiImageSelector showCamera(boolean show) {
        return this;
    }

    /** The most images one pick returns. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** Several images in one pick. */
    public MultiImageSelector multi() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        activity.startActivityForResult(intent, requestCode);
    }
}
