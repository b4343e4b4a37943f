/*
 * Signs a user in with phone number and password and then loads the account's members. onClick
 * validates the privacy checkbox, the input lengths and the country code, builds the login name,
 * and calls doLogin. A status 0 login response stores token, uid and push server address in prefs
 * and static fields, starts PushService and chains into doGetMembers. doGetMembers rebuilds
 * Util.URI_APP_SERVER from the stored ip, and handleMemberList stores every member before opening
 * HomeActivity, or opens StartBindActivity when there are none. The userid and providerType prefs
 * written here are what InputImeiActivity needs before it will bind.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.NoDoubleClickUtils;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.util.MD5Util;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LoginActivity";
    private EditText phoneEdit, pswEdit;
    private TextView forgotPwdTxt, registerTxt;
    private Button loginBtn;
    private ImageView mBtnBack;
    /**
     * Holds the live instance for getInstance. It is set in initData and cleared in onDestroy.
     */
    private static LoginActivity mContext = null;
    
    private static final int LOCATE_REQUEST=1;
    LinearLayout phone_belong_ll;
    TextView phone_belong_code;
    TextView phone_belong_to;
    String mLocateP= null;
    String mLocateC= null;
    private TextView privacyPolicy;
    private CheckBox privacyPolicyCheck;

    /**
     * Returns null once the activity is finishing or destroyed, so callers must null-check the
     * result.
     */
    public static LoginActivity getInstance() {
        if (mContext != null && !mContext.isFinishing()) {
            return mContext;
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_phone_num_layout);
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference when an older instance is
        // destroyed after the newer one has set mContext.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        mContext = this;
    }

    @Override
    protected void initView() {

        View actionbarLayout = initActionbar(R.layout.custom_actionbar_layout);
        TextView title = (TextView) actionbarLayout.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.phone_input_title);
        mBtnBack = (ImageView) actionbarLayout.findViewById(R.id.custom_actionbar_back);
        
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        pswEdit = (EditText) findViewById(R.id.psw_edit);
        forgotPwdTxt = (TextView) findViewById(R.id.psw_forget_tip);
        registerTxt =(TextView) findViewById(R.id.register_txt);
        loginBtn = (Button) findViewById(R.id.login_btn);
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        HealthDayLog.i(TAG,"locale="+language);
        // Locales whose language contains zh default to the China entry and +86. Other locales
        // start empty, which blocks login until a country is picked in CodeListActivity.
        if (language.contains("zh")) {
            mLocateP = Util.getPrefKeyValue("LOCATE_P", "中国");
            mLocateC = Util.getPrefKeyValue("LOCATE_C", "+86");
        }else {
            mLocateP = Util.getPrefKeyValue("LOCATE_P", "");
            mLocateC = Util.getPrefKeyValue("LOCATE_C", "");
        }

        phone_belong_ll = (LinearLayout) findViewById(R.id.phone_belong_ll);
        phone_belong_code = (TextView) findViewById(R.id.phone_belong_code);
        phone_belong_to = (TextView) findViewById(R.id.phone_belong_to);
        phone_belong_code.setText(mLocateC);
        phone_belong_to.setText(mLocateP);

        privacyPolicy = findViewById(R.id.privacy_policy_url);
        privacyPolicyCheck = findViewById(R.id.privacy_policy_check);

    }

    @Override
    protected void initListener() {
        mBtnBack.setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        forgotPwdTxt.setOnClickListener(this);
        registerTxt.setOnClickListener(this);
        phone_belong_ll.setOnClickListener(this);
        privacyPolicy.setOnClickListener(view -> startActivity(new Intent(this, PrivacyPolicyActivity.class)));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.custom_actionbar_back) {
            finish();
        } else if (id == R.id.login_btn) {
            // Login is refused with a toast until the privacy checkbox is ticked. This check runs
            // before the double-click guard.
            if (!privacyPolicyCheck.isChecked()) {
                showToast(R.string.privacy_policy_alert);
                return;
            }
            // The rest of the login runs only when NoDoubleClickUtils.isDoubleClick returns false.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                String phone = phoneEdit.getText().toString();
                String psw = pswEdit.getText().toString();
                // Only lengths are checked. A phone number needs at least 7 characters, so 6 is
                // rejected, and a password needs at least 6.
                if (phone.length() <= 6) {
                    showToast(getString(R.string.correct_phone_number));
                    return;
                }
                if (psw.length() < 6) {
                    showToast(getString(R.string.password_must_greater_than_six));
                    return;
                }

                String area_code = phone_belong_code.getText().toString();
                String country_name = phone_belong_to.getText().toString();
                // The chosen country and code are saved only here, after validation, and initView
                // pre-fills them on the next launch.
                if (area_code.isEmpty()) {
                    showToast(getString(R.string.phone_number_belong_tip));
                    return;
                }else{
                    Util.setPrefKeyValue("LOCATE_P",country_name);
                    Util.setPrefKeyValue("LOCATE_C",area_code);
                }
                // For any code other than +86, the code and a hyphen are prefixed, so +44 and
                // 7700900123 become +44-7700900123. Numbers with +86 are sent bare.
                if (!"+86".equals(area_code)) {
                    phone = area_code+"-"+phone;
                }
                doLogin(phone, psw);
            }
        } else if (id == R.id.psw_forget_tip) {
            goToActivity(ForgotPwdActivity.class);
        } else if (id == R.id.register_txt) {
            goToActivity(RegisterActivity.class);
        } else if (id == R.id.phone_belong_ll) {
            Intent intent1 = new Intent();
            intent1.setClass(this,CodeListActivity.class);
            // The picker's answer returns through onActivityResult under LOCATE_REQUEST.
            startActivityForResult(intent1, LOCATE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only an OK result for LOCATE_REQUEST updates the labels; a cancel keeps the previous
        // choice. The picked values are shown but not saved until a login click passes validation.
        if (requestCode == LOCATE_REQUEST && resultCode == RESULT_OK) {
            mLocateP = data.getStringExtra("LOCATE_P");
            mLocateC = data.getStringExtra("LOCATE_C");
            phone_belong_code.setText(mLocateC);
            phone_belong_to.setText(mLocateP);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the login request on base JSON code 12 and posts it with HttpUtil. On status 0 it
     * stores the session, starts PushService and chains into doGetMembers.
     */
    public void doLogin(final String userName, final String user_psw) {
        String data = "";
        JSONObject jsonData = null;
        try {
            jsonData = HealthDayApplication.getBaseJson(12);
            JSONObject body = new JSONObject();
            body.put("username", userName);
            body.put("type", 1);
            body.put("devtype", 2);
            // The password goes through MD5Util.string2MD5 and never enters the body as typed. The
            // type and devtype fields carry fixed values 1 and 2.
            body.put("pwd", MD5Util.string2MD5(user_psw));
            String appId = Util.getAppId();
            body.put("appid", appId);
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();
            HealthDayLog.i(TAG,"locale="+language);
            // apptype is 1 when the language contains zh and 2 otherwise, the same locale test
            // initView uses.
            if (language.contains("zh")) {
                body.put("apptype", 1);
            }else {
                body.put("apptype", 2);
            }
            jsonData.put("body", body);
            data = jsonData.toString();
            HealthDayLog.i(TAG, "doLogin jsonData built");
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(data);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Shown only once the request is built. Each callback dismisses it, and doGetMembers shows
        // its own.
        showProgressDialog();
        HttpUtil.post(this, "https://login.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dismissDialog();
                try {
                    String value = new String(responseBody);
                    HealthDayLog.i(TAG, "doLogin=success statusCode=" + statusCode);
                    JSONObject jobj = new JSONObject(value);
                    int status = jobj.getInt("status");
                    // Token, uid, server ip and port are written both to prefs and to the
                    // HealthDayApplication statics. A missing key throws into the catch below,
                    // which clears the account prefs.
                    if (status == 0) {
                        JSONObject jbody = jobj.getJSONObject("body");
                        String tk = jbody.getString("token");
                        Util.setPrefKeyValue("use_token", tk);
                        HealthDayApplication.token = tk;
                        int uid = jbody.getInt("uid");
                        Util.setPrefKeyValue("use_uid", uid);
                        HealthDayApplication.uid = uid;
                        String serverip = jbody.getString("serverip");
                        Util.setPrefKeyValue("use_ip", serverip);
                        int serverport = jbody.getInt("serverport");
                        Util.setPrefKeyValue("use_port", serverport);
                        // specialized is read from the top-level response, not from body, and is
                        // stored only when present.
                        if (jobj.has("specialized")) {
                            int specialized = jobj.getInt("specialized");
                            Util.setPrefKeyValue("specialized", specialized);
                        }
                        // Writes the userid and providerType prefs that InputImeiActivity.doBind
                        // requires. The provider type here is always the literal phone.
                        updateAccountInfo(userName, "phone");

                        // The push server address is set on PushService's statics before the
                        // service is started.
                        PushService.serverip = serverip;
                        PushService.serverport = serverport;
                        startPushService();
                        //获取群组列表
                        doGetMembers();
                    } else if (status == 15) {
                        showToast(getString(R.string.user_not_exist));
                    } else if (status == 17) {
                        showToast(getString(R.string.password_not_correct));
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                    // Both failure paths pass null for userid and providerType, so a later bind
                    // attempt in InputImeiActivity returns early.
                    updateAccountInfo(null, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                showToast(getString(R.string.network_connect_error_txt));
                updateAccountInfo(null, null);
                dismissDialog();
            }
        });
    }

    public void startPushService() {
        Intent intent = new Intent(this, PushService.class);
        startService(intent);
    }

    /**
     * Fetches the member list from the app server named in the login response, using base JSON
     * code 51 with an empty body.
     */
    private void doGetMembers() {
        String data = "";
        JSONObject jsonData = null;
        try {
            jsonData = HealthDayApplication.getBaseJson(51);
            jsonData.put("body", "");
            data = jsonData.toString();
            HealthDayLog.i(TAG, "doGetMembers jsonData=" + data);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(data);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Rebuilds the shared URL from the use_ip pref on port 8089, and InputImeiActivity later
        // posts to this same Util.URI_APP_SERVER. Without that pref the host part is empty.
        Util.URI_APP_SERVER = "http://"+Util.getPrefKeyValue("use_ip", "")+":8089/cgi-bin/appproxy.cgi";
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dismissDialog();
                try {
                    String value = new String(responseBody);
                    JSONObject jobj = new JSONObject(value);
                    HealthDayLog.i(TAG, "doGetMembers=success=" + value);
                    int status = jobj.getInt("status");
                    if (status == 0) {
                        JSONObject jbody = jobj.getJSONObject("body");
                        // A null list opens StartBindActivity and a present list goes to
                        // handleMemberList. A body with no list key leaves the user on this
                        // screen, with only the dialog dismissed.
                        if (jbody.has("list")) {
                            if (jbody.isNull("list")) {
                                goToActivity(StartBindActivity.class);
                            } else {
                                JSONArray array = jbody.getJSONArray("list");
                                handleMemberList(array, false);
                            }

                        }
                    } else {
                        // Any nonzero status goes to BaseActivity's handleStatus.
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    /**
     * A null or empty array opens StartBindActivity. Otherwise every entry is parsed and stored
     * through HealthControl before HomeActivity replaces this screen.
     */
    public void handleMemberList(JSONArray array, boolean toastFlag) {
        if (array == null || array.length() <= 0) {
            goToActivity(StartBindActivity.class);
        } else {
            // 直接在UI线程进行JSON的解析操作
            String data = array.toString();
            // fastjson's TypeReference keeps the List<MemberBean> element type, so each array
            // entry becomes a MemberBean.
            List<MemberBean> memberInfos = JSON.parseObject(data,
                    new TypeReference<List<MemberBean>>() {
                    });
            // Index 0 is read only in this branch, where the source array had at least one entry.
            HealthDayLog.i(TAG, memberInfos.get(0).toString());
            for (int i = 0; i < memberInfos.size(); i++) {
                HealthControl.getInstance().addMember(memberInfos.get(i));
            }
            // Called after the loop has stored every member, so HomeActivity starts with them all
            // in HealthControl.
            goToThenKill(HomeActivity.class);
        }
    }

    /**
     * Callers pass nulls for both values after a failed login and the real name with phone after a
     * successful one.
     */
    private void updateAccountInfo(String userId, String providerType){
        Util.setPrefKeyValue("userid", userId);
        Util.setPrefKeyValue("providerType", providerType);
    }

}
