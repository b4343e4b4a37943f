/*
 * Account settings screen with a back button that closes it and two rows that open the reset
 * password screen and the remove account screen.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

public class AccountManagementActivity extends com.teldatix.guardiancloud.BaseActivity {

    private static final String TAG = "AccountSettingsActivity";
    private RelativeLayout resetPasswordLayout;
    private RelativeLayout removeAccountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final View customNav = initActionbar(R.layout.custom_actionbar_layout);
        TextView customTitleView = (TextView) customNav.findViewById(R.id.custom_actionbar_title);
        customTitleView.setText(R.string.account_management);

        //Back
        ImageView backNav = (ImageView) customNav.findViewById(R.id.custom_actionbar_back);
        backNav.setOnClickListener(v -> finish());

        setContentView(R.layout.activity_account_management);

        resetPasswordLayout = findViewById(R.id.reset_password);
        // Both rows start their screen with no extras and leave this activity open, so back
        // returns here.
        resetPasswordLayout.setOnClickListener(v -> {
            Intent intent = new Intent(AccountManagementActivity.this, ResetPasswordActivity.class);
            startActivity(intent);
        });

        removeAccountLayout = findViewById(R.id.remove_account);
        removeAccountLayout.setOnClickListener(v -> {
            Intent intent = new Intent(AccountManagementActivity.this, RemoveAccountActivity.class);
            startActivity(intent);
        });
    }
}
