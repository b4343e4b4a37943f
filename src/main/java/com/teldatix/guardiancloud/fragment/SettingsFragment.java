package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.DeviceManagerActivity;
import com.teldatix.guardiancloud.FamilyCircleList;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.PushMsgListActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.activity.AboutGuardianCloudActivity;
import com.teldatix.guardiancloud.activity.AccountManagementActivity;
import com.teldatix.guardiancloud.activity.InputAccountDetailsActivity;
import com.teldatix.guardiancloud.activity.LoginActivity;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.dialog.CustomComplexDialog;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.model.AccountInfo;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.wallet.WalletActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = "SettingsFragment";
    RelativeLayout mUserInfoRL, mDeviceManagerRL,mFamilyCircleRL,mAccountManagement,mAboutGuardianCloud,
            mLogoutLayout, mMessageCenterRL,mAppQrcodeLayout,mMyWalletRL,mMyServiceRL;
    RequestHandle mRequestHandle;
    String accountId = null;
    String accountType = null;

    TextView userKickname,userPhone,loginReg;
    ImageView userHeadImg;

    ImageView app_qrcode_img;
    boolean mLogin = false;

    TextView mTipSetTxt;

    /**
     * Shows the unread chat message count as a badge. The badge is hidden (GONE) when the count is
     * zero or the query returns no cursor. Call this only after onCreateView has assigned
     * mTipSetTxt.
     */
    public void updateTip(){
        int count = 0;
        // The cursor is used only for its row count and is closed right after.
        Cursor cursor = HealthControl.getInstance().getChatMsgsBySelection("readState=0");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();

            if(count>0) {
                mTipSetTxt.setText(count + "");
                mTipSetTxt.setVisibility(View.VISIBLE);
            }else{
                mTipSetTxt.setText("");
                mTipSetTxt.setVisibility(View.GONE);
            }
        }else{
            mTipSetTxt.setText("");
            mTipSetTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Registered for the chat message URI and its descendants. onChange leaves the badge alone, so
     * the count changes only through onResume calls to updateTip.
     */
    private final ContentObserver mChatMsgObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
        }
    };

    /**
     * Uses getActivity(), so call this only while attached. Each registration is matched by
     * unRegistObserver in onDestroy.
     */
    public void registObserver(){
        getActivity().getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI,true,mChatMsgObserver);
    }

    public void unRegistObserver(){
        getActivity().getContentResolver().unregisterContentObserver(mChatMsgObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, null);

        // These preferences are read only here. onResume reuses mLogin, accountId and accountType
        // as they were when the view was created.
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);

        // Logged in means both the stored user id and the provider type are non-empty. If either
        // is missing, the fragment runs in logged-out mode: the header opens the login screen, and
        // the device, message, logout and family circle rows are disabled below.
        mLogin = (accountId != null && !accountId.isEmpty() && accountType != null && !accountType.isEmpty());

        mUserInfoRL = (RelativeLayout) view.findViewById(R.id.user_info_rl);
        mUserInfoRL.setOnClickListener(v -> {
            Intent intent = new Intent();
            if (mLogin) {
                intent.setClass(getActivity(), InputAccountDetailsActivity.class);
            } else {
                intent.setClass(getActivity(), LoginActivity.class);
            }
            startActivity(intent);
        });

        userKickname = (TextView) view.findViewById(R.id.account_username);
        userPhone = (TextView) view.findViewById(R.id.account_phone);
        loginReg = (TextView) view.findViewById(R.id.account_login_reg);
        userHeadImg = (ImageView) view.findViewById(R.id.user_img_head);

        // Renders the locally built account info first. doGetAccount then re-renders the header if
        // the server call succeeds.
        if(mLogin){
            loginReg.setVisibility(View.GONE);
            userKickname.setVisibility(View.VISIBLE);
            userPhone.setVisibility(View.VISIBLE);
            userHeadImg.setEnabled(true);

            AccountInfo accountInfo = new AccountInfo(accountId, accountType);
            updateAccountUI(accountInfo);
            doGetAccount(accountId, accountType);
        }else{
            loginReg.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the header keeps its layout space while logged out.
            userKickname.setVisibility(View.INVISIBLE);
            userPhone.setVisibility(View.INVISIBLE);
            userHeadImg.setEnabled(false);
        }

        mDeviceManagerRL = (RelativeLayout) view.findViewById(R.id.device_manager_rl);
        mDeviceManagerRL.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(getActivity(), DeviceManagerActivity.class);
            startActivity(intent);
        });

        // A click does nothing unless the service instance exists and has a current member. That
        // member's IMEI is passed as DEVICEID.
        mFamilyCircleRL = (RelativeLayout) view.findViewById(R.id.family_circle_rl);
        mFamilyCircleRL.setOnClickListener(v -> {
            Intent intent = new Intent();
            HealthDayService mService = HealthDayService.getInstance();
            if (mService != null) {
                MemberBean mMember = mService.getCurrentUser();
                if (mMember != null) {
                    intent.putExtra("DEVICEID", mMember.getImei());
                    intent.setClass(getActivity(), FamilyCircleList.class);
                    startActivity(intent);
                }
            }
        });

        // A stored value of 1 hides the family circle row. The default 0 applies when the key is
        // unset.
        int re = Util.getPrefKeyValue("specialized",0);
        if(re == 1) {
            mFamilyCircleRL.setVisibility(View.GONE);
        }

        mTipSetTxt = (TextView) view.findViewById(R.id.tip_set);

        mMessageCenterRL = (RelativeLayout) view.findViewById(R.id.message_center_rl);
        // Unlike the family circle row, this opens even without a service or member. DEV_DID is
        // then left out of the intent.
        mMessageCenterRL.setOnClickListener(v -> {
            Intent intent = new Intent();
            HealthDayService mService = HealthDayService.getInstance();
            if (mService != null) {
                MemberBean mMember = mService.getCurrentUser();
                if (mMember != null) {
                    intent.putExtra("DEV_DID", mMember.getDid());
                }
            }
            intent.setClass(getActivity(), PushMsgListActivity.class);
            startActivity(intent);
        });

        mMyWalletRL = (RelativeLayout) view.findViewById(R.id.my_wallet);
        mMyWalletRL.setOnClickListener(v ->{
            Intent mIntent = new Intent(getActivity(), WalletActivity.class);
            startActivity(mIntent);
        });

        mAppQrcodeLayout = (RelativeLayout) view.findViewById(R.id.app_qrcode);
        mAppQrcodeLayout.setOnClickListener( v -> {
            showShare();
        });
        app_qrcode_img = (ImageView)view.findViewById(R.id.app_qrcode_img);
        app_qrcode_img.setOnClickListener( v -> {
            showQrcodeDialog();
        });

        mLogoutLayout = (RelativeLayout) view.findViewById(R.id.account_exit);
        mLogoutLayout.setOnClickListener(v -> {
            showLogOutDialog();
        });

        if (mLogin) {
            mDeviceManagerRL.setEnabled(true);
            mMessageCenterRL.setEnabled(true);
            mLogoutLayout.setEnabled(true);
            mFamilyCircleRL.setEnabled(true);
        } else {
            mDeviceManagerRL.setEnabled(false);
            mMessageCenterRL.setEnabled(false);
            mLogoutLayout.setEnabled(false);
            mFamilyCircleRL.setEnabled(false);
        }

        mAboutGuardianCloud = (RelativeLayout) view.findViewById(R.id.about_guardiancloud);
        mAboutGuardianCloud.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AboutGuardianCloudActivity.class);
            startActivity(intent);
        });

        mAccountManagement = (RelativeLayout) view.findViewById(R.id.account_management);
        mAccountManagement.setOnClickListener( v -> {
            Intent intent = new Intent(getActivity(), AccountManagementActivity.class);
            startActivity(intent);
        });

        mHandler = new MyHandler(getActivity());
        registObserver();
        return view;
    }

    /**
     * A null head name shows nothing. A cached file under LOCAL_PIC_PROFILE_PATH is used when
     * present, and only a missing file triggers a download. If the file exists but fails to
     * decode, the current image stays and nothing is downloaded.
     */
    private void showAccountHead(AccountInfo mAccountInfo, ImageView headImg) {
        String uri = mAccountInfo.getAccountHeadName();
        if (uri != null) {
            File file = new File(Util.LOCAL_PIC_PROFILE_PATH, uri);
            HealthDayLog.i(TAG, "==showMemberHead==" + file.getPath());
            if (file.exists()) {
                HealthDayLog.i(TAG, "==showMemberHead=exists=");
                Bitmap bm = Util.getLoacalBitmap(file.getPath());
                if (bm != null) {
                    headImg.setImageBitmap(bm);
                }
            } else {
                downloadHeadImage(mAccountInfo.getHead());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onResume() {
        super.onResume();
        HealthDayLog.i(TAG, "onResume ====onResume==>");
        // Runs on every resume, so the header and badge refresh after returning from other
        // screens. When logged out, the badge is not updated.
        if (mLogin) {
            AccountInfo accountInfo = new AccountInfo(accountId, accountType);
            updateAccountUI(accountInfo);
            updateTip();
        }
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        unRegistObserver();
        // Cancels a pending request, if any, with interruption allowed.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
    }

    public void showMyServiceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.my_service);
        builder.setMessage("是否拨打服务热线？");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly instead of opening the dialer, and it needs
                // the CALL_PHONE permission.
                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"4000000000"));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog rsDialog = builder.create();
        rsDialog.show();
    }

    public void showQrcodeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(R.drawable.app_download_qrcode);
        // setPadding takes pixels, so this is 30 px above and below, not dp.
        imageView.setPadding(0,30,0,30);
        builder.setView(imageView);

        AlertDialog rsDialog = builder.create();
        rsDialog.show();
    }

    public void showLogOutDialog(){
        final CustomComplexDialog complexDialog = new CustomComplexDialog(getContext(), getString(R.string.account_exit), getString(R.string.account_exit_summary), "确定", "取消", new CustomComplexDialog.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick() {
                logout();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        });
        complexDialog.show();
    }

    /**
     * Order: the child process check, then cancelling any pending request, then exiting the whole
     * application.
     */
    private void logout() {
        HealthDayService.checkChildProcess(getActivity(), "0");
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
        HealthDayApplication app = HealthDayApplication.getInstance();
        app.AppExit(true);
    }

    /**
     * On success, the bytes are saved to <external storage>/Watch/<last url segment>. Saving
     * happens only when the SD card is present, space is available and the directory is writable.
     * Otherwise saving is skipped silently, and the image is still shown. Write errors are logged
     * and not rethrown.
     */
    public void downloadHeadImage(final String url) {
        HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + url);
        HttpUtil.get(url, new BinaryHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
                if (!(Util.isExistSDCard() && Util.diskSpaceAvailable())) {
                } else {
                    File dFile;
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    if (!sdcardDir.canWrite()) {
                    } else {
                        dFile = new File(sdcardDir.getAbsolutePath() + "/Watch");
                        if (!dFile.exists()) {
                            dFile.mkdirs();
                        }

                        String filename = url.substring(url.lastIndexOf("/"));
                        File myCaptureFile = new File(dFile.getAbsolutePath(), filename);
                        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
                            fos.write(binaryData);
                            fos.flush();
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
                        }
                    }
                }

                // Decoded from the downloaded bytes whether or not saving worked. decodeByteArray
                // returns null for data it cannot decode, which clears the image.
                Bitmap bm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                userHeadImg.setImageBitmap(bm);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode" + statusCode);
            }
        });
    }

    /**
     * The request carries only the base JSON with an empty body. The account and type arguments
     * are not sent; they are stamped onto the parsed result instead.
     */
    private void doGetAccount(final String account, final String type) {
        String jsonData = null;
        try {
            JSONObject mJsonObject = HealthDayApplication.getBaseJson(63);
            mJsonObject.put("body", "");
            jsonData = mJsonObject.toString();
            HealthDayLog.i(TAG, "doGetAccount jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            // The request body is sent as UTF-8 JSON.
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();
                try {
                    String response = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(response);
                    HealthDayLog.i(TAG, "doGetAccount=" + response);
                    // Status 0 means success, and any other value goes to handleStatus. Malformed
                    // JSON, or a missing or non-numeric status or body, lands in the catch and
                    // shows the parse-error toast.
                    int status = jsonObject.getInt("status");
                    if (status == 0) {
                        AccountInfo mAccountInfo = JSON.parseObject(jsonObject.getJSONObject("body").toString(), AccountInfo.class);
                        // Username and type are overwritten with the logged-in values before the
                        // account is saved and shown.
                        mAccountInfo.setUsername(account);
                        mAccountInfo.setType(type);
                        mAccountInfo.saveAccountInfo();
                        updateAccountUI(mAccountInfo);
                        HealthDayLog.i(TAG, "JSON " + mAccountInfo);
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    if (isAdded()) {
                        showToast(getString(R.string.data_parsing_exception));
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                // Shown only while attached, because getString throws on a detached fragment.
                if (isAdded()) {
                    showToast(getString(R.string.network_connect_error_txt));
                }
            }
        });
    }

    public void updateAccountUI(AccountInfo accountInfo) {
        String kickName = accountInfo.getName();
        if (kickName == null || kickName.isEmpty()) {
            userKickname.setText(R.string.unset_kick_name);
        }else{
            userKickname.setText(kickName);
        }

        // The phone line shows the stored user id, not a field of accountInfo.
        userPhone.setText(accountId);

        showAccountHead(accountInfo,userHeadImg);
    }

    private void showShare() {
    }


}
