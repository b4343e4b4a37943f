/*
 * Edits the profile of the wearer bound to one device. init looks up the member in the local
 * health database by the IMEI extra, initData fills the form, and the confirm button turns the
 * form into a JSON body posted to the app server; the local row changes only after the reply
 * reports status 0. Members whose admin flag is 1 get the full form and a changeable head picture,
 * while any other member sees only the nickname, which is sent as a memo. A new head picture goes
 * from gallery or camera to a crop, then to a background upload, then to a second post that
 * records the uploaded path. The address lives in the pcaTxt text plus a "lat;lng" tag, set either
 * from the stored member or from the location activity's result.
 */
package com.teldatix.guardiancloud.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.DeviceManagerActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.MySpinnerAdapter;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.BaiduMapPlace;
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
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class InputWearerInfoActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "InputWearerInfoActivity";

    /**
     * Request codes matched in onActivityResult; the camera and gallery branches both start the
     * crop with PHOTO_CROP_DONE, so a crop result arrives there whichever source was used.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_CROP_DONE = 3;
    private static final int LOCATE_REQUEST = 4;
    /**
     * MediaStore entry the camera writes into; it stays set until the crop result, or a cancelled
     * capture or crop, deletes the entry and nulls the field.
     */
    private Uri tmpPicFileUri;
    /**
     * Display name for that MediaStore entry, which goes under Pictures/GuardianCloud on Android Q
     * and later.
     */
    private static final String tmpCroppedFileName = "cropped_image.jpg";

    /**
     * IMEI extra that init uses to find the member; with no match the activity finishes.
     */
    private String mImei = null;
    private int uId = -1;
    private String subid = null;
    /**
     * JUMPPAGE extra: "DM" or "MM" makes a successful save just close this screen, and any other
     * value, null included, opens the home screen in a fresh task.
     */
    private String mJumpPage = null;
    String accountId;
    String accountType = null;
    /**
     * Server path of the last uploaded head picture, reset to empty when an upload fails.
     */
    String mTempUploadPath = "";
    /**
     * Member row loaded in init; doMembersSetHead and doModifyMemberMemo change this same object
     * after a successful reply, while doModifyMember saves a separate copy.
     */
    MemberBean mMember = null;
    /**
     * Format strings that take the numeric value; the step list reuses the height format.
     */
    String mHeightUint;
    String mWeightUint;

    LinearLayout ll_wear_info_ll;
    RelativeLayout rl_wearer_head_img_rl;
    private TextView mCustomTitle;
    private ImageView mBtnBack;
    EditText nameEdit;
    ImageView headImg;
    EditText phoneEdit;
    Spinner sexSp;
    Spinner ageSp;
    Spinner weightSp;
    Spinner heightSp;
    Spinner stepSp;
    Spinner bloodTypeSp;
    EditText realNameEdit;
    EditText idNumberEdit;
    EditText occupationEdit;
    TextView pcaTxt;
    EditText detailAddressEdit;
    EditText firstGuardianEdit;
    EditText secondGuardianEdit;
    private ProgressBar surePb;
    Button sureBtn;
    private ProgressBar uploadingPb;
    List<String> spnSexList;
    List<String> spnAgeList;
    List<String> spnWeightList;
    List<String> spnHeightList;
    List<String> spnStepList;
    List<String> spnBloodTypeList;
    /**
     * Cropped head picture kept in a field so that the background upload and its callback both
     * read it; a later crop replaces it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_wearer_info_layout);
        accountId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
    }

    @Override
    protected void init() {
        super.init();
        Intent intent = getIntent();
        if (intent != null) {
            mImei = intent.getStringExtra("IMEI");
            mJumpPage = intent.getStringExtra("JUMPPAGE");
        }

        // Only the first row returned for the device is used, and the cursor is closed whether or
        // not a row was found.
        if (mImei != null && !mImei.isEmpty()) {//根据Imei获取当前成员
            Cursor cursor = HealthControl.getInstance().getMembersByDevId(mImei);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mMember = new MemberBean(cursor);
                }
                cursor.close();
            }
        }

        // No member for this device (missing or empty IMEI, or no row) ends the screen.
        if (mMember == null) {
            finish();
        }
    }

    @Override
    protected void initView() {
        View titleView = initActionbar(R.layout.custom_actionbar_layout);//设置标题栏
        mCustomTitle = titleView.findViewById(R.id.custom_actionbar_title);
        mBtnBack = titleView.findViewById(R.id.custom_actionbar_back);

        nameEdit = findViewById(R.id.wearer_name_edit);
        ll_wear_info_ll = findViewById(R.id.ll_wear_info_ll);
        rl_wearer_head_img_rl = findViewById(R.id.rl_wearer_head_img_rl);
        headImg = findViewById(R.id.wearer_head_img);
        uploadingPb = findViewById(R.id.upload_progressbar);
        phoneEdit = findViewById(R.id.wearer_phone_edit);
        sexSp = findViewById(R.id.wearer_sex_sp);
        ageSp = findViewById(R.id.wearer_age_sp);
        weightSp = findViewById(R.id.wearer_weight_sp);
        heightSp = findViewById(R.id.wearer_height_sp);
        stepSp = findViewById(R.id.wearer_step_sp);
        bloodTypeSp = findViewById(R.id.wearer_bloodtype_sp);
        realNameEdit = findViewById(R.id.wearer_real_name_edit);
        idNumberEdit = findViewById(R.id.wearer_id_number_edit);
        occupationEdit = findViewById(R.id.wearer_occupation_edit);
        pcaTxt = findViewById(R.id.address_pca);
        detailAddressEdit = findViewById(R.id.address_edit);
        firstGuardianEdit = findViewById(R.id.first_guardian_edit);
        secondGuardianEdit = findViewById(R.id.second_guardian_edit);
        surePb = findViewById(R.id.sure_progressbar);
        sureBtn = findViewById(R.id.page_input_wearer_btn);

    }

    @Override
    protected void initData() {
        // Admin members (flag 1) get every field; initListData runs first so the spinners have
        // adapters before setSelection is called on them.
        if (mMember.getAdmin() == 1) {
            mCustomTitle.setText(R.string.input_wearer_txt);
            initListData();
            nameEdit.setText(mMember.getName());
            showMemberHead(mMember, headImg);//设置头像
            // Sex is used as a zero-based position directly, and so is blood type, though
            // getUseMember later sends back the list text for blood type.
            sexSp.setSelection(mMember.getSex());//性别
            // Spinner positions start at 0 while stored values start at 1, so each value is
            // shifted down by one: an age of 30 selects position 29, and getUseMember adds the 1
            // back.
            ageSp.setSelection(mMember.getAge() - 1);//年龄
            weightSp.setSelection(mMember.getWeight() - 1);//体重
            heightSp.setSelection(mMember.getHeight() - 1);//身高
            stepSp.setSelection(mMember.getStep() - 1);//特征步长
            bloodTypeSp.setSelection(mMember.getBloodType());
            phoneEdit.setText(mMember.getPhone());
            realNameEdit.setText(mMember.getFullname());
            idNumberEdit.setText(mMember.getIdnumber());
            if (!TextUtils.isEmpty(mMember.getIdnumber())) {//如果已经有身份证信息则不允许修改
                idNumberEdit.setEnabled(false);
            }
            occupationEdit.setText(mMember.getProfession());
            pcaTxt.setText(mMember.getSelectAddress());
            // The tag carries the coordinates as "lat;lng", e.g. "31.2;121.5", which getUseMember
            // splits on the semicolon.
            pcaTxt.setTag(mMember.getLat() + ";" + mMember.getLng());
            detailAddressEdit.setText(mMember.getDetailAddress());
            firstGuardianEdit.setText(mMember.getOne());
            secondGuardianEdit.setText(mMember.getTwo());
        } else {
            mCustomTitle.setText(R.string.input_kickname_txt);
            nameEdit.setText(mMember.getName());
            rl_wearer_head_img_rl.setVisibility(View.INVISIBLE);
            ll_wear_info_ll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mBtnBack.setOnClickListener(view -> finish());
        headImg.setOnClickListener(v -> selectDialog()); //设置头像

        // The device id is handed to the location activity, whose answer comes back under
        // LOCATE_REQUEST in onActivityResult.
        pcaTxt.setOnClickListener(v -> {//选择地址
            Intent evIt = new Intent();
            evIt.putExtra("DEV_DID", mMember.getDid());
            evIt.setClass(this, BaiduMapPlace.class);
            startActivityForResult(evIt, LOCATE_REQUEST);
        });

        idNumberEdit.setTransformationMethod(new AllCapTransformationMethod(true));//输入身份证号小写自动变大写
        // Only digits and X or x can be typed; the transformation above shows them in capitals,
        // while the stored text is upper-cased only when focus leaves or the form is submitted.
        idNumberEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                char[] numberChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x'};
                return numberChars;
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });

        // On leaving the field the text is upper-cased and written back; a non-empty value that
        // fails the check only raises a toast, and the save is blocked later by the confirm
        // button.
        idNumberEdit.setOnFocusChangeListener((view, b) -> {//判断身份证输入是否正确
            if (b) {
                HealthDayLog.i(TAG, "hasFocus= " + b);
            } else {
                HealthDayLog.i(TAG, "hasFocus= " + b);
                String idNumber = idNumberEdit.getText().toString().toUpperCase();
                idNumberEdit.setText(idNumber);
                if (!idNumber.isEmpty()) {
                    try {
                        if (!IDCard.IDCardValidate(idNumber)) {
                            showToast("请输入正确的身份证号");
                        }
                    } catch (Exception e) {
                        // An exception from the checker is logged and the entry is left as typed.
                        HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
                    }
                }
            }
        });

        // Runs the same ID-number check as the focus listener, but here a failed check stops the
        // save; an empty number skips the check, and an exception from the checker is logged while
        // the save goes on.
        sureBtn.setOnClickListener(v -> {//确定按钮
            String idNumber = idNumberEdit.getText().toString().toUpperCase();
            idNumberEdit.setText(idNumber);
            if (idNumber != null && idNumber.length() > 0) {
                try {
                    if (!IDCard.IDCardValidate(idNumber)) {
                        showToast("请输入正确的身份证号");
                        return;
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, "IDCardValidate " + e.toString());
                }
            }
            // The button stays disabled while a save is in progress; each early return below and
            // each server callback turns it back on.
            sureBtn.setEnabled(false);
            // Admin members send the full profile; others send only the nickname, as a memo.
            if (mMember.getAdmin() == 1) {
                doModifyMember(mMember);
            } else {
                doModifyMemberMemo(mMember);
            }
        });

    }

    /**
     * Builds the value lists shown by the spinners and attaches them. Position p in each numeric
     * list stands for the value p+1: age and step positions 0..119 give 1..120, and weight and
     * height positions 0..249 give 1..250.
     */
    private void initListData() {
        spnSexList = new ArrayList<>();
        String[] strs = getResources().getStringArray(R.array.wearer_sex_array);
        mHeightUint = getString(R.string.height_unit_txt);
        mWeightUint = getString(R.string.weight_unit_txt);
        Collections.addAll(spnSexList, strs);

        spnAgeList = new ArrayList<>();
        for (int i = 1; i <= 120; i++) {
            spnAgeList.add(String.valueOf(i));
        }
        spnWeightList = new ArrayList<>();
        for (int i = 1; i <= 250; i++) {
            // Each entry is the unit format string filled with the number, so the shown text
            // carries its unit while the saved value is only the position plus one.
            spnWeightList.add(String.format(mWeightUint, i));
        }
        spnHeightList = new ArrayList<>();
        for (int i = 1; i <= 250; i++) {
            spnHeightList.add(String.format(mHeightUint, i));
        }
        spnStepList = new ArrayList<>();
        for (int i = 1; i <= 120; i++) {
            spnStepList.add(String.format(mHeightUint, i));
        }
        spnBloodTypeList = new ArrayList<>();
        String[] bloodTypeStrs = getResources().getStringArray(R.array.wearer_bloodtype_array);
        Collections.addAll(spnBloodTypeList, bloodTypeStrs);
        // Adapters are attached only after all lists exist, and only admin members reach this
        // method.
        sexSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnSexList));
        sexSp.setOnItemSelectedListener(this);
        ageSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnAgeList));
        ageSp.setOnItemSelectedListener(this);
        weightSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnWeightList));
        weightSp.setOnItemSelectedListener(this);
        heightSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnHeightList));
        heightSp.setOnItemSelectedListener(this);
        stepSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnStepList));
        stepSp.setOnItemSelectedListener(this);
        bloodTypeSp.setAdapter(new MySpinnerAdapter(InputWearerInfoActivity.this, spnBloodTypeList));
        bloodTypeSp.setOnItemSelectedListener(this);
    }

    private void showMemberHead(MemberBean memberBean, ImageView img) {//显示头像
        // A null head name shows the default picture. A name whose file already exists under the
        // local profile path is decoded from disk, and a null decode leaves the image as it was.
        // Any other name fetches the picture from the member's head URL.
        String file_Name = memberBean.getHeadPicName();

        if (file_Name != null) {
            File file_path = new File(Util.LOCAL_PIC_PROFILE_PATH, file_Name);
            HealthDayLog.i(TAG, "==showMemberHead==" + file_path.getPath());
            if (file_path.exists()) {//如果下载下来的有头像
                HealthDayLog.i(TAG, "==showMemberHead=exists=");
                Bitmap bitmap = Util.getLoacalBitmap(file_path.getPath());    //从本地取图片(在cdCard中获取)
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                }
            } else {
                // The download sets the headImg field when it arrives, whatever view was passed in
                // as img.
                downloadHeadImage(memberBean.getHead());//下载头像
            }
        } else {
            img.setImageResource(R.drawable.default_man_img);
        }
    }

    /**
     * Item 0 of the source array opens the gallery and any other item opens the camera; cancel
     * only dismisses the dialog.
     */
    private void selectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    gallery();
                } else {
                    camera();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 从相册中获取
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Any image type may be picked, and the chosen URI comes back under PHOTO_REQUEST_GALLERY.
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera() {
        // Request code 100 ties this request to onRequestPermissionsResult, which calls camera
        // again once the permission is granted; until then the method returns here without
        // starting the camera.
        String[] perms = {Manifest.permission.CAMERA};
        PermissionUtil.requestPermissions(this, perms, 100);
        if (!EasyPermissions.hasPermissions(this, perms)) {
            return;
        }

        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without external storage no MediaStore entry is made and no output URI is passed, so
        // tmpPicFileUri keeps whatever value it had.
        if (CheckUtil.hasSdcard()) {
            // 判断存储卡是否可以用，可用进行存储
            ContentValues values = new ContentValues();
            // RELATIVE_PATH is a column from Q onward, so older versions insert the entry without
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GuardianCloud");
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, tmpCroppedFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The inserted entry's URI is both where the camera writes and what the crop later
            // reads, so it has to be deleted afterwards, which onActivityResult does.
            tmpPicFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
        }
        // Sets this activity's own result for its caller; the capture itself comes back separately
        // under PHOTO_REQUEST_CAMERA.
        setResult(RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results do nothing here, except that a cancelled capture or crop removes the
        // pending camera entry.
        if (RESULT_OK == resultCode) {
            // Each successful photo result feeds the next step: camera and gallery both start the
            // crop, and the crop result leads to the upload.
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    // 调用相机后返回
                    if (CheckUtil.hasSdcard()) {
                        //裁剪照片
                        startActivityForResult(ImageUtil.cropProfilePic(tmpPicFileUri), PHOTO_CROP_DONE);
                    } else {
                        // Without external storage the capture is not cropped and only a toast is
                        // shown.
                        showToast(R.string.sdcard_not_exist_or_space_available);
                    }
                    break;
                case PHOTO_REQUEST_GALLERY:
                    // 从相册返回
                    if (data != null) {
                        // The picked image's URI is cropped directly with no MediaStore entry of
                        // its own, though the finally block below still deletes any leftover
                        // camera entry.
                        Uri uri = data.getData();
                        startActivityForResult(ImageUtil.cropProfilePic(uri), PHOTO_CROP_DONE);
                    }
                    break;
                case PHOTO_CROP_DONE://裁剪完成后
                    try {
                        // Cleared first so that a failed read leaves null and shows the cut-failed
                        // toast, not an older picture.
                        bitmap = null;
                        // On devices whose Build.MANUFACTURER equals the checked name, the cropped
                        // picture is read from FileUtil's shared temporary URI; on any other
                        // device it comes from the "data" extra of the crop result.
                        if (Build.MANUFACTURER.equals("Xiaomi")) {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                        } else {
                            Bundle bundle = data.getExtras();
                            if (bundle != null) {
                                bitmap = bundle.getParcelable("data");
                            }
                        }
                        if (bitmap != null) {//如果截取过来的图片不为空
                            uploadingPb.setVisibility(View.VISIBLE);
                            // The upload runs through NetworkHandleUtil with file type 6. Its
                            // completion hides the progress bar, keeps the returned server path,
                            // posts that path with doMembersSetHead and shows the bitmap.
                            NetworkHandleUtil.executeAsync(() -> {
                                return FileUtil.uploadPicWithBitmapAndFileType(bitmap, 6);//上传头像到服务器
                            }, new NetworkHandleUtil.NetworkCallback<String>() {
                                @Override
                                public void onComplete(String uploadFilePath) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    mTempUploadPath = uploadFilePath;
                                    doMembersSetHead(mTempUploadPath);//设置服务器头像路径
                                    headImg.setImageBitmap(bitmap);//显示头像
                                }

                                @Override
                                public void onError(Exception e) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    showToast("系统出现了点问题");
                                    // A failed upload clears the stored path and leaves the
                                    // current picture in place.
                                    mTempUploadPath = "";
                                    HealthDayLog.e("", "", e);
                                }
                            });
                        } else {
                            showToast(R.string.pic_cut_failed);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the cropped picture hides the progress bar
                        // and shows a generic error toast.
                        uploadingPb.setVisibility(View.INVISIBLE);
                        showToast("系统出现了点问题");
                        HealthDayLog.e("", "", e);
                    } finally {
                        // The pending camera entry is deleted as soon as the bitmap is read,
                        // before the upload ends, because the upload works from the in-memory
                        // bitmap; this also runs after gallery crops if an earlier entry is still
                        // set.
                        if (tmpPicFileUri != null) {
                            getContentResolver().delete(tmpPicFileUri, null, null);
                            tmpPicFileUri = null;
                        }
                    }
                    break;
                case LOCATE_REQUEST://添加定位结果
                    // -999 marks a missing coordinate. The place is accepted only when both
                    // coordinates and a non-empty text come back; e.g. lat 31.2 and lng 121.5 give
                    // the tag "31.2;121.5".
                    double lat = data.getDoubleExtra("LatLng_lat", -999);
                    double lng = data.getDoubleExtra("LatLng_lng", -999);
                    String locateAddr = data.getStringExtra("LocateAddr");
                    if (lat != -999 && lng != -999 && locateAddr != null && !locateAddr.isEmpty()) {
                        pcaTxt.setText(locateAddr);
                        pcaTxt.setTag(lat + ";" + lng);
                    } else {
                        showToast(R.string.get_address_failed);
                    }
                    break;
            }
        } else if (tmpPicFileUri != null && (requestCode == PHOTO_REQUEST_CAMERA || requestCode == PHOTO_CROP_DONE)) {
            // Only camera and crop requests own the entry, so a cancelled gallery pick or location
            // request leaves it alone.
            getContentResolver().delete(tmpPicFileUri, null, null);
            tmpPicFileUri = null;
        }
        // The base class still receives every result, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the one camera uses; hasPermissions is checked again instead of reading
        // grantResults, and a grant restarts camera so the capture goes on without another tap.
        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                camera();
            } else {
                showToast(R.string.permission_denied);
            }
        }
    }

    /**
     * These lifecycle overrides only log around the base call.
     */
    @Override
    protected void onStart() {
        HealthDayLog.d(TAG, "-->onStart");
        super.onStart();

    }

    @Override
    protected void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();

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

    private void doMembersSetHead(final String head) {//设置头像
        // Builds a body with the device id, headtype 2 and the uploaded path under "body" of the
        // base JSON; a JSON or encoding error logs and returns before any dialog is shown.
        String jsonData = null;
        try {
            JSONObject object = HealthDayApplication.getBaseJson(50);
            JSONObject subJson = new JSONObject();
            subJson.put("did", mMember.getDid());
            subJson.put("headtype", 2);
            subJson.put("headurl", head);
            object.put("body", subJson);
            jsonData = object.toString();
            HealthDayLog.i(TAG, "doMembersSetHead jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, stringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before parsing, so it closes on every reply, parsable or
                // not.
                dismissDialog();
                try {
                    String responseData = new String(responseBody);
                    JSONObject jsonResponse = new JSONObject(responseData);
                    HealthDayLog.i(TAG, "doMembersSetHead=" + responseData);
                    int status = jsonResponse.getInt("status");
                    // Only status 0 gives mMember and its database row the new path; other
                    // statuses go to handleStatus.
                    if (status == 0) {
                        showToast(R.string.modify_success);
                        mMember.setHead(head);
                        HealthControl.getInstance().updateMemberHeadById(mMember.getId(), mMember.getHead());
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    /**
     * Spinner choices need no immediate handling, because getUseMember reads each spinner's
     * position when the form is submitted.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Returns a new MemberBean built from the form plus the unchanged id, device id, admin flag,
     * birth date, device type, head and IMEI of the given member. It returns null after a toast
     * when the nickname is empty or the address is half filled, and by then the confirm button is
     * already re-enabled.
     */
    public MemberBean getUseMember(final MemberBean member) {
        String name = nameEdit.getEditableText().toString();
        if (name == null || name.equals("")) {
            showToast(R.string.input_nickname_tip);
            sureBtn.setEnabled(true);
            return null;
        }

        MemberBean useMember = new MemberBean();
        useMember.setId(member.getId());
        useMember.setDid(member.getDid());
        useMember.setAdmin(member.getAdmin());
        useMember.setName(name);//设置名字
        // Positions map back to values by adding 1, the reverse of the shift in initData: position
        // 29 saves age 30.
        useMember.setAge(ageSp.getSelectedItemPosition() + 1);//年龄
        useMember.setBirthdate(member.getBirthdate());//出生日期
        useMember.setHeight(heightSp.getSelectedItemPosition() + 1);//身高
        useMember.setStep(stepSp.getSelectedItemPosition() + 1);//特征步长
        useMember.setWeight(weightSp.getSelectedItemPosition() + 1);//体重
        useMember.setSex(sexSp.getSelectedItemPosition());//性别
        // The blood group is saved as the displayed text of the chosen entry, not as its index.
        useMember.setBloodgroup(spnBloodTypeList.get(bloodTypeSp.getSelectedItemPosition()));
        useMember.setPhone(phoneEdit.getEditableText().toString());
        useMember.setFullname(realNameEdit.getEditableText().toString());
        useMember.setIdnumber(idNumberEdit.getEditableText().toString());
        useMember.setProfession(occupationEdit.getEditableText().toString());

        useMember.setOne(firstGuardianEdit.getText().toString());
        useMember.setTwo(secondGuardianEdit.getText().toString());
        useMember.setDevicetype(member.getDevicetype());

        // Semicolons are stripped from both address parts because a single semicolon later joins
        // them into one field.
        String address = pcaTxt.getText().toString().trim().replace(";", "");
        String pcaCode = (String) pcaTxt.getTag();
        String detailAddress = detailAddressEdit.getText().toString().trim().replace(";", "");

        // Both parts or neither: a picked place without a detail line, or a detail line without a
        // picked place, is rejected.
        if ((!address.isEmpty() && detailAddress.isEmpty()) || (address.isEmpty() && !detailAddress.isEmpty())) {
            showToast(R.string.please_complete_address);
            sureBtn.setEnabled(true);
            return null;
        }

        // With no address at all, the coordinates are stored as 0.0.
        if (address.isEmpty()) {
            useMember.setAddress("");
            useMember.setLat(0.0);
            useMember.setLng(0.0);
        } else {
            // E.g. place "A" and detail "B 5" are saved as "A;B 5", and the tag "31.2;121.5" gives
            // lat 31.2 and lng 121.5.
            useMember.setAddress(address + ";" + detailAddress);
            String[] pcas = pcaCode.split("[;]");
            useMember.setLat(Double.parseDouble(pcas[0]));
            useMember.setLng(Double.parseDouble(pcas[1]));
        }
        useMember.setHead(member.getHead());
        useMember.setImei(member.getImei());
        return useMember;
    }

    //修改成员资料
    private void doModifyMember(final MemberBean member) {
        // Reached only for admin members, whose spinners have adapters; null means validation
        // failed and the button was already re-enabled.
        final MemberBean useMemb = getUseMember(member);
        if (useMemb == null) {
            return;
        }
        String jsonData = null;
        try {
            // Each field of the edited copy goes into "body", and the entity is encoded as UTF-8
            // so non-ASCII text keeps its characters.
            JSONObject object = HealthDayApplication.getBaseJson(110);
            JSONObject subJson = new JSONObject();
            subJson.put("did", useMemb.getDid());
            subJson.put("name", useMemb.getName());
            subJson.put("age", useMemb.getAge());
            subJson.put("height", useMemb.getHeight());
            subJson.put("step", useMemb.getStep());
            subJson.put("weight", useMemb.getWeight());
            subJson.put("sex", useMemb.getSex());

            subJson.put("birthdate", useMemb.getBirthdate());
            subJson.put("idnumber", useMemb.getIdnumber());
            subJson.put("phone", useMemb.getPhone());
            subJson.put("fullname", useMemb.getFullname());
            subJson.put("birthdate", useMemb.getBirthdate());
            subJson.put("bloodgroup", useMemb.getBloodgroup());

            subJson.put("profession", useMemb.getProfession());
            subJson.put("address", useMemb.getAddress());
            subJson.put("lat", useMemb.getLat());
            subJson.put("lng", useMemb.getLng());

            subJson.put("one", useMemb.getOne());
            subJson.put("two", useMemb.getTwo());
            object.put("body", subJson);
            jsonData = object.toString();
            HealthDayLog.i(TAG, "doModifyMember jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, stringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();
                // The button is re-enabled as soon as any reply arrives, before the status is
                // read.
                sureBtn.setEnabled(true);
                try {
                    String responseData = new String(responseBody);
                    HealthDayLog.i(TAG, "doModifyMember onSuccess=" + responseData);
                    JSONObject jsonResponse = new JSONObject(responseData);
                    int status = jsonResponse.getInt("status");
                    // Only status 0 writes the edited copy to the local database, leaving mMember
                    // as it was, and then leaves the screen through successModifyMember.
                    if (status == 0) {
                        showToast(R.string.modify_success);
                        HealthControl.getInstance().updateMember(useMemb);
                        successModifyMember();
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                sureBtn.setEnabled(true);
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    //修改成员备注
    private void doModifyMemberMemo(final MemberBean member) {
        // Non-admin path: only a non-empty nickname is needed, and it is sent as "memo" for the
        // device; the spinners and other fields are not read.
        String name = nameEdit.getEditableText().toString();
        if (name.isEmpty()) {
            showToast(R.string.input_nickname_tip);
            sureBtn.setEnabled(true);
            return;
        }
        String jsonData = null;
        try {
            JSONObject object = HealthDayApplication.getBaseJson(131);
            JSONObject subJson = new JSONObject();
            subJson.put("did", member.getDid());
            subJson.put("memo", name);
            object.put("body", subJson);
            jsonData = object.toString();
            HealthDayLog.i(TAG, "doModifyMemberMemo jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }
        showProgressDialog();
        HttpUtil.post(this, Util.URI_APP_SERVER, stringEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();
                sureBtn.setEnabled(true);
                try {
                    String responseData = new String(responseBody);
                    HealthDayLog.i(TAG, "doModifyMemberMemo onSuccess=" + responseData);
                    JSONObject jsonResponse = new JSONObject(responseData);
                    int status = jsonResponse.getInt("status");
                    // On status 0 the nickname is written into the passed member, which is
                    // mMember, saved to the database, and the screen is left just as after a full
                    // save.
                    if (status == 0) {
                        showToast(R.string.modify_success);
                        member.setName(name);
                        HealthControl.getInstance().updateMember(member);
                        successModifyMember();
                    } else {
                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.e(TAG, error.toString());
                sureBtn.setEnabled(true);
                showToast(getString(R.string.network_connect_error_txt));
                dismissDialog();
            }
        });
    }

    /**
     * Decides where to go after a save: "DM" or "MM" returns to the caller, and any other value,
     * no extra included, clears the task and opens the home screen.
     */
    private void successModifyMember() {
        if ("DM".equals(mJumpPage) || "MM".equals(mJumpPage)) {
            finish();
        } else {
            nextToMainUI();
        }
    }

    private void nextToMainUI() {//以新任务栈打开主页并清空原有页面
        Intent intent = new Intent();
        // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so back
        // from home does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setClass(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    private void nextToDeviceManager() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceManagerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the head picture and saves a copy under the Watch folder of external storage when
     * that storage is present, has space and is writable. The picture is shown in headImg whether
     * or not it was saved; a failed fetch is only logged.
     */
    public void downloadHeadImage(final String head_url) {
        HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + head_url);
        HttpUtil.get(head_url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
                if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {//可用
                    File sdDir = Environment.getExternalStorageDirectory();        //内存卡文件目录
                    if (sdDir.canWrite()) {
                        File file = new File(sdDir.getAbsolutePath() + "/Watch");
                        if (!file.exists()) {
                            file.mkdirs();               //创建目录
                        }
                        // The name keeps the slash found by lastIndexOf, e.g. ".../img/p1.jpg"
                        // gives "/p1.jpg", which File joins under the Watch folder as p1.jpg.
                        String file_Name = head_url.substring(head_url.lastIndexOf("/"));
                        File toFile = new File(file.getAbsolutePath(), file_Name);   //文件完整路径
                        // A write failure is only logged, and the picture is still shown from the
                        // downloaded bytes.
                        try (FileOutputStream out = new FileOutputStream(toFile)) {    //文件输出流
                            out.write(binaryData);                        //输出
                            out.flush();
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
                        }
                    }
                }
                Bitmap bp = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                headImg.setImageBitmap(bp);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode" + statusCode);
            }
        });
    }
}
