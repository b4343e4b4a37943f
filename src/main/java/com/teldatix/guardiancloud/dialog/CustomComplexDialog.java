/*
 * Shows a dialog with an optional title, either plain text or an HTML fragment in a WebView, and
 * two buttons that each call an OnButtonClickListener and then dismiss. Content comes from one of
 * the constructors or from Builder, which copies its fields into a new instance. Nothing is drawn
 * until onCreate runs, so the fields set before then decide the layout. isHtmlContent picks the
 * mode, but HTML is shown only when html is also non-null; otherwise message is shown.
 */
package com.teldatix.guardiancloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

public class CustomComplexDialog extends Dialog {
    private String title;
    private String message;
    private String html;
    private String positiveButtonText;
    private String negativeButtonText;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Set by the StringBuilder constructor and Builder.setHtmlContent, and cleared by the String
     * constructor and Builder.setMessage; onCreate reads it to choose between the WebView and the
     * text view.
     */
    private boolean isHtmlContent = false;

    /**
     * Leaves every field unset; Builder.build uses it and assigns the fields right after.
     */
    public CustomComplexDialog(Context context) {
        super(context);
    }

    public CustomComplexDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText, OnButtonClickListener onButtonClickListener) {
        super(context);
        this.title = title;
        this.message = message;
        this.isHtmlContent = false;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Passing a StringBuilder instead of a String is what selects HTML mode, since the argument
     * lists are otherwise identical.
     */
    public CustomComplexDialog(Context context, String title, StringBuilder content, String positiveButtonText, String negativeButtonText, OnButtonClickListener onButtonClickListener) {
        super(context);
        this.title = title;
        this.html = content.toString();
        this.isHtmlContent = true;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_complex_dialog);

        LinearLayout container = (LinearLayout) this.findViewById(R.id.custom_complex_dialog_container);

        TextView titleView = (TextView) this.findViewById(R.id.custom_complex_dialog_title);
        TextView messageView = (TextView) this.findViewById(R.id.custom_complex_dialog_message);
        WebView htmlView = (WebView) this.findViewById(R.id.custom_complex_dialog_html);

        Button positiveButton = (Button) this.findViewById(R.id.custom_complex_dialog_positive_button);
        Button negativeButton = (Button) this.findViewById(R.id.custom_complex_dialog_negative_button);

        // Only null hides the title view; an empty string keeps it visible.
        if (null != title) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Example: after Builder.setHtmlContent(null) the flag is true but html is null, so the
        // else branch shows message instead.
        if (isHtmlContent && null != html) {
            messageView.setVisibility(View.GONE);
            htmlView.setVisibility(View.VISIBLE);

            htmlView.getSettings().setJavaScriptEnabled(true);
            String htmlHead = "<html><head><style type=\"text/css\">" + "a:link {color: #18c0bc; text-decoration:none; }" + "</style></head><body>";
            String htmlTail = "</body></html>";
            // Wraps the fragment in a full page whose style gives links a fixed color and no
            // underline, and stores the result back into html.
            html = htmlHead + html + htmlTail;
            htmlView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // A transparent page lets the dialog layout's own background show through.
            htmlView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            htmlView.setVisibility(View.GONE);
            messageView.setText(message);
        }

        positiveButton.setText(positiveButtonText);
        // The listener is called with no null check, so one must be supplied before a button is
        // tapped; it runs before dismiss.
        positiveButton.setOnClickListener(view -> {
            onButtonClickListener.onPositiveButtonClick();
            dismiss();
        });

        negativeButton.setText(negativeButtonText);
        negativeButton.setOnClickListener(view -> {
            onButtonClickListener.onNegativeButtonClick();
            dismiss();
        });

        // Scales only the vertical axis from 0 to 1 about the container's center over 120 ms, so
        // the content unfolds from its middle while its width stays fixed.
        ScaleAnimation alphaAnimation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(120);
        container.startAnimation(alphaAnimation);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // An empty drawable replaces the default window frame, and dimAmount 0.5 sets how much the
        // screen behind is darkened; setAttributes applies the changed params.
        window.setBackgroundDrawable(new BitmapDrawable());
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick();
        void onNegativeButtonClick();
    }

    /**
     * Collects values and copies them into a dialog made with the context-only constructor,
     * without showing it. The mode follows whichever of setMessage or setHtmlContent was called
     * last, and both texts are kept.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String html;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnButtonClickListener onButtonClickListener;
        private boolean isHtmlContent = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            this.isHtmlContent = false;
            return this;
        }

        public Builder setHtmlContent(String html) {
            this.html = html;
            this.isHtmlContent = true;
            return this;
        }

        public Builder setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder setButtonClickListener(OnButtonClickListener onClickDialogListener) {
            this.onButtonClickListener = onClickDialogListener;
            return this;
        }

        public CustomComplexDialog build() {
            CustomComplexDialog dialog = new CustomComplexDialog(context);
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.isHtmlContent = this.isHtmlContent;
            dialog.html = this.html;
            dialog.positiveButtonText = this.positiveButtonText;
            dialog.negativeButtonText = this.negativeButtonText;
            dialog.onButtonClickListener = this.onButtonClickListener;
            return dialog;
        }
    }
}
