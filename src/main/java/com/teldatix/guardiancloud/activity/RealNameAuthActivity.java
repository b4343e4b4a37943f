/*
 * initView looks up the two fields and the button, and initListener wires the button to submit, so
 * initListener needs initView to have run first. submit checks the input locally, posts it with
 * HttpUtil.php_post and acts on the parsed answer. From sending until either callback runs, the
 * button is disabled and a progress dialog is shown, so a second tap cannot send a duplicate
 * request.
 */
package com.teldatix.guardiancloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
        setContentView(R.layout.activity_real_name_auth);
    }

    @Override
    protected void initView() {
        mNameEdit = (EditText) findViewById(R.id.name_edit);
        mIdNumberEdit = (EditText) findViewById(R.id.id_number_edit);
        mSubmitButton = (Button) findViewById(R.id.submit_btn);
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
        // Upper-casing means a lowercase x is validated and sent as X. The value is also written
        // back so the user sees exactly what is checked.
        String idNumber = mIdNumberEdit.getText().toString().trim().toUpperCase();
        mIdNumberEdit.setText(idNumber);
        // The text is trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            showToast(R.string.real_name_auth_input_all);
            return;
        }
        // A false result stops with a toast, but if the validator throws, the error is only logged
        // and submission carries on.
        try {
            if (!IDCard.IDCardValidate(idNumber)) {
                showToast(R.string.real_name_auth_id_invalid);
                return;
            }
        } catch (Exception e) {
            HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
        }
        // With mDid 0 the tap ends here without any message or request.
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
        // The callback is an anonymous class naming BaseResponse<String>; php_post reads that type
        // by reflection to know what to parse into.
        HttpUtil.php_post(OPEN_WALLET_URL, params, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onSuccess(BaseResponse<String> response) {
                dismissDialog();
                mSubmitButton.setEnabled(true);
                // A null parse result is treated like a server error.
                if (response == null) {
                    showToast(R.string.system_error);
                } else if (response.getCode() == 100) {
                    showToast(R.string.real_name_auth_opened);
                    // The result must be set before finish for the caller's onActivityResult to
                    // see RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    handleStatus(response.getCode());
                }
            }

            @Override
            public void onFailed(int result) {
                dismissDialog();
                // The button is enabled again after a failure so the user can retry with the same
                // input.
                mSubmitButton.setEnabled(true);
                showToast(R.string.system_error);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just closes the screen without setting a result, so the caller gets the
        // default RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
