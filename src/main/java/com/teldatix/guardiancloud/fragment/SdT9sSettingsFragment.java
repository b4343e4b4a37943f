/*
 * Edits four speed-dial contacts, each with a name, phone and avatar, and posts them to the app
 * server. updateSdSummary fills the fields from WSettings after the activity is created and
 * whenever updateWSetting runs, and the delete buttons clear one slot. Tapping an avatar records
 * it in currentHead and offers gallery or camera. The chosen image goes through a crop activity
 * and is then uploaded, and the returned path lands in the headUrl slot matching currentHead. Save
 * builds a JSON body from the fields and headUrl1..4, posts it, and turns the server status into
 * handler messages and toasts.
 */
package com.teldatix.guardiancloud.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WSettings;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.NetworkHandleUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/****
 *快捷拨号-T9s设置页面
 */
public class SdT9sSettingsFragment extends BaseFragment implements View.OnClickListener {
  private static final String TAG = "DataFragment";

  /**
   * Supplies the stored contacts for updateSdSummary and the device id that Save sends.
   */
  WSettings mWSettings = null;

  private ImageView iv_head1;
  private ImageView iv_head2;
  private ImageView iv_head3;
  private ImageView iv_head4;

  private EditText et_phone1;
  private EditText et_phone2;
  private EditText et_phone3;
  private EditText et_phone4;

  private View iv_del_1;
  private View iv_del_2;
  private View iv_del_3;
  private View iv_del_4;

  private EditText et_name1;
  private EditText et_name2;
  private EditText et_name3;
  private EditText et_name4;

  /**
   * Path returned by the most recent avatar upload, reset to "" when an upload fails.
   */
  String mTempUploadPath = "";

  /**
   * Avatar paths sent as sdpic1..4. Each is loaded from settings, replaced by a finished upload,
   * or set to null by that slot's delete button.
   */
  private String headUrl1;
  private String headUrl2;
  private String headUrl3;
  private String headUrl4;

  private Button btn_save;

  /**
   * The avatar view tapped last. The upload callback compares it by identity with iv_head1..4 to
   * decide which headUrl slot receives the new path.
   */
  private ImageView currentHead;
  /**
   * The cropped image is kept in a field so the asynchronous upload callback can show it once the
   * upload finishes.
   */
  private Bitmap bitmap;

  public SdT9sSettingsFragment() {

  }

  public SdT9sSettingsFragment(WSettings mWSettings) {
    this.mWSettings = mWSettings;
  }

  @Override
  public View onCreateView(
    LayoutInflater inflater,
    ViewGroup container,
    Bundle savedInstanceState
  ) {
    View view = inflater.inflate(R.layout.fragment_speed_dial_t9s, container, false);

    iv_head1 = (ImageView) view.findViewById(R.id.iv_head1);
    iv_head2 = (ImageView) view.findViewById(R.id.iv_head2);
    iv_head3 = (ImageView) view.findViewById(R.id.iv_head3);
    iv_head4 = (ImageView) view.findViewById(R.id.iv_head4);

    et_name1 = (EditText) view.findViewById(R.id.et_name1);
    et_name2 = (EditText) view.findViewById(R.id.et_name2);
    et_name3 = (EditText) view.findViewById(R.id.et_name3);
    et_name4 = (EditText) view.findViewById(R.id.et_name4);

    et_phone1 = (EditText) view.findViewById(R.id.et_phone1);
    et_phone2 = (EditText) view.findViewById(R.id.et_phone2);
    et_phone3 = (EditText) view.findViewById(R.id.et_phone3);
    et_phone4 = (EditText) view.findViewById(R.id.et_phone4);

    iv_del_1 = view.findViewById(R.id.iv_del_1);
    iv_del_2 = view.findViewById(R.id.iv_del_2);
    iv_del_3 = view.findViewById(R.id.iv_del_3);
    iv_del_4 = view.findViewById(R.id.iv_del_4);

    // All four delete buttons share the fragment's own onClick, which tells them apart by view id.
    iv_del_1.setOnClickListener(this);
    iv_del_2.setOnClickListener(this);
    iv_del_3.setOnClickListener(this);
    iv_del_4.setOnClickListener(this);

    // Each avatar shares one listener type; the view passed to onClick becomes currentHead.
    iv_head1.setOnClickListener(new HeadImageClickListener());
    iv_head2.setOnClickListener(new HeadImageClickListener());
    iv_head3.setOnClickListener(new HeadImageClickListener());
    iv_head4.setOnClickListener(new HeadImageClickListener());

    btn_save = (Button) view.findViewById(R.id.btn_save);
    btn_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setUpSpeedDial(mWSettings.getDid());
      }
    });

    mHandler = new MyHandler(getActivity());

    return view;
  }

  @Override
  public void onClick(View v) {
    // A delete resets the image to the default, nulls the URL, and empties name and phone. Nothing
    // is sent until Save is pressed.
    int i = v.getId();
    if (i == R.id.iv_del_1) {
      iv_head1.setImageResource(R.drawable.default_man_img);
      headUrl1 = null;
      et_name1.setText("");
      et_phone1.setText("");
    } else if (i == R.id.iv_del_2) {
      iv_head2.setImageResource(R.drawable.default_man_img);
      headUrl2 = null;
      et_name2.setText("");
      et_phone2.setText("");
    } else if (i == R.id.iv_del_3) {
      iv_head3.setImageResource(R.drawable.default_man_img);
      headUrl3 = null;
      et_name3.setText("");
      et_phone3.setText("");
    } else if (i == R.id.iv_del_4) {
      iv_head4.setImageResource(R.drawable.default_man_img);
      headUrl4 = null;
      et_name4.setText("");
      et_phone4.setText("");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HealthDayLog.i(TAG, "onCreate ======>");
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    updateSdSummary();
  }

  @Override
  public void onDestroy() {
    HealthDayLog.d(TAG, "-->onDestroy");
    super.onDestroy();
  }

  public void updateWSetting(WSettings mws) {
    mWSettings = mws;
    updateSdSummary();
  }

  @Override
  public void onResume() {
    HealthDayLog.d(TAG, "-->onResume");
    super.onResume();
  }

  /**
   * Does nothing until mWSettings is set, and requires the views from onCreateView to exist. onActivityCreated runs
   * after onCreateView, so the fields exist on the first call. Stored head URLs are copied into
   * headUrl1..4, so saving without changes re-sends the current avatars.
   */
  private void updateSdSummary() {
    if (!isAdded() || mWSettings == null) {
      return;
    }

    HealthDayLog.d(TAG, "-->updateSdSummary");

    String ec1 = mWSettings.getSdNum1(); // 紧急电话1
    String ec2 = mWSettings.getSdNum2(); // 紧急电话2
    String ec3 = mWSettings.getSdNum3(); // 紧急电话3
    String ec4 = mWSettings.getSdNum4(); // 紧急电话4

    // These calls overwrite anything typed, which is why the save callback calls this method after
    // a failed status to restore the stored values.
    et_phone1.setText(ec1);
    et_phone2.setText(ec2);
    et_phone3.setText(ec3);
    et_phone4.setText(ec4);

    et_name1.setText(mWSettings.getNickname1());
    et_name2.setText(mWSettings.getNickname2());
    et_name3.setText(mWSettings.getNickname3());
    et_name4.setText(mWSettings.getNickname4());

    // 获取当前已经上传的头像地址
    headUrl1 = mWSettings.getHead1();
    headUrl2 = mWSettings.getHead2();
    headUrl3 = mWSettings.getHead3();
    headUrl4 = mWSettings.getHead4();

    // 设置头像
    if (headUrl1 != null && !headUrl1.isEmpty()) {
      Picasso.get().load(headUrl1).into(iv_head1);
    }

    if (headUrl2 != null && !headUrl2.isEmpty()) {
      Picasso.get().load(headUrl2).into(iv_head2);
    }

    if (headUrl3 != null && !headUrl3.isEmpty()) {
      Picasso.get().load(headUrl3).into(iv_head3);
    }

    if (headUrl4 != null && !headUrl4.isEmpty()) {
      Picasso.get().load(headUrl4).into(iv_head4);
    }
  }

  /**
   * These request codes route each started activity's result to its branch in onActivityResult.
   */
  private final static int PHOTO_REQUEST_CAMERA = 1;// 拍照
  private final static int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
  private final static int PHOTO_CROP_DONE = 3;
  /**
   * Display name of the MediaStore entry the camera writes its photo into.
   */
  private final static String tmpCroppedFileName = "cropped_image.jpg";//照片的命名，目标文件

  /**
   * MediaStore entry created for the camera photo. It is deleted after the crop step or when any
   * activity returns without RESULT_OK.
   */
  private Uri tmpPicFileUri;

  public void gallery() {
    // 激活系统图库，选择一张图片
    Intent intent = new Intent(Intent.ACTION_PICK);
    intent.setType("image/*");
    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
  }

  public void camera() {
    // Permission request code 0x64 is matched in onRequestPermissionsResult. If the permission is
    // not yet granted, this returns, and the grant callback calls camera() again.
    String[] perms = new String[]{Manifest.permission.CAMERA};
    PermissionUtil.requestPermissions(getContext(),perms, 0x64);
    boolean permitted = EasyPermissions.hasPermissions(getContext(), perms);
    if (!permitted) {
      return;
    }
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
    // 判断存储卡是否可以用，可用进行存储
    if (CheckUtil.hasSdcard()) {
      ContentValues values = new ContentValues();
      // RELATIVE_PATH is only put on Android Q and later; earlier versions get just the name and
      // MIME type.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GuardianCloud");
      }
      values.put(MediaStore.Images.Media.DISPLAY_NAME, tmpCroppedFileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      // The returned URI is both passed to the camera as EXTRA_OUTPUT and kept for cropping and
      // later deletion.
      tmpPicFileUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
    }
    getActivity().setResult(Activity.RESULT_OK);
    // Without a usable card the intent carries no EXTRA_OUTPUT, and the camera result branch then
    // shows the no-sdcard toast instead of cropping.
    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 结果码为确定时
    if (Activity.RESULT_OK == resultCode) {
      // Gallery results go straight to cropping with the picked URI, and a null intent is ignored.
      // Camera results crop the file written to tmpPicFileUri.
      if (requestCode == PHOTO_REQUEST_GALLERY) {
        if (data != null) {
          // 得到所选图片的地址
          Uri uri = data.getData();
          startActivityForResult(ImageUtil.cropProfilePic(uri), PHOTO_CROP_DONE);
        }
      } else if (requestCode == PHOTO_REQUEST_CAMERA) {
        if (CheckUtil.hasSdcard()) {
          startActivityForResult(ImageUtil.cropProfilePic(tmpPicFileUri), PHOTO_CROP_DONE);
        } else {
          showToast(R.string.sdcard_not_exist_or_space_available);
        }
      } else if (requestCode == PHOTO_CROP_DONE) {
        try {
          bitmap = null;
          // For one manufacturer the crop result is read from a shared public temporary picture.
          // For all others it comes from the "data" parcelable extra, and bitmap stays null if
          // extras are missing.
          if (Build.MANUFACTURER.equals("Xiaomi")) {
            // 小米机型从公共临时图片读取裁剪结果
            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
          } else {
            Bundle extras = data.getExtras();
            if (extras != null) {
              bitmap = extras.getParcelable("data");
            }
          }

          // 判断图片是否为空
          if (bitmap != null) {
            // 上传头像
            NetworkHandleUtil.executeAsync(
              () -> FileUtil.uploadPicWithBitmapAndFileType(bitmap, 6),
              new NetworkHandleUtil.NetworkCallback<String>() {
                @Override
                public void onComplete(String uploadPath) {
                  mTempUploadPath = uploadPath;
                  if (currentHead == iv_head1) {
                    headUrl1 = mTempUploadPath;
                  } else if (currentHead == iv_head2) {
                    headUrl2 = mTempUploadPath;
                  } else if (currentHead == iv_head3) {
                    headUrl3 = mTempUploadPath;
                  } else if (currentHead == iv_head4) {
                    headUrl4 = mTempUploadPath;
                  }
                  currentHead.setImageBitmap(bitmap);
                }
                @Override
                public void onError(Exception e){
                  // On failure the slot's headUrl keeps its previous value, so Save still sends
                  // the old avatar.
                  showToast("系统出现了点问题");
                  HealthDayLog.e("", "", e);
                  mTempUploadPath = "";
                }
              }
            );
          } else {
            showToast(R.string.pic_cut_failed);
          }
        } catch (Exception e) {
          showToast("系统出现了点问题");
          HealthDayLog.e("", "", e);
        } finally {
          // Runs after success, failure or exception alike, so the camera's MediaStore entry is
          // removed once cropping has returned.
          if(tmpPicFileUri != null){
            getContext().getContentResolver().delete(tmpPicFileUri, null, null);
            tmpPicFileUri = null;
          }
        }
      }
    } else if (tmpPicFileUri != null) {
      getContext().getContentResolver().delete(tmpPicFileUri, null, null);
      tmpPicFileUri = null;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case 0x64:
        // Rechecks the requested permissions rather than reading grantResults; granting restarts
        // camera(), and denial only shows a toast.
        boolean permitted = EasyPermissions.hasPermissions(getContext(), permissions);
        if (permitted) {
          camera();
        } else {
          // 提示用户已拒绝相机权限
          showToast(R.string.permission_denied);
        }
        break;

      default:
        break;
    }
  }

  private class HeadImageClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      currentHead = (ImageView) v;
      AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(getActivity());
      choiceBuilder.setItems(R.array.wearer_head_img_from, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Index 0 of wearer_head_img_from opens the gallery; any other index opens the camera.
          if (which == 0) {
            gallery();
          } else {
            camera();
          }
        }
      });
      choiceBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
      AlertDialog choiceDialog = choiceBuilder.create();
      choiceDialog.show();
    }
  }

  /**
   * Reads all eight text fields at press time, so unsaved typing is included while headUrl1..4
   * supply the avatars. Both JSON and encoding failures only log and return, before any loading
   * message or request is sent.
   */
  private void setUpSpeedDial(int did){
    //1、联系人 2、头像 3、号码

    String sdNum1 = et_phone1.getText().toString();
    String sdname1  = et_name1.getText().toString();

    String sdNum2 = et_phone2.getText().toString();
    String sdname2  = et_name2.getText().toString();

    String sdNum3 = et_phone3.getText().toString();
    String sdname3  = et_name3.getText().toString();

    String sdNum4 = et_phone4.getText().toString();
    String sdname4  = et_name4.getText().toString();

    JSONObject bodyJson;
    String jsonData;
    try {
      // Resulting shape: the base object from getBaseJson plus "body": {"did": did, "cmd": 214,
      // "speed_dial": {"sdnum1", "sdname1", "sdpic1", ... "sdpic4"}}.
      bodyJson = HealthDayApplication.getBaseJson(109);
      JSONObject json = new JSONObject();
      json.put("did", did);
      json.put("cmd", 214);

      JSONObject contactJson = new JSONObject();
      contactJson.put("sdnum1",sdNum1);
      contactJson.put("sdname1",sdname1);
      // A null headUrl removes the sdpicN key from the JSON object instead of writing a null
      // value.
      contactJson.put("sdpic1",headUrl1);

      contactJson.put("sdnum2",sdNum2);
      contactJson.put("sdname2",sdname2);
      contactJson.put("sdpic2",headUrl2);

      contactJson.put("sdnum3",sdNum3);
      contactJson.put("sdname3",sdname3);
      contactJson.put("sdpic3",headUrl3);

      contactJson.put("sdnum4",sdNum4);
      contactJson.put("sdname4",sdname4);
      contactJson.put("sdpic4",headUrl4);

      json.put("speed_dial", contactJson);

      bodyJson.put("body", json);

      jsonData = bodyJson.toString();
      HealthDayLog.i(TAG, "setUpSpeedDial jsonData=" + jsonData);

    } catch (JSONException e) {
      HealthDayLog.e(TAG, e.toString());
      return;
    }

    StringEntity entity;
    try {
      entity = new StringEntity(jsonData, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      HealthDayLog.e(TAG, e.toString());
      return;
    }

    final String sendingWatchStr = getActivity().getString(R.string.sending_to_watch);

    // 延时显示加载框
    mHandler.sendEmptyMessageDelayed(1, 800);

    HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
          // The response bytes are decoded with the platform default charset before being parsed
          // as JSON.
          String responseStr = new String(responseBody);
          JSONObject json = new JSONObject(responseStr);
          HealthDayLog.i(TAG, "setUpSpeedDial=" + responseStr);
          int status = json.getInt("status");
          // Status 0 sends message 3, carrying the sending_to_watch text under the key
          // MSG_CONTENT.
          if (status == 0) {
            Message messageFail = mHandler.obtainMessage(3);
            Bundle bundle = new Bundle();
            bundle.putString("MSG_CONTENT", sendingWatchStr);
            messageFail.setData(bundle);
            mHandler.sendMessage(messageFail);
          }else if (status == 12) {
            mHandler.sendEmptyMessage(2);
            updateSdSummary();
            showToast(R.string.watch_not_online);
          }
          else {
            mHandler.sendEmptyMessage(2);
            updateSdSummary();

            showToast(R.string.set_fail);
            // 处理异常状态码
            handleStatus(status);
          }
        } catch (Exception e) {
          HealthDayLog.e(TAG, e.toString());
          mHandler.sendEmptyMessage(2);
          showToast(R.string.data_parsing_exception);
        }
      }

      @Override
      public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable throwable) {
        HealthDayLog.i(TAG, "=mdMember=onFailure====");
        mHandler.sendEmptyMessage(2);
        showToast(R.string.set_fail);
      }
    });
  }
}
