/*
 * Lets the signed-in user edit their account profile: nickname, real name, ID number, sex, birth
 * date and head picture, with the phone number shown read-only. initData fills the form from an
 * AccountInfo built from the stored user id and provider type. showAccountHead then shows a cached
 * head picture or downloads one. A new picture goes from the gallery or camera, through a crop
 * step, to an asynchronous upload; the returned path lands in mTempUploadPath, which mdAccount
 * sends as the head. Confirm checks the ID number and disables the button, then mdAccount posts a
 * JSON body and, on status 0, saves the new values locally and closes the screen.
 */
package com.teldatix.guardiancloud.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.MySpinnerAdapter;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.model.AccountInfo;
import com.teldatix.guardiancloud.util.AllCapTransformationMethod;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.IDCard;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Edits the current account's profile. The three request codes below send the gallery, camera and
 * crop results through onActivityResult as one chain.
 */
public class InputAccountDetailsActivity extends BaseActivity {
    private static final String TAG = "InputAccountDetailsActivity";
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    /**
     * Request code for the crop step, which starts after either the gallery or the camera returns;
     * its result carries the cropped picture.
     */
    private static final int PHOTO_CROP_DONE = 3;

    private String mImei = null;
    private int uId = -1;
    private String subid = null;
    private String mJumpPage = null;

    ImageView headImg;
    EditText nameEdit, phoneEdit, idNumberEdit, realNameEdit;
    TextView bornTextView;
    Spinner sexSp;
    Button sureBtn;
    private ImageView mBtnBack;
    private ProgressBar surePb;
    private ProgressBar uploadingPb;
    /**
     * accountId comes from the "userid" preference and also fills the read-only phone field;
     * accountType comes from "providerType".
     */
    String accountId = null;
    String accountType = null;
    /**
     * Holds the loaded profile, which the date picker reads and writes. It is replaced by an empty
     * AccountInfo after a successful save.
     */
    AccountInfo mAccountInfo = null;

    List<String> spnSexList;

    /**
     * MediaStore entry that camera() creates for the camera to write into. It is passed to the
     * crop step and deleted once the crop finishes or either step is cancelled, then reset to
     * null.
     */
    private Uri tmpPicFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_account_details);
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        // initActionbar returns the inflated custom bar, so the title and back button are looked
        // up inside it rather than in the content layout.
        final View customActionbar = initActionbar(R.layout.custom_actionbar_layout);
        TextView actionbarTitleTv = customActionbar.findViewById(R.id.custom_actionbar_title);
        actionbarTitleTv.setText(R.string.account_details);
        mBtnBack = customActionbar.findViewById(R.id.custom_actionbar_back);

        headImg = (ImageView)findViewById(R.id.wearer_head_img);
        uploadingPb = (ProgressBar)findViewById(R.id.upload_progressbar);
        nameEdit = (EditText)findViewById(R.id.wearer_name_edit);
        phoneEdit = (EditText)findViewById(R.id.wearer_phone_edit);
        realNameEdit = (EditText)findViewById(R.id.real_name_edit);
        idNumberEdit = (EditText)findViewById(R.id.id_number_edit);
        bornTextView = (TextView)findViewById(R.id.born_date_text);
        sexSp = (Spinner)findViewById(R.id.wearer_sex_sp);
        sureBtn = (Button)findViewById(R.id.page_input_wearer_btn);
        surePb = (ProgressBar)findViewById(R.id.sure_progressbar);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // The spinner position is the sex value itself: setSelection(getSex()) restores it and
        // mdAccount sends getSelectedItemPosition(). The array order must therefore match the
        // stored codes; for example, the entry at index 1 is sent as sex 1.
        spnSexList = new ArrayList<String>();
        String[] sexList = this.getResources().getStringArray(R.array.wearer_sex_array);
        Collections.addAll(spnSexList, sexList);
        MySpinnerAdapter spnAdapter = new MySpinnerAdapter(this, spnSexList);
        sexSp.setAdapter(spnAdapter);
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
        this.mAccountInfo = new AccountInfo(accountId, accountType);
        if (this.mAccountInfo.getName() != null) {
            this.nameEdit.setText(this.mAccountInfo.getName());
        }
        // The account id doubles as the phone number. The field is disabled so it can't be edited,
        // and mdAccount sends the stored username as "phone" instead.
        this.phoneEdit.setText(accountId);
        this.phoneEdit.setEnabled(false);
        if (this.mAccountInfo.getFullname() != null) {
            this.realNameEdit.setText(this.mAccountInfo.getFullname());
        }
        if (this.mAccountInfo.getIdnumber() != null) {
            this.idNumberEdit.setText(this.mAccountInfo.getIdnumber());
        }
        // getSex() is used directly as an index into the sex array, so it must lie within the
        // array's range.
        this.sexSp.setSelection(this.mAccountInfo.getSex());
        if (this.mAccountInfo.getBirthdate() != null) {
            this.bornTextView.setText(this.mAccountInfo.getBirthdate());
        }
        // Runs last so that the picture lookup uses the same AccountInfo that filled the text
        // fields.
        showAccountHead(this.mAccountInfo, this.headImg);
    }

    @Override
    protected void initListener() {
        super.initListener();

        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Leaves without saving; nothing typed on the form is kept.
                InputAccountDetailsActivity.this.finish();
            }
        });
        //选择头像
        headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDialog();
            }
        });
        //生日
        bornTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClickDialog();
            }
        });
        //确定按钮
        sureBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The key listener accepts both 'x' and 'X'. Upper-casing the text and writing it
                // back means the validator, and later mdAccount, see the same upper-case form.
                String idCardNumber = idNumberEdit.getText().toString().toUpperCase();
                idNumberEdit.setText(idCardNumber);
                // An empty ID number skips validation, so the field is optional. If the validator
                // throws, the error is only logged and the save goes ahead.
                if (idCardNumber != null && idCardNumber.length() > 0) {
                    try {
                        if (!IDCard.IDCardValidate(idCardNumber)) {
                            showToast("请输入正确的身份证号");
                            return;
                        }
                    } catch (Exception ex) {
                        HealthDayLog.e(TAG, "IDCardValidate "+ex.toString());
                    }
                }
                // Disabled before mdAccount to block a second tap while the request is built.
                // mdAccount turns the button back on at each of its early returns.
                InputAccountDetailsActivity.this.sureBtn.setEnabled(false);
                mdAccount();
            }
        });

        sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The transformation only shows the text in capitals. The key listener below limits input
        // to digits and X/x, and its TYPE_CLASS_NUMBER asks for a numeric soft keyboard.
        idNumberEdit.setTransformationMethod(new AllCapTransformationMethod (true));//全部大写
        idNumberEdit.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER;
            }
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars={'1','2','3','4','5','6','7','8','9','0','X','x'};
                return numberChars;
            }
        });
        // On losing focus, runs the same upper-casing and check as confirm, but only warns; it
        // never blocks saving.
        idNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus){//获得焦点
                    HealthDayLog.i(TAG,"hasFocus= "+hasFocus);
                }
                else{//失去焦点
                    HealthDayLog.i(TAG,"hasFocus= "+hasFocus);
                    String idCardNumber = idNumberEdit.getText().toString().toUpperCase();
                    idNumberEdit.setText(idCardNumber);
                    if (!idCardNumber.isEmpty()) {
                        try {
                            if (!IDCard.IDCardValidate(idCardNumber)) {
                                showToast("请输入正确的身份证号");
                            }
                        } catch (Exception ex) {
                            HealthDayLog.e(TAG, "IDCardValidate "+ex.toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * 生日选择
     */
    DatePickerDialog.OnDateSetListener mDateSet =new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Calendar.getInstance() carries the current time of day, and only year, month and day
            // are overwritten. The "yyyy-MM-dd" format then drops the time. monthOfYear is
            // zero-based like Calendar.MONTH, so it passes straight through: picking 5 March 1990
            // gives monthOfYear 2 and the text "1990-03-05".
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long millseconds = c.getTimeInMillis();
            String birthdate = Util.formatDateTime(new Date(millseconds), "yyyy-MM-dd");
            // Stored in mAccountInfo so the picker reopens on the chosen date. mdAccount reads the
            // TextView, not this field.
            mAccountInfo.setBirthdate(birthdate);
            bornTextView.setText(birthdate);
        }
    };

    public void showClickDialog(){
        Calendar c = Calendar.getInstance();
        Date accoundDate = null;
        // When no birth date is stored, or the text fails to parse to a date, the picker opens on
        // today's date.
        if (this.mAccountInfo.getBirthdate() != null) {
            accoundDate = Util.StrToDate(mAccountInfo.getBirthdate(), "yyyy-MM-dd");
        }
        c.setTime(accoundDate == null ? new Date() : accoundDate);
        DatePickerDialog dateDialog=new DatePickerDialog(InputAccountDetailsActivity.this,mDateSet ,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    //显示帐号头像
    private void showAccountHead(AccountInfo accountInfo, ImageView headImg) {
        // The cached file is looked up by head name under LOCAL_PIC_PROFILE_PATH; if it exists and
        // decodes, it is shown and the method returns. A missing file starts a download and shows
        // the default picture meanwhile. A file that exists but won't decode, or a null name, also
        // falls through to the default.
        String headImgName = accountInfo.getAccountHeadName();
        if(headImgName != null){
            File headFile = new File(Util.LOCAL_PIC_PROFILE_PATH, headImgName);
            HealthDayLog.i(TAG, "==showMemberHead=="+headFile.getPath());
            if(headFile.exists()){
                HealthDayLog.i(TAG, "==showMemberHead=exists=");
                Bitmap head = Util.getLoacalBitmap(headFile.getPath());
                if(head != null){
                    headImg.setImageBitmap(head);
                    return;
                }
            }else{
                // The download runs asynchronously. Control falls through to the default image,
                // which the download callback later replaces.
                downloadHeadImage(accountInfo.getHead());
            }
        }
        headImg.setImageResource(R.drawable.default_man_img);
    }

    /**
     * 对话框
     */
    private void selectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item index 0 opens the gallery and any other index opens the camera, so the order of
        // wearer_head_img_from must match.
        builder.setItems(R.array.wearer_head_img_from, (arg0, arg1) -> {
            if (arg1==0) {
                gallery();
            } else {
                camera();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, (arg0, arg1) -> arg0.cancel());
        builder.create().show();
    }

    /**
     * 从相册获取图片
     */
    public void gallery() {
        // Picks any image type; the URI returned is handed straight to the crop step.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 外部的拍照按钮
     *
     */
    public void camera() {
        String[] params = new String[]{Manifest.permission.CAMERA};
        // Asks for the camera permission with request code 100 and returns while it is still
        // missing. onRequestPermissionsResult handles code 100 and calls camera() again once the
        // permission is granted.
        PermissionUtil.requestPermissions(this, params, 100);
        if (!EasyPermissions.hasPermissions(this, params)) {
            return;
        }
        // 创建一个Intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        //下面这句指定调用相机拍照后的照片存储的路径
        if (CheckUtil.hasSdcard()) {
            ContentValues values = new ContentValues();
            // The RELATIVE_PATH column exists only from Android Q, so older versions use the
            // default picture location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Util.LOCAL_MEDIA_PICTURE_RELATIVE_PATH);
            }
            // The millisecond timestamp prefix keeps display names distinct between captures.
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, new Date().getTime() + "_gc_capture.jpeg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            tmpPicFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The write grant lets the camera app write into the URI this activity created.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
        }
        // Sets this activity's own result for its caller; it has no effect on the camera request.
        setResult(RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * Cropped picture kept in a field so the upload lambda can read it.
     */
    private Bitmap bitmap;
    /**
     * Server path of the last successful upload. It is empty until then and cleared after a failed
     * upload; when non-empty, mdAccount sends it in place of the stored head.
     */
    String mTempUploadPath = "";
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候执行
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == PHOTO_REQUEST_GALLERY) {
                // 从相册返回的数据
                if (data != null) {
                    // ImageUtil.cropProfilePic builds the crop request for the picked image; its
                    // result comes back as PHOTO_CROP_DONE.
                    Intent intent = ImageUtil.cropProfilePic(data.getData());
                    startActivityForResult(intent, PHOTO_CROP_DONE);
                }

            } else if (requestCode == PHOTO_REQUEST_CAMERA) {
                // 从相机返回的数据
                if (CheckUtil.hasSdcard()) {
                    Intent intent = ImageUtil.cropProfilePic(tmpPicFileUri);
                    startActivityForResult(intent, PHOTO_CROP_DONE);
                } else {
                    showToast(R.string.sdcard_not_exist_or_space_available);
                }

            } else if (requestCode == PHOTO_CROP_DONE) {
                try {
                    // 从剪切图片返回的数据
                    bitmap = null;
                    // For devices whose Build.MANUFACTURER matches this string, the cropped
                    // picture is read from FileUtil.getLocalPublicTmpPicUri(). Other devices take
                    // it from the "data" extra of the crop result.
                    if (Build.MANUFACTURER.equals("Xiaomi")) {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                    } else {
                        // If data is null, this call throws and the catch below shows the error
                        // toast.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            bitmap = extras.getParcelable("data");
                        }
                    }
                    if (bitmap != null) {
                        this.uploadingPb.setVisibility(View.VISIBLE);
                        // Uploads the picture off the calling thread and shows the progress bar
                        // meanwhile. On success the returned path becomes mTempUploadPath and is
                        // loaded into headImg. On error the path is cleared, so mdAccount falls
                        // back to the stored head.
                        NetworkHandleUtil.executeAsync(() -> FileUtil.uploadPicWithBitmapAndFileType(bitmap, 6), new NetworkHandleUtil.NetworkCallback<String>() {
                            @Override
                            public void onComplete(String filePath) {
                                InputAccountDetailsActivity.this.uploadingPb.setVisibility(View.INVISIBLE);
                                mTempUploadPath = filePath;
                                ImageUtil.getInstance().loadImage(InputAccountDetailsActivity.this, mTempUploadPath, headImg);
                            }
                            @Override
                            public void onError(Exception e) {
                                InputAccountDetailsActivity.this.uploadingPb.setVisibility(View.INVISIBLE);
                                showToast("系统出现了点问题");
                                HealthDayLog.e("", "", e);
                                mTempUploadPath = "";
                            }
                        });
                    } else {
                        showToast(R.string.pic_cut_failed);
                    }
                } catch (Exception e) {
                    this.uploadingPb.setVisibility(View.INVISIBLE);
                    showToast("系统出现了点问题");
                    HealthDayLog.e("", "", e);
                } finally {
                    // Runs whether the crop succeeded or failed, so each capture's temporary
                    // MediaStore row is removed once cropping ends.
                    if (tmpPicFileUri != null) {
                        getContentResolver().delete(tmpPicFileUri, null, null);
                        tmpPicFileUri = null;
                    }
                }
            }
        } else if (tmpPicFileUri != null && (requestCode == PHOTO_REQUEST_CAMERA || requestCode == PHOTO_CROP_DONE)) {
            getContentResolver().delete(tmpPicFileUri, null, null);
            tmpPicFileUri = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 100 is the one camera() passes when requesting the camera permission.
            case 100:
                if (EasyPermissions.hasPermissions(this, permissions)) {
                    camera();
                } else {
                    showToast(R.string.permission_denied);
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        HealthDayLog.d(TAG, "-->onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Turns confirm back on whenever the screen returns to the foreground, including after the
        // picker and crop screens.
        this.sureBtn.setEnabled(true);
    }

    @Override
    protected void onPause() {
        HealthDayLog.d(TAG, "-->onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        HealthDayLog.d(TAG, "-->onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * 修改用户信息
     */
    private void mdAccount() {
        final String nickName = this.nameEdit.getEditableText().toString();
        final String idCardNumber = this.idNumberEdit.getEditableText().toString();
        if (nickName.isEmpty()) {
            showToast(R.string.input_nickname_tip);
            this.sureBtn.setEnabled(true);
            return;
        }
        // A second check, through CheckUtil.isCarId, on any non-empty ID. It applies even when the
        // IDCard check in the click handler threw.
        if (!TextUtils.isEmpty(idCardNumber) && !CheckUtil.isCarId(idCardNumber)) {
            showToast(R.string.input_idNumber_tip);
            this.sureBtn.setEnabled(true);
            return;
        }
        final int sex = this.sexSp.getSelectedItemPosition();
        final String fullname = this.realNameEdit.getEditableText().toString();
        final String birthdate = this.bornTextView.getText().toString();
        // Defaults to the stored head; a non-empty mTempUploadPath from a fresh upload replaces
        // it.
        String headName = this.mAccountInfo.getHead();
        if (this.mTempUploadPath != null && !this.mTempUploadPath.isEmpty()) {
            headName = this.mTempUploadPath;
        }

        // A separate copy that is saved locally only after the server returns status 0, so a
        // rejected request leaves the stored profile unchanged.
        final AccountInfo accountInfo=new AccountInfo();
        accountInfo.setUsername(this.mAccountInfo.getUsername());
        accountInfo.setType(this.mAccountInfo.getType());
        accountInfo.setName(nickName);
        accountInfo.setSex(sex);
        accountInfo.setIdnumber(idCardNumber);
        accountInfo.setFullname(fullname);
        accountInfo.setBirthdate(birthdate);
        accountInfo.setHead(headName);
        HealthDayLog.i(TAG, "mdAccount accountInfo="+ accountInfo);

        String jsonData;
        try {
            // The base JSON from getBaseJson carries the request header; the profile fields go
            // under "body".
            JSONObject headjson = HealthDayApplication.getBaseJson(64);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("name", nickName);
            jsonBody.put("sex", sex);
            jsonBody.put("head", headName);
            jsonBody.put("phone", this.mAccountInfo.getUsername());
            jsonBody.put("idnumber", idCardNumber);
            jsonBody.put("fullname", fullname);
            jsonBody.put("birthdate", birthdate);
            headjson.put("body", jsonBody);
            jsonData = headjson.toString();
            HealthDayLog.i(TAG, "mdAccount jsonData="+jsonData);
        } catch (JSONException e1) {
            e1.printStackTrace();
            this.sureBtn.setEnabled(true);
            return;
        }
        StringEntity entity;
        try {
            // Encoded as UTF-8 so non-ASCII names and text reach the server intact.
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.sureBtn.setEnabled(true);
            return;
        }
        this.sureBtn.setEnabled(false);
        this.surePb.setVisibility(View.VISIBLE);
        HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                InputAccountDetailsActivity.this.surePb.setVisibility(View.INVISIBLE);
                try {
                    // Decoded with the platform default charset before parsing.
                    String jsonString = new String(responseBody);
                    JSONObject json = new JSONObject(jsonString);
                    HealthDayLog.i(TAG, "mdAccount="+jsonString);
                    int status = json.getInt("status");
                    // Status 0 means success. Any other status goes to handleStatus, and a parse
                    // failure shows the data-parsing toast.
                    if (status == 0) {
                        accountInfo.saveAccountInfo();
                        InputAccountDetailsActivity.this.mAccountInfo = new AccountInfo();
                        showToast(getString(R.string.modify_success));
                        finish();
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception ex) {
                    HealthDayLog.e(TAG, ex.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
                // Re-enabled after every response, including after finish() on success.
                InputAccountDetailsActivity.this.sureBtn.setEnabled(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "=mdMember=onFailure====");
                InputAccountDetailsActivity.this.sureBtn.setEnabled(true);
                InputAccountDetailsActivity.this.surePb.setVisibility(View.INVISIBLE);
                showToast(getString(R.string.modify_fail));
            }
        });
    }

    /**
     * Fetches the head picture bytes and, when storage is available and writable, caches them
     * under LOCAL_PIC_PROFILE_PATH. The image is decoded and shown from the bytes whether or not
     * the cache write succeeded.
     */
    public void downloadHeadImage(final String headURL){
        HealthDayLog.i(TAG, "downloadHeadImage===post==url====="+headURL);

        HttpUtil.get(headURL, new BinaryHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
                if(Util.isExistSDCard() && Util.diskSpaceAvailable()){
                    File sdCardDir = new File(Util.LOCAL_PIC_PROFILE_PATH);
                    if(!sdCardDir.exists()){
                        sdCardDir.mkdirs();
                    }
                    if(sdCardDir.canWrite()){
                        // The substring keeps the leading slash; File(parent, child) still
                        // resolves it inside sdCardDir. For example, ".../img/a.jpg" gives
                        // "/a.jpg", which is saved as a.jpg in that folder.
                        String fileName = headURL.substring(headURL.lastIndexOf("/"));
                        File fos = new File(sdCardDir.getAbsolutePath(), fileName);
                        try (FileOutputStream fileOutStream = new FileOutputStream(fos)) {
                            fileOutStream.write(binaryData);
                            fileOutStream.flush();
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadHeadImage=="+e.toString());
                        }
                    }
                }
                Bitmap imgbtm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                headImg.setImageBitmap(imgbtm);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Failure is only logged, so the default picture set by showAccountHead stays.
                HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"+statusCode);
            }
        });
    }
}
