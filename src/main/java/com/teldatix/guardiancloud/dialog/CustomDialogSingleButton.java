/*
 * Shows a dialog with one text and a single confirm button, which calls the optional listener and
 * then dismisses. onCreate applies the constructor's strings, plays a vertical opening animation
 * and sets the window background and dim.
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

public class CustomDialogSingleButton extends Dialog {
    private RelativeLayout mainLayout;
    private OnClickConfirmListener onClickConfirmListener;
    private String contentString, confirmString;

    public CustomDialogSingleButton(Context context, String contentString, String confirmString, OnClickConfirmListener onClickConfirmListener) {
        super(context);
        this.contentString = contentString;
        this.confirmString = confirmString;
        this.onClickConfirmListener = onClickConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog_single_button);
        TextView content = (TextView) this.findViewById(R.id.custom_dialog_single_button_content);
        content.setText(this.contentString);
        Button confirm = (Button) this.findViewById(R.id.custom_dialog_single_button_confirm);
        confirm.setText(this.confirmString);
        // With a null listener, a tap only closes the dialog; otherwise onConfirm runs first.
        confirm.setOnClickListener(view -> {
            if(onClickConfirmListener != null) {
                onClickConfirmListener.onConfirm();
            }
            dismiss();
        });
        mainLayout = (RelativeLayout) this.findViewById(R.id.custom_dialog_single_button);
        // Scales the vertical axis from 0 to 1 about the center for 120 ms, with the horizontal
        // scale fixed at 1.
        ScaleAnimation alphaAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(120);
        mainLayout.startAnimation(alphaAnimation);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // An empty drawable replaces the default window frame, and dimAmount 0.5 darkens the
        // screen behind; setAttributes applies both.
        window.setBackgroundDrawable(new BitmapDrawable());
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
    }

    public interface OnClickConfirmListener {
        void onConfirm();
    }
}
