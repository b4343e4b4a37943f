package com.teldatix.guardiancloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.teldatix.guardiancloud.util.IDCard;

/**
 * Opens the wallet of a watch (extra DEV_DID) after a real-name check: the wearer's name and ID
 * card number go to the money API's openoldmoney.php; code 100 opens the wallet and the screen
 * returns RESULT_OK (DeviceManagerActivity then re-reads the wallet state), any other code is
 * shown by handleStatus (100201 ID card not recognised, 100202 name and ID card differ, 100210 ID
 * card already has a wallet).
 */
public class RealNameAuthActivity extends BaseActivity {
    private static final String TAG = "RealNameAuthActivity";
    static final String OPEN_WALLET_URL = "https://wallet.example/moneyapi/v1/openoldmoney.php";

    private EditText mNameEdit;
    private EditText mIdNumberEdit;
    private Button mSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.real_name_auth_title);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = Util.dip2px(this, 16);
        root.setPadding(pad, pad, pad, pad);
        mNameEdit = new EditText(this);
        mNameEdit.setHint(R.string.real_name_auth_name_hint);
        mNameEdit.setSingleLine();
        root.addView(mNameEdit);
        mIdNumberEdit = new EditText(this);
        mIdNumberEdit.setHint(R.string.real_name_auth_id_hint);
        mIdNumberEdit.setSingleLine();
        root.addView(mIdNumberEdit);
        mSubmitButton = new Button(this);
        mSubmitButton.setText(R.string.real_name_auth_submit);
        root.addView(mSubmitButton);
        setContentView(root);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String name = mNameEdit.getText().toString().trim();
        String idNumber = mIdNumberEdit.getText().toString().trim().toUpperCase();
        mIdNumberEdit.setText(idNumber);
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            showToast(R.string.real_name_auth_input_all);
            return;
        }
        try {
            if (!IDCard.IDCardValidate(idNumber)) {
                showToast(R.string.real_name_auth_id_invalid);
                return;
            }
        } catch (Exception e) {
            HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
        }
        if (mDid == 0) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("did", mDid);
        params.put("uid", Util.getUID());
        params.put("name", name);
        params.put("idnumber", idNumber);
        mSubmitButton.setEnabled(false);
        showProgressDialog();
        HttpUtil.php_post(OPEN_WALLET_URL, params, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                dismissDialog();
                mSubmitButton.setEnabled(true);
                if (response == null) {
                    showToast(R.string.system_error);
                } else if (response.getCode() == 100) {
                    showToast(R.string.real_name_auth_opened);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    handleStatus(response.getCode());
                }
            }

            @Override
            public void onFailed(int result) {
                dismissDialog();
                mSubmitButton.setEnabled(true);
                showToast(R.string.system_error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
