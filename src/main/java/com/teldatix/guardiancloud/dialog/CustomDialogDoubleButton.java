/*
 * Shows a dialog with one text and a confirm and a cancel button. Each button calls the matching
 * listener method if a listener was given, then dismisses. The constructor stores the strings, and
 * onCreate applies them, plays an opening animation and sets the window background and dim.
 */
package com.teldatix.guardiancloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

public class CustomDialogDoubleButton extends Dialog {
    private RelativeLayout mainLayout;
    private OnClickDialogListener onClickDialogListener;
    private String contentString, confirmString, cancelString;

    public CustomDialogDoubleButton(Context context, String contentString, String confirmString, String cancelString, OnClickDialogListener onClickDialogListener) {
        super(context);
        this.contentString = contentString;
        this.confirmString = confirmString;
        this.cancelString = cancelString;
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_double_button);
        TextView content = (TextView) this.findViewById(R.id.custom_dialog_double_button_content);
        content.setText(this.contentString);
        Button confirm = (Button) this.findViewById(R.id.custom_dialog_double_button_confirm);
        confirm.setText(this.confirmString);
        // The null check lets callers pass no listener and still have the button close the dialog;
        // a given callback runs before dismiss.
        confirm.setOnClickListener(view -> {
            if(onClickDialogListener != null) {
                onClickDialogListener.onConfirm();
            }
            dismiss();
        });
        Button cancel = (Button) this.findViewById(R.id.custom_dialog_double_button_cancel);
        cancel.setText(this.cancelString);
        cancel.setOnClickListener(view -> {
            if(onClickDialogListener != null) {
                onClickDialogListener.onCancel();
            }
            dismiss();
        });
        // Stored as a field but only used here as the animation target.
        mainLayout = (RelativeLayout) this.findViewById(R.id.custom_dialog_double_button);
        // The height grows from 0 to full about the layout's center over 120 ms, while the width
        // stays unchanged.
        ScaleAnimation alphaAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(120);
        mainLayout.startAnimation(alphaAnimation);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // An empty drawable drops the default window frame, and the area behind is dimmed by 0.5;
        // setAttributes makes the change take effect.
        window.setBackgroundDrawable(new BitmapDrawable());
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
    }

    public interface OnClickDialogListener {
        void onConfirm();

        void onCancel();
    }
}
