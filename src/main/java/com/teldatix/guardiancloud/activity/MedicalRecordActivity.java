/*
 * Lets the user create a medical record for the device id passed as DEV_DID, or edit an existing
 * one, from one picture and a text description, and sends it to the app server. The launching
 * intent supplies that id and, for an edit, the record id, picture url and description; a missing
 * device id closes the screen, and a missing record id opens the picture-source dialog at once. A
 * picture goes from the gallery or camera through a crop activity into onActivityResult. There the
 * cropped bitmap is uploaded in the background, and the returned server path is kept in
 * mTempUploadPath with mHasUploadImg set. The confirm button then builds a JSON request from the
 * path, description and ids, posts it, and closes the screen when the server answers status 0.
 */
package com.teldatix.guardiancloud.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class MedicalRecordActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = "MedicalRecordActivity";
    String accountId = null;
    String accountType = null;
    private ImageView mBtnBack;

    EditText descEdit;
    ImageView mImageView;
    Button sureBtn;
    private ProgressBar surePb;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and a gallery
     * or camera result leads on to a crop whose result comes back as PHOTO_CROP_DONE.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_CROP_DONE = 3;
    /**
     * Display name given to the MediaStore entry that camera() creates for the photo, before any
     * crop takes place.
     */
    private static final String tmpCroppedFileName = "cropped_image.jpg";
    /**
     * Uri of the MediaStore entry the camera writes into. camera() sets it only when external
     * storage is mounted; it is deleted and reset to null after the crop step, or when the camera
     * or crop is cancelled.
     */
    private Uri tmpPicFileUri;
    private Bitmap bitmap;
    private ProgressBar uploadingPb;
    /**
     * Server path from the latest successful upload, sent as caseurl by handleMedicalRecord. It
     * starts empty, becomes empty again after an upload error, and becomes null after an exception
     * in the crop step.
     */
    String mTempUploadPath = "";
    /**
     * Set to true when an upload completes and reset to false when a later crop or upload fails.
     */
    private boolean mHasUploadImg;
    String android_id = "";

    /**
     * Taken from the DEV_DID extra; 0 means none was passed, and initData then closes the screen.
     */
    int memberDid = 0;

    /**
     * 0 means a new record is being created; a positive id makes handleMedicalRecord send an
     * update that carries caseid.
     */
    long medicalRecordId = 0;
    /**
     * Picture url of the record being edited; sent back as caseurl on update unless a new picture
     * was uploaded.
     */
    String medicalRecordPath = null;
    String medicalRecordDesc = null;

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_record_layout);
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = this.getLayoutInflater();
        View customView = inflater.inflate(R.layout.custom_actionbar_layout, null);
        TextView mBtnTitle = customView.findViewById(R.id.custom_actionbar_title);
        mBtnTitle.setText(R.string.electronic_medical_record);
        mBtnBack = (ImageView) customView.findViewById(R.id.custom_actionbar_back);

        actionBar.setCustomView(customView);
        // The second call replaces the first, with layout params that stretch the custom bar
        // across the whole action bar and center it.
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // With DISPLAY_SHOW_CUSTOM as the only option, the custom view is shown without the
        // default title or home icon.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        mImageView = findViewById(R.id.medical_record_img);
        uploadingPb = findViewById(R.id.upload_progressbar);
        descEdit = findViewById(R.id.wearer_name_edit);
        sureBtn = findViewById(R.id.page_input_wearer_btn);
        surePb = findViewById(R.id.sure_progressbar);
    }

    @Override
    protected void initListener() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog();
            }
        });

        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the request is built, so a second tap cannot post twice.
                // handleMedicalRecord re-enables it when the server answers; an early return
                // leaves it disabled until text is typed or the activity resumes.
                sureBtn.setEnabled(false);
                handleMedicalRecord(medicalRecordId);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        descEdit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        android_id = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        Intent intent = getIntent();
        if (intent != null) {
            memberDid = intent.getIntExtra("DEV_DID", 0);
            medicalRecordId = intent.getLongExtra("MEDICALRECORD_ID", 0);
            medicalRecordPath = intent.getStringExtra("MEDICALRECORD_PATH");
            medicalRecordDesc = intent.getStringExtra("MEDICALRECORD_DESC");
        }
        if (memberDid == 0) {
            finish();
            return;
        }
        // A new record starts with choosing a picture; an existing one is prefilled from the
        // intent extras instead.
        if (medicalRecordId == 0) {
            selectDialog();
        } else {
            if (medicalRecordDesc != null) {
                descEdit.setText(medicalRecordDesc.trim());
            }
            if (medicalRecordPath != null && !medicalRecordPath.isEmpty()) {
                showImg(medicalRecordPath, mImageView);
            }
        }
    }

    /**
     * Shows the locally cached copy of the image if there is one, otherwise loads it from the url.
     *
     * @param strUrl    image url
     * @param imageView target view
     */
    private void showImg(String strUrl, ImageView imageView) {
        if (strUrl != null && !strUrl.isEmpty()) {
            String strPath = strUrl.substring(strUrl.lastIndexOf("/"));
            File filePath = new File(Util.LOCAL_PIC_MEDICAL_RECORD_PATH, strPath);
            if (filePath.exists()) {
                Bitmap bitmap = Util.getLoacalBitmap(filePath.getPath());
                if (bitmap != null)
                {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                // With no local copy, ImageUtil loads the picture from the url.
                ImageUtil.getInstance().loadImage(this, strUrl, imageView);
            }
        }

    }

    /**
     * Offers the picture sources in a list dialog; the negative button only cancels, leaving the
     * current picture and upload state as they were.
     */
    private void selectDialog() {
        HealthDayLog.e(TAG, "selectDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.electronic_medical_record);
        DialogInterface.OnClickListener sourceListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int pos) {
                // Item 0 of R.array.wearer_head_img_from opens the gallery and any other item
                // opens the camera, so the array order must match this check.
                if (pos == 0) {
                    gallery();
                } else {
                    camera();
                }
                dialog.dismiss();
            }
        };
        builder.setItems(R.array.wearer_head_img_from, sourceListener);

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        };
        builder.setNegativeButton(android.R.string.cancel, cancelListener).create().show();

    }

    /**
     * Picks an image from the gallery.
     */
    public void gallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result arrives in onActivityResult as PHOTO_REQUEST_GALLERY, with the chosen image's
        // uri in data.
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    public void camera() {
        String[] permissions = {Manifest.permission.CAMERA};
        // Request code 100 ties this call to onRequestPermissionsResult. When the permission is
        // not yet held, this returns, and a later grant calls camera() again, which then gets past
        // the check.
        PermissionUtil.requestPermissions(this, permissions, 100);
        boolean hasPermissions = EasyPermissions.hasPermissions(this, permissions);
        if (!hasPermissions) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without mounted storage no output uri is attached, and the hasSdcard check in
        // onActivityResult then shows a toast instead of cropping.
        if (CheckUtil.hasSdcard()) {
            // Let the camera write the picture into a new MediaStore entry
            ContentValues contentValues = new ContentValues();

            // RELATIVE_PATH exists only from Android 10 (API 29); on older versions MediaStore
            // chooses the folder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GuardianCloud");
            }
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tmpCroppedFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            tmpPicFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            // The camera app needs write access to the uri in order to store the photo in it.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
        }
        // Sets this activity's own result for whatever started it; it has no effect on the camera
        // request.
        setResult(RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results only remove a pending camera entry before reaching super.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case PHOTO_REQUEST_GALLERY:
                    if (data != null) {
                        // The picked image's uri is handed to the crop activity, whose result
                        // comes back as PHOTO_CROP_DONE.
                        Intent intent = ImageUtil.cropProfilePic(data.getData());
                        startActivityForResult(intent, PHOTO_CROP_DONE);
                    }
                    break;
                case PHOTO_REQUEST_CAMERA:
                    if (hasSdcard()) {
                        // The photo was written into tmpPicFileUri, so that uri is what gets
                        // cropped.
                        Intent intent = ImageUtil.cropProfilePic(tmpPicFileUri);
                        startActivityForResult(intent, PHOTO_CROP_DONE);
                    } else {
                        showToast(R.string.sdcard_not_exist_or_space_available);
                    }
                    break;
                case PHOTO_CROP_DONE:
                    try {
                        // For this manufacturer the cropped image is read from FileUtil's public
                        // temporary picture uri; otherwise it comes back as a bitmap in the "data"
                        // extra. A null data intent throws here and is handled by the catch below.
                        if (android.os.Build.MANUFACTURER.equals("Xiaomi")) {
                            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                        } else {
                            bitmap = null;
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                bitmap = extras.getParcelable("data");
                            }
                        }
                        if (bitmap != null) {

                            uploadingPb.setVisibility(View.VISIBLE);
                            // The upload runs off the main thread. mImageView shows the new bitmap
                            // only after the upload succeeds, so the picture on screen always
                            // matches what mTempUploadPath points to.
                            NetworkHandleUtil.executeAsync(() -> {
                                return FileUtil.uploadPicWithBitmapAndFileType(bitmap, 8);
                            }, new NetworkHandleUtil.NetworkCallback<String>() {
                                @Override
                                public void onComplete(String result) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    mTempUploadPath = result;
                                    mHasUploadImg = true;
                                    mImageView.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onError(Exception e) {
                                    uploadingPb.setVisibility(View.INVISIBLE);
                                    showToast("系统出现了点问题");
                                    HealthDayLog.e("", "", e);
                                    mTempUploadPath = "";
                                    mHasUploadImg = false;
                                }
                            });
                        } else {
                            showToast(R.string.pic_cut_failed);
                        }
                    } catch (Exception e) {
                        // Clearing the path and flag here keeps a later confirm from sending a
                        // path left by an earlier upload.
                        mTempUploadPath = null;
                        mHasUploadImg = false;
                        uploadingPb.setVisibility(View.INVISIBLE);
                        showToast("系统出现了点问题");
                        HealthDayLog.e("", "", e);
                    } finally {
                        // Runs whether or not the crop step succeeded. The upload works on the
                        // bitmap already in memory, so the camera's MediaStore entry is no longer
                        // needed and is removed.
                        if (tmpPicFileUri != null) {
                            getContentResolver().delete(tmpPicFileUri, null, null);
                            tmpPicFileUri = null;
                        }
                    }
                    break;
                default:
                    break;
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

        // Matches the request code used in camera(), so a grant retries the camera and a denial
        // only shows a toast.
        if (requestCode == 100) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                camera();
            } else {
                showToast(R.string.permission_denied);
            }
        }
    }

    /**
     * Decodes the content behind the uri into a bitmap.
     *
     * @param uri
     * @return
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Returns null when the uri cannot be opened; a stream that opens but cannot be
            // decoded also yields null from decodeStream.
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    private boolean hasSdcard() {
        // Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY and every other state return
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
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
        // Re-enabling on every resume clears the disabled state left by a confirm tap, for example
        // after returning from the picker.
        sureBtn.setEnabled(true);
        accountId = Util.getPrefKeyValue("userid", null);
        accountType = Util.getPrefKeyValue("providerType", null);
    }

    private void handleMedicalRecord(final long caseid) {
        String medicalRecordDesc = descEdit.getEditableText().toString().trim();
        // Whitespace-only text counts as empty after trim. A record needs either a description or
        // a picture uploaded in this session, so an empty description with no new upload stops
        // here with a toast.
        if (TextUtils.isEmpty(medicalRecordDesc) && !mHasUploadImg) {
            showToast("请添加描述内容或者更换病历");
            return;
        }
        JSONObject json;
        String jsonData;
        try {
            // Update and create use different base request ids from getBaseJson, and caseid > 0
            // selects the update one.
            if (caseid > 0) {
                json = HealthDayApplication.getBaseJson(151);
            } else {
                json = HealthDayApplication.getBaseJson(49);
            }
            JSONObject body = new JSONObject();
            body.put("did", memberDid);
            if (caseid > 0) {
                // On update, a new upload replaces the stored path. When only the text was edited,
                // the original medicalRecordPath is sent back unchanged.
                if (mTempUploadPath != null && !mTempUploadPath.isEmpty()) {
                    medicalRecordPath = mTempUploadPath;
                }
                body.put("caseurl", medicalRecordPath);
                body.put("caseid", caseid);
            } else {
                // On create, caseurl is whatever the last upload left, which is empty when only a
                // description was entered.
                body.put("caseurl", mTempUploadPath);
            }
            body.put("remark", medicalRecordDesc);

            json.put("body", body);
            jsonData = json.toString();
            HealthDayLog.i(TAG, "handleMedicalRecord jsonData=" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity entity;
        try {
            // Encoding as UTF-8 keeps non-ASCII description text intact in the request body.
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());

            return;
        }
        sureBtn.setEnabled(false);
        surePb.setVisibility(View.VISIBLE);
        HttpUtil.post(this, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                surePb.setVisibility(View.INVISIBLE);
                sureBtn.setEnabled(true);
                try {
                    // A body that is not JSON, or one without a status field, lands in the catch
                    // and shows the data parsing message.
                    String sResult = new String(bytes);
                    JSONObject jb = new JSONObject(sResult);
                    HealthDayLog.i(TAG, "handleMedicalRecord=success=" + sResult);
                    int status = jb.getInt("status");
                    // Status 0 means success and closes the screen. Any other status shows the add
                    // or modify failure message and is passed on to handleStatus.
                    if (status == 0) {
                        if (caseid > 0) {
                            showToast(R.string.modify_success);
                        } else {
                            showToast(R.string.add_success);
                        }
                        finish();
                    } else {
                        if (caseid > 0) {
                            showToast(R.string.modify_fail);
                        } else {
                            showToast(R.string.add_fail);
                        }

                        handleStatus(status);
                    }
                } catch (Exception e) {
                    HealthDayLog.e(TAG, e.toString());
                    showToast(getString(R.string.data_parsing_exception));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network or HTTP failure leaves the screen open with the entered data, so the
                // user can tap confirm again.
                HealthDayLog.i(TAG, "=handleMedicalRecord=onFailure====" + throwable.toString());
                surePb.setVisibility(View.INVISIBLE);
                sureBtn.setEnabled(true);
                showToast(R.string.network_connect_error_txt);
            }
        });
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

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count is the number of characters just inserted, so typing or pasting re-enables confirm
        // while deletions leave the button as it is.
        if (count > 0) {
            sureBtn.setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
