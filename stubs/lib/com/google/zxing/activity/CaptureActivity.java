package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the QR scanner screen of the zxing Android scanner module: the camera scanner is a
 * device this build has none of. It shows a short text that no code can be scanned here and
 * closes after two seconds, without a result (its caller reads none).
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("无法使用摄像头扫描二维码");
        setContentView(text);
        text.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}
