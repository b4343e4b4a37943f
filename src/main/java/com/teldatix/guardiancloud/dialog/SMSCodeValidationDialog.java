/*
 * Lets the user request an SMS code for a phone number and then enter it. The get-code button
 * posts the number as JSON through NetworkHandleUtil. Because the reply arrives off the UI thread,
 * button changes go through mHandler, while a 60-second CountDownTimer relabels the button each
 * second and re-enables it at the end. Status 0 or 20 starts the countdown; any other outcome
 * re-enables the button. The positive button checks the code length before handing the code to the
 * listener.
 */
package com.teldatix.guardiancloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.NoDoubleClickUtils;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ToastUtils;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSCodeValidationDialog extends Dialog {

    private String phoneNumber;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private OnButtonClickListener onButtonClickListener;
    private TextView messageView;
    private Button getCodeButton;
    /**
     * Static, so every instance shares one format string. onCreate fills it and onTick reads it,
     * so no tick may happen before some dialog's onCreate has run.
     */
    private static String reSendCountDown;
    private static final int COUNT_SEC = 60;
    private static final int MSG_SEND_BUTTON_ENABLE = 0x01;
    private static final int MSG_SEND_BUTTON_DISABLE = 0x02;
    private static final int MSG_VALIDATION_CODE_REQUEST_REDUNDANT = 0x03;
    /**
     * Bound to the looper of the thread that constructs the dialog; the network callback posts
     * MSG_ codes here instead of changing getCodeButton from its own thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEND_BUTTON_ENABLE) {
                getCodeButton.setEnabled(true);
            } else if (msg.what == MSG_SEND_BUTTON_DISABLE) {
                getCodeButton.setEnabled(false);
            } else if (msg.what == MSG_VALIDATION_CODE_REQUEST_REDUNDANT) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.get_smmcode_frequently));
                countDownTimer.start();
            }
        }
    };

    /**
     * Runs for 60 seconds and ticks every 1000 ms. onTick keeps the button disabled and formats
     * the remaining whole seconds, e.g. 59400 ms left gives 59. onFinish restores a get-again
     * label and enables the button.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer((long) COUNT_SEC * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            long second = millisUntilFinished / 1000;
            getCodeButton.setText(String.format(reSendCountDown, second));
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(R.string.get_again);
            getCodeButton.setEnabled(true);
        }
    };

    /**
     * Private, so instances come only from Builder.build.
     */
    private SMSCodeValidationDialog(Context context) {
        super(context);
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any tick, since the timer is only started from a server reply that follows
        // onCreate.
        reSendCountDown = getContext().getString(R.string.resend_countdown_txt);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sms_code_validation_dialog);
        LinearLayout container = this.findViewById(R.id.sms_code_validation_dialog_layout);
        TextView titleView = this.findViewById(R.id.sms_code_validation_dialog_title);
        messageView = this.findViewById(R.id.sms_code_validation_dialog_message);
        // The message view keeps its layout default unless a non-empty message is given; only then
        // is it filled and made visible.
        if (null != message && !message.isEmpty()) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        EditText verifyCodeView = this.findViewById(R.id.sms_code_validation_dialog_code_input);
        getCodeButton = this.findViewById(R.id.sms_code_validation_dialog_code_get);
        Button positiveButton = this.findViewById(R.id.sms_code_validation_dialog_positive_button);
        Button negativeButton = this.findViewById(R.id.sms_code_validation_dialog_negative_button);

        if (null != title) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // The request is skipped whenever NoDoubleClickUtils.isDoubleClick returns true.
        getCodeButton.setOnClickListener((view) -> {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                getSMSCode(phoneNumber);
            }
        });

        positiveButton.setText(positiveButtonText);
        // An empty entry and an entry shorter than 4 characters each show a toast and keep the
        // dialog open. An entry of 4 or more characters goes to the listener, which must be
        // non-null, and cancels the countdown. This handler does not dismiss the dialog.
        positiveButton.setOnClickListener(view -> {
            String verifyCode = verifyCodeView.getText().toString();
            if (verifyCode.isEmpty()) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.input_verifycode_txt));
            } else if (verifyCode.length() < 4) {
                ToastUtils.showToast(getContext(), "请输入正确的验证码！");
            } else {
                onButtonClickListener.onPositiveButtonClick(verifyCode);
                countDownTimer.cancel();
            }
        });

        negativeButton.setText(negativeButtonText);
        // Cancels the timer as well as dismissing, so later ticks no longer relabel the button.
        negativeButton.setOnClickListener(view -> {
            onButtonClickListener.onNegativeButtonClick();
            dismiss();
            countDownTimer.cancel();
        });

        ScaleAnimation alphaAnimation = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        alphaAnimation.setDuration(120);
        container.startAnimation(alphaAnimation);

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setBackgroundDrawable(new BitmapDrawable());
        layoutParams.dimAmount = 0.5f;
        window.setAttributes(layoutParams);
        // Taps outside the dialog do not close it.
        this.setCanceledOnTouchOutside(false);
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(String code);

        void onNegativeButtonClick();
    }

    private void getSMSCode(String phone) {
        // Disabled at once so the user cannot send a second request while this one is in flight;
        // each failure path below re-enables it through mHandler.
        getCodeButton.setEnabled(false);
        final String loginUrl = "https://auth.example/cgi-bin/loginproxy.cgi";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
        } catch (JSONException e) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.data_parsing_exception));
            // If putting the phone into the JSON fails, a toast is shown and the error is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        NetworkHandleUtil.sendCMDToServer(loginUrl, 10, jsonObject, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // callback runs off the UI thread, re-enable the button through the handler
                mHandler.sendEmptyMessage(MSG_SEND_BUTTON_ENABLE);
                ToastUtils.showToastInLooper(getContext(), getContext().getString(R.string.network_connect_error_txt));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A successful HTTP reply is parsed as JSON with an integer status; a missing or
                // non-numeric status throws and lands in the catch, which treats it like a parse
                // error.
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(response.body().string());
                        int status = jsonObject1.getInt("status");
                        if (status == 0) {
                            successSendVerifyCode();
                        } else if (status == 20) {
                            mHandler.sendEmptyMessage(MSG_VALIDATION_CODE_REQUEST_REDUNDANT);
                        } else {
                            mHandler.sendEmptyMessage(MSG_SEND_BUTTON_ENABLE);
                            ToastUtils.showToastInLooper(getContext(), getContext().getString(R.string.data_parsing_exception));
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_SEND_BUTTON_ENABLE);
                        ToastUtils.showToastInLooper(getContext(), getContext().getString(R.string.data_parsing_exception));
                    }
                } else {
                    // A non-2xx reply closes the response without reading the body, re-enables the
                    // button and shows the parsing-error toast.
                    response.close();
                    mHandler.sendEmptyMessage(MSG_SEND_BUTTON_ENABLE);
                    ToastUtils.showToastInLooper(getContext(), getContext().getString(R.string.data_parsing_exception));
                }
            }
        });
    }

    /**
     * 验证码发送成功的处理逻辑
     */
    private void successSendVerifyCode() {
        // Runs on the network callback thread, so the disable goes through the handler; the
        // countdown and a toast naming the phone number follow.
        mHandler.sendEmptyMessage(MSG_SEND_BUTTON_DISABLE);
        countDownTimer.start();
        ToastUtils.showLongToastInLooper(getContext(), "已向手机号" + phoneNumber + "发送了一条验证码短信，请注意查收");
    }

    /**
     * build copies each field one to one into a new dialog. Calling setOnButtonClickListener on
     * the dialog afterwards replaces the listener.
     */
    public static class Builder {
        private final Context context;
        private String phoneNumber;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private OnButtonClickListener onButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPhoneNumber(String phone) {
            this.phoneNumber = phone;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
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

        public Builder setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
            this.onButtonClickListener = onButtonClickListener;
            return this;
        }

        public SMSCodeValidationDialog build() {
            SMSCodeValidationDialog dialog = new SMSCodeValidationDialog(context);
            dialog.phoneNumber = this.phoneNumber;
            dialog.title = this.title;
            dialog.message = this.message;
            dialog.positiveButtonText = this.positiveButtonText;
            dialog.negativeButtonText = this.negativeButtonText;
            dialog.onButtonClickListener = this.onButtonClickListener;
            return dialog;
        }
    }
}
