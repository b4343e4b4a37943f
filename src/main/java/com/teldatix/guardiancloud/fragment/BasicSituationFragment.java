/*
 * Edits one family member's profile. onCreateView binds the form and its spinners, and initValue
 * fills them either from mMember or from fixed defaults. The confirm button runs mdMember, which
 * builds a MemberBean through getUseMember, posts it as JSON and, on a zero status, writes it to
 * the local database. Tapping the head image leads from the gallery or the camera through a crop
 * activity to onActivityResult, which uploads the cropped bitmap and then posts the returned URL
 * with doMembersSetHead. The address comes back from a place-picking map activity, and its
 * coordinates are kept as a "lat;lng" string in the address view's tag.
 */
package com.teldatix.guardiancloud.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.MySpinnerAdapter;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.location.BaiduMapPlace;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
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

/**
 * Form fragment for one member; every view field below is bound in onCreateView, so any method
 * that touches them (initValue, getUseMember, the callbacks) must run after the view exists.
 */
public class BasicSituationFragment extends BaseFragment {
    private static final String TAG = "BasicSituationFragment";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; both the
     * gallery and the camera result lead on to a PHOTO_CROP_DONE request, whose result triggers
     * the upload.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1; // 相机拍摄
    private static final int PHOTO_REQUEST_GALLERY = 2; // 相册
    private static final int PHOTO_CROP_DONE = 3;   // 裁剪完成
    private static final int LOCATE_REQUEST = 4;    // 百度定位回调
    /**
     * Display name given to the MediaStore entry that camera() inserts for the camera to write
     * into.
     */
    private static final String tmpCroppedFileName = "cropped_image.jpg";
    private String mImei = null;
    private int uId = -1;
    private String subid = null;
    private String mJumpPage = null;

    /**
     * Both are reloaded from preferences on every onResume.
     */
    String accountId = null;
    String accountType = null;
    /**
     * Set to the server's response when the upload succeeds and reset to "" when it fails.
     */
    String mTempUploadPath = "";    // 保存当前上传到服务器的头像地址链接
    /**
     * Null means the form shows defaults and a tap on the confirm button only disables it.
     */
    MemberBean mMember = null;    // 保存或修改的家人信息
    /**
     * Kept as a field so the upload lambda and its callback can both reach the cropped image.
     */
    private Bitmap bitmap;

    public BasicSituationFragment() {
    }

    public BasicSituationFragment(MemberBean member) {
        mMember = member;
    }

    /**
     * Calls initValue, which writes into the views, so this is only valid once onCreateView has
     * run.
     */
    public void updateSelectedMem(MemberBean mem) {
        mMember = mem;
        initValue();
    }

    ImageView headImg;
    EditText nameEdit;
    EditText phoneEdit;  // 电话
    EditText realNameEdit;    // 真实姓名
    EditText idNumberEdit;  // 身份证号
    EditText occupationEdit;  // 职业
    TextView pcaTxt;  // 地址（省市区）
    EditText detailAddressEdit;  // 详细地址

    EditText firstGuardianEdit;  // 第一监护人
    EditText secondGuardianEdit;  // 第二监护人
    /**
     * Format patterns with one integer placeholder; each spinner entry is String.format(pattern,
     * value).
     */
    String mHeightUint, mWeightUint;

    /**
     * In each numeric list, position p holds value p + 1; initValue subtracts 1 and getUseMember
     * adds 1 to convert between the two.
     */
    List<String> spnSexList;
    List<String> spnAgeList;
    List<String> spnWeightList;
    List<String> spnHeightList;
    List<String> spnStepList;
    List<String> spnBloodTypeList;   // 选择项

    Spinner sexSp;
    Spinner ageSp;
    Spinner weightSp;
    Spinner heightSp;
    Spinner stepSp;
    Spinner bloodTypeSp;

    Button sureBtn;
    private ProgressBar uploadingPb;
    private ProgressBar surePb;
    private Uri tmpPicFileUri;  // 保存到MediaStore的文件导出路径

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so layout params from a container are not applied.
        View v = inflater.inflate(R.layout.fragment_basic_situation, null);
        headImg = v.findViewById(R.id.wearer_head_img);
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog();
            }
        });
        uploadingPb = v.findViewById(R.id.upload_progressbar);

        nameEdit = v.findViewById(R.id.wearer_name_edit);
        phoneEdit = v.findViewById(R.id.wearer_phone_edit);

        String[] sexs;

        spnSexList = new ArrayList<String>();
        sexs = getResources().getStringArray(R.array.wearer_sex_array);
        mHeightUint = getString(R.string.height_unit_txt);
        mWeightUint = getString(R.string.weight_unit_txt);

        Collections.addAll(spnSexList, sexs);

        spnAgeList = new ArrayList<String>();
        // Ages 1 to 120, so age 40 sits at position 39.
        for (int i = 1; i <= 120; i++) {
            spnAgeList.add(String.valueOf(i));
        }
        spnWeightList = new ArrayList<String>();
        // Weights 1 to 250, each formatted with the weight unit pattern.
        for (int i = 1; i <= 250; i++) {
            spnWeightList.add(String.format(mWeightUint, i));
        }
        spnHeightList = new ArrayList<String>();
        // Heights 1 to 250, each formatted with the height unit pattern.
        for (int i = 1; i <= 250; i++) {
            spnHeightList.add(String.format(mHeightUint, i));
        }
        spnStepList = new ArrayList<String>();
        // Step values 1 to 120, formatted with the same pattern as heights.
        for (int i = 1; i <= 120; i++) {
            spnStepList.add(String.format(mHeightUint, i));
        }

        sexSp = v.findViewById(R.id.wearer_sex_sp);
        sexSp.setAdapter(new MySpinnerAdapter(getActivity(), spnSexList));
        // The listeners do nothing; the chosen positions are read back only when getUseMember
        // builds the bean.
        sexSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ageSp = v.findViewById(R.id.wearer_age_sp);
        ageSp.setAdapter(new MySpinnerAdapter(getActivity(), spnAgeList));
        ageSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        weightSp = v.findViewById(R.id.wearer_weight_sp);
        weightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnWeightList));
        weightSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        heightSp = v.findViewById(R.id.wearer_height_sp);
        heightSp.setAdapter(new MySpinnerAdapter(getActivity(), spnHeightList));
        heightSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        stepSp = v.findViewById(R.id.wearer_step_sp);
        stepSp.setAdapter(new MySpinnerAdapter(getActivity(), spnStepList));
        stepSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        String[] bloodTypes;

        spnBloodTypeList = new ArrayList<String>();
        // Blood type entries come from a resource array, and getUseMember stores the selected
        // entry's text rather than its index.
        bloodTypes = getResources().getStringArray(R.array.wearer_bloodtype_array);
        Collections.addAll(spnBloodTypeList, bloodTypes);

        bloodTypeSp = v.findViewById(R.id.wearer_bloodtype_sp);
        bloodTypeSp.setAdapter(new MySpinnerAdapter(getActivity(), spnBloodTypeList));
        bloodTypeSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        realNameEdit = v.findViewById(R.id.wearer_real_name_edit);
        idNumberEdit = v.findViewById(R.id.wearer_id_number_edit);
        occupationEdit = v.findViewById(R.id.wearer_occupation_edit);
        pcaTxt = (TextView) v.findViewById(R.id.address_pca);
        // Opens the map activity with the member's device id, so mMember must be set before this
        // is tapped; the chosen place returns under LOCATE_REQUEST.
        pcaTxt.setOnClickListener(v1 -> {
            Intent intent = new Intent();
            intent.putExtra("DEV_DID", mMember.getDid());
            intent.setClass(getContext(), BaiduMapPlace.class);
            startActivityForResult(intent, LOCATE_REQUEST);
        });
        detailAddressEdit = v.findViewById(R.id.address_edit);
        firstGuardianEdit = v.findViewById(R.id.first_guardian_edit);
        secondGuardianEdit = v.findViewById(R.id.second_guardian_edit);

        sureBtn = v.findViewById(R.id.page_input_wearer_btn);
        // The button is disabled first so a second tap cannot start another request; getUseMember
        // failures, the JSON or encoding failures in mdMember, both HTTP callbacks and onResume
        // enable it again.
        sureBtn.setOnClickListener(v1 -> {
            sureBtn.setEnabled(false);
            if (mMember != null) {  // 当前选定了家人，需要进行修改
                mdMember(mMember);
            }
        });

        surePb = v.findViewById(R.id.sure_progressbar);

        // Runs after all views are bound, because initValue writes into every one of them.
        initValue();
        return v;
    }

    /**
     * Copies mMember into the form, or sets default selections when there is no member.
     */
    public void initValue() {
        if (mMember != null) {
            nameEdit.setText(mMember.getName());
            showMemberHead(mMember, headImg);

            // Sex and blood type values are used directly as spinner positions, while the numeric
            // fields are shifted by one, e.g. height 175 selects position 174.
            sexSp.setSelection(mMember.getSex());
            ageSp.setSelection(mMember.getAge() - 1);
            weightSp.setSelection(mMember.getWeight() - 1);
            heightSp.setSelection(mMember.getHeight() - 1);
            stepSp.setSelection(mMember.getStep() - 1);
            bloodTypeSp.setSelection(mMember.getBloodType());
            phoneEdit.setText(mMember.getPhone());
            realNameEdit.setText(mMember.getFullname());
            idNumberEdit.setText(mMember.getIdnumber());
            // The ID number can be typed only while it is empty; once a value is stored the field
            // is locked.
            idNumberEdit.setEnabled(TextUtils.isEmpty(mMember.getIdnumber()));
            occupationEdit.setText(mMember.getProfession());
            pcaTxt.setText(mMember.getSelectAddress());
            // The tag holds "lat;lng", e.g. "31.2;121.5"; getUseMember splits it back into two
            // doubles.
            pcaTxt.setTag(mMember.getLat() + ";" + mMember.getLng());
            detailAddressEdit.setText(mMember.getDetailAddress());

            firstGuardianEdit.setText(mMember.getOne());
            secondGuardianEdit.setText(mMember.getTwo());

            // Only an admin member can change the head image or see the confirm button.
            if (mMember.isAdmin()) {
                headImg.setClickable(true);
                sureBtn.setVisibility(View.VISIBLE);
            } else {
                headImg.setClickable(false);
                sureBtn.setVisibility(View.GONE);
            }
        } else {
            // Defaults: first sex entry, age 40, weight 60, height 160, step 60, first blood type;
            // the head image is not clickable without a member.
            sexSp.setSelection(0);
            ageSp.setSelection(40 - 1);
            weightSp.setSelection(60 - 1);
            heightSp.setSelection(160 - 1);
            stepSp.setSelection(60 - 1);
            bloodTypeSp.setSelection(0);
            headImg.setClickable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
    }

    /**
     * Prefers a cached file in the local profile directory and only downloads the image when the
     * file is missing.
     */
    private void showMemberHead(MemberBean member, ImageView head) {
        String pic = member.getHeadPicName();   // 删除掉URL，只剩下文件名

        if (pic != null) {
            // 本地文件存在则从本地加载
            File file = new File(Util.LOCAL_PIC_PROFILE_PATH, pic);
            // A cached file that fails to decode leaves the current image in place.
            if (file.exists()) {
                Bitmap bitmap = Util.getLoacalBitmap(file.getPath());
                if (bitmap != null)
                    head.setImageBitmap(bitmap);  // 设置Bitmap
            } else {
                // 文件不存在,则下载图片
                downloadHeadImage(member.getHead());
            }
        } else {
            // No picture name means the member has no head image, so the default drawable is
            // shown.
            head.setImageResource(R.drawable.default_man_img);
        }
    }

    /**
     * The first item opens the gallery; any other item opens the camera.
     */
    private void selectDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setItems(R.array.wearer_head_img_from, (dialog, which) -> {
            if (which == 0) // 从图库选择
                gallery();
            else
                camera();       // 拍照
        });

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());

        builder.create().show();
    }

    /**
     * 从相册获取
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // Result comes back under PHOTO_REQUEST_GALLERY with the picked image's URI in data.
        photoPickerIntent.setType("image/*"); // 开启Pictures画面Type设定为image
        startActivityForResult(photoPickerIntent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 从相机获取
     */
    public void camera() {
        // Request code 100 matches onRequestPermissionsResult, which calls camera() again once the
        // permission is granted.
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        PermissionUtil.requestPermissions(getContext(), permissions, 100);
        // Returns until the permission is granted; the retry comes from
        // onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(getContext(), permissions)) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (CheckUtil.hasSdcard()) {
            // 将该文件保存到公共照片目录下
            final String tmpPicPath = Environment.DIRECTORY_PICTURES + "/GuardianCloud";
            ContentValues values = new ContentValues();
            // RELATIVE_PATH exists only from Android Q, so older versions insert without a target
            // folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, tmpPicPath);
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, tmpCroppedFileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The camera writes the photo into this new entry through EXTRA_OUTPUT, with write
            // access granted by the flag; without a storage card no entry is created and no output
            // URI is passed.
            tmpPicFileUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
        }
        // Marks the host activity's result as OK before the camera starts.
        getActivity().setResult(Activity.RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // A cancelled pick returns null data, and nothing happens.
            if (data != null) {
                Uri uri = data.getData();
                // The picked image goes straight to the crop activity; its result arrives under
                // PHOTO_CROP_DONE.
                Intent cropIntent = ImageUtil.cropProfilePic(uri);
                startActivityForResult(cropIntent, PHOTO_CROP_DONE);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // 需要CheckUtil.hasSdcard
            if (CheckUtil.hasSdcard()) {
                // Reads back the entry that camera() inserted, so tmpPicFileUri must still hold
                // that URI when the camera returns.
                try (Cursor cursor = getContext().getContentResolver().query(tmpPicFileUri, null, null, null, null)) {
                    if (cursor != null) {
                        // Moves on only when the camera reported success and the entry has a row.
                        if (resultCode == Activity.RESULT_OK && cursor.moveToFirst()) {
                            // 以_data为key，得到图片的文件路径，判斷文件是否存在
                            String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                            // Only an existing file is sent to the crop activity; the entry is
                            // then deleted after the crop result.
                            if (new File(filePath).exists()) {
                                Intent cropIntent = ImageUtil.cropProfilePic(tmpPicFileUri);
                                startActivityForResult(cropIntent, PHOTO_CROP_DONE);
                            }
                        }
                    }
                }
                // Without a photo no crop result comes back, and that result is what deletes the
                // entry inserted by camera(), so it is deleted here.
                if (resultCode != Activity.RESULT_OK && tmpPicFileUri != null) {
                    getContext().getContentResolver().delete(tmpPicFileUri, null, null);
                    tmpPicFileUri = null;
                }
            } else {
                // Reached when storage is unavailable on return, so no entry was read back.
                showToast(R.string.sdcard_not_exist_or_space_available);
            }
        } else if (requestCode == PHOTO_CROP_DONE) {
            try {
                // On one manufacturer the cropped image is read from the fixed public temporary
                // URI instead of the result's extras.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                } else if (data != null) {
                    bitmap = null;
                    Bundle extras = data.getExtras();
                    if (extras != null)
                        bitmap = extras.getParcelable("data");
                } else
                    return;


                // The upload runs off the main thread via NetworkHandleUtil, and the progress bar
                // stays visible until either callback hides it.
                if (bitmap != null) {
                    // 上传头像
                    uploadingPb.setVisibility(View.VISIBLE);

                    // 显示调用NetworkCallback
                    NetworkHandleUtil.executeAsync(
                            () -> FileUtil.uploadPicWithBitmapAndFileType(bitmap, 6),
                            new NetworkHandleUtil.NetworkCallback<String>() {
                                // The response is the uploaded image's URL; it is registered with
                                // the server by doMembersSetHead, and the local bitmap is shown at
                                // once without waiting for that request.
                                @Override
                                public void onComplete(String response) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    mTempUploadPath = response;
                                    doMembersSetHead(mTempUploadPath);
                                    headImg.setImageBitmap(bitmap);
                                }

                                // A failed upload leaves the old head image and clears
                                // mTempUploadPath.
                                @Override
                                public void onError(Exception e) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    showToast("\u7cfb\u7edf\u51fa\u73b0\u4e86\u70b9\u95ee\u9898");
                                    HealthDayLog.e("", "", e);
                                    mTempUploadPath = "";
                                }
                            });
                } else {
                    // Reached when the crop produced no bitmap.
                    showToast(R.string.pic_cut_failed);
                }
            } catch (Exception e) {
                showToast("\u7cfb\u7edf\u51fa\u73b0\u4e86\u70b9\u95ee\u9898");
                HealthDayLog.e("", "", e);
            } finally {
                // 删除临时照片文件
                if (tmpPicFileUri != null) {
                    // Runs after every crop result, including the early return and any exception;
                    // clearing the field stops a second delete of the same entry.
                    getContext().getContentResolver().delete(tmpPicFileUri, null, null);
                    tmpPicFileUri = null;
                }
            }
        } else if (requestCode == LOCATE_REQUEST) {
            // Only an OK result is read; a cancelled map activity leaves the address unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // -999 is the default returned when an extra is absent, so it marks a missing
                // coordinate.
                double lat = data.getDoubleExtra("LatLng_lat", -999);
                double lng = data.getDoubleExtra("LatLng_lng", -999);
                String address = data.getStringExtra("LocateAddr");
                // Any missing part rejects the result, e.g. lat 31.2 with lng -999 shows the
                // failure toast and keeps the old address.
                if (lat == -999 || lng == -999 || address == null || address.isEmpty()) {
                    showToast(R.string.get_address_failed);
                } else {
                    pcaTxt.setText(address);
                    // Same "lat;lng" tag format that initValue writes and getUseMember parses.
                    pcaTxt.setTag(lat + ";" + lng);
                }

            }
        }
        // The superclass is called last, after every branch has handled its code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the code camera() passed when it asked for the camera permission.
        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                camera();
            } else {
                showToast(R.string.permission_denied);
            }
        }
    }

    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // Re-enables the confirm button in case a tap left it disabled, e.g. one made with no
        // member selected.
        sureBtn.setEnabled(true);
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
    }

    // 更新HEAD头像
    private void doMembersSetHead(final String url) {
        String jsonData;
        try {
            JSONObject jsonBody;
            // Builds the shared request envelope and places the head fields under "body".
            JSONObject jsonObject = HealthDayApplication.getBaseJson(50);
            jsonBody = new JSONObject();
            jsonBody.put("did", mMember.getDid());
            jsonBody.put("headtype", 2);  // 2-用户上传
            jsonBody.put("headurl", url);

            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "doMembersSetHead jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity se;
        try {
            // Encoded with the default charset; the URL is the only free text in this body.
            se = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Both callbacks dismiss this dialog.
        showProgressDialog();
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();
                try {
                    String res = new String(responseBody);
                    JSONObject jResponse = new JSONObject(res);
                    HealthDayLog.i(TAG, "doMembersSetHead=" + res);

                    // A status of 0 means the server accepted the change; any other value shows
                    // the failure toast.
                    int result = jResponse.getInt("status");
                    if (result == 0) {
                        showToast(R.string.modify_success);
                        // The member and the database copy change only after the server confirms,
                        // so a failure leaves the old head URL in place.
                        mMember.setHead(url);     // URL存放在db中
                        // 更新数据库
                        HealthControl.getInstance().updateMemberHeadById(mMember.getId(), mMember.getHead());
                    } else {
                        showToast(R.string.modify_fail);
                    }

                } catch (Exception e) {
                    // Any parse error, including a missing "status" key, ends here.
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
     * 返回成功输入的MemberBean数据，或者返回null
     * HEAD数据保留原成员数据
     */
    public MemberBean getUseMember(final MemberBean member) {
        // A nickname is required; each early return enables the button again because the tap
        // disabled it.
        String nickName = nameEdit.getEditableText().toString();
        if (nickName == null || nickName.isEmpty()) {
            showToast(R.string.input_nickname_tip);
            sureBtn.setEnabled(true);
            return null;
        }

        // Builds a new bean: id, did, admin, birthdate, head, imei and device type are copied from
        // member, and the rest comes from the form.
        MemberBean memb = new MemberBean();
        memb.setId(member.getId());
        memb.setDid(member.getDid());
        memb.setAdmin(member.getAdmin());
        memb.setName(nickName);
        // Spinner positions are shifted back by one, e.g. position 39 becomes age 40.
        memb.setAge(ageSp.getSelectedItemPosition() + 1);
        memb.setBirthdate(member.getBirthdate());
        memb.setHeight(heightSp.getSelectedItemPosition() + 1);
        memb.setStep(stepSp.getSelectedItemPosition() + 1);
        memb.setWeight(weightSp.getSelectedItemPosition() + 1);
        // Sex keeps the raw position, while blood group stores the selected entry's text.
        memb.setSex(sexSp.getSelectedItemPosition());
        memb.setBloodgroup(spnBloodTypeList.get(bloodTypeSp.getSelectedItemPosition()));
        memb.setPhone(phoneEdit.getEditableText().toString());
        memb.setFullname(realNameEdit.getEditableText().toString());
        memb.setIdnumber(idNumberEdit.getEditableText().toString());
        memb.setProfession(occupationEdit.getEditableText().toString());
        memb.setOne(firstGuardianEdit.getText().toString());
        memb.setTwo(secondGuardianEdit.getText().toString());

        memb.setDevicetype(member.getDevicetype());

        // Semicolons are stripped because the address is stored as "province-city;detail" and
        // would not split correctly with extra ones.
        String pca = pcaTxt.getText().toString().trim().replace(";", "");
        String latLng = (String) pcaTxt.getTag();
        String detailAddress = detailAddressEdit.getText().toString().trim().replace(";", "");
        // The address must be given in full or not at all, e.g. a picked place with an empty
        // detail field shows a toast and returns null.
        if ((!pca.isEmpty() && detailAddress.isEmpty()) || pca.isEmpty() && !detailAddress.isEmpty()) {
            showToast(R.string.please_complete_address);
            sureBtn.setEnabled(true);
            return null;
        } else {
            // Both parts empty clears the address and sets the coordinates to 0.
            if (pca.isEmpty() && detailAddress.isEmpty()) {
                memb.setAddress("");
                memb.setLat(0);
                memb.setLng(0);
            } else {
                memb.setAddress(pca + ";" + detailAddress);
                // The tag written by initValue or the map result is split on ';', e.g.
                // "31.2;121.5" gives lat 31.2 and lng 121.5.
                String[] tmp = latLng.split("[;]");
                memb.setLat(Double.parseDouble(tmp[0]));
                memb.setLng(Double.parseDouble(tmp[1]));
            }
        }

        // The head URL is left unchanged here; only doMembersSetHead changes it.
        memb.setHead(member.getHead());     // URL存放在db中
        memb.setImei(member.getImei());

        return memb;
    }

    /**
     * Validates through getUseMember, posts the full profile, and on success saves it to the local
     * database.
     */
    private void mdMember(final MemberBean member) {

        MemberBean useMemb = getUseMember(member);
        if (useMemb == null) {
            return;
        }

        String jsonData;
        JSONObject jsonBody;
        try {   // 数字直接在JSONObject中设置，这样就避免了Quoted "null" and null
            // Same envelope as doMembersSetHead with a different argument, and the profile fields
            // go under "body".
            JSONObject jsonObject = HealthDayApplication.getBaseJson(110);
            jsonBody = new JSONObject();
            jsonBody.put("did", useMemb.getDid());
            jsonBody.put("name", useMemb.getName());
            jsonBody.put("age", useMemb.getAge());
            jsonBody.put("height", useMemb.getHeight());
            jsonBody.put("step", useMemb.getStep());
            jsonBody.put("weight", useMemb.getWeight());
            jsonBody.put("sex", useMemb.getSex());
            jsonBody.put("birthdate", useMemb.getBirthdate());

            jsonBody.put("idnumber", useMemb.getIdnumber());
            jsonBody.put("phone", useMemb.getPhone());
            jsonBody.put("fullname", useMemb.getFullname());
            jsonBody.put("birthdate", useMemb.getBirthdate());
            jsonBody.put("bloodgroup", useMemb.getBloodgroup());
            jsonBody.put("profession", useMemb.getProfession());
            jsonBody.put("address", useMemb.getAddress());
            jsonBody.put("lat", useMemb.getLat());
            jsonBody.put("lng", useMemb.getLng());

            jsonBody.put("one", useMemb.getOne());
            jsonBody.put("two", useMemb.getTwo());


            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();

            HealthDayLog.i(TAG, "doModifyMember jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }

        StringEntity se;
        try {
            // Encoded as UTF-8 so text such as names and addresses reaches the server intact.
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            sureBtn.setEnabled(true);
            return;
        }
        showProgressDialog();
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissDialog();
                // Enabled before parsing so the button works again whatever the outcome.
                sureBtn.setEnabled(true);
                try {
                    String res = new String(responseBody);
                    HealthDayLog.i(TAG, "doModifyMember onSuccess=" + res);

                    int result = new JSONObject(res).getInt("status");
                    if (result == 0) {
                        showToast(R.string.modify_success);

                        // 将修改的信息保存在本地
                        HealthControl.getInstance().updateMember(useMemb);
                        // When the edited member is the one held statically by
                        // HealthMonitorActivity, that shared reference is replaced so other
                        // screens see the new values.
                        if (useMemb.getDid() == HealthMonitorActivity.mMemberBean.getDid())
                            HealthMonitorActivity.mMemberBean = useMemb;
                    } else {
                        // A non-zero status leaves both the database and the shared member
                        // unchanged.
                        showToast(R.string.modify_fail);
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
     * Downloads the head image, caches it in the profile directory when storage allows, and shows
     * it either way.
     */
    public void downloadHeadImage(final String url) {
        // 加载圖片
        HealthDayLog.i(TAG, "downloadHeadImage===post==url=====" + url);
        HttpUtil.get(url, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadHeadImage==onSuccess=====");
                // Caching is skipped when the storage card is missing or space is low, but the
                // image is still displayed.
                if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
                    File prifileDir = new File(Util.LOCAL_PIC_PROFILE_PATH);
                    if (!prifileDir.exists()) {
                        prifileDir.mkdirs();
                    }
                    if (prifileDir.canWrite()) {    // 判断当前目录是否可写
                        int pos = url.lastIndexOf("/");
                        String fileName = url.substring(pos);
                        File file = new File(prifileDir.getAbsolutePath(), fileName);

                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(binaryData);
                            fos.flush();
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadHeadImage==" + e.toString());
                        }
                    }
                }

                // Decoded from the downloaded bytes, not from the file, so it shows even if
                // caching failed.
                Bitmap bm = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                headImg.setImageBitmap(bm);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
                                  Throwable error) {
                // A failed download is only logged, and the head image stays as it was.
                HealthDayLog.e(TAG, "==downloadHeadImage==onFailure==statusCode"
                        + statusCode);
            }
        });

    }
}
