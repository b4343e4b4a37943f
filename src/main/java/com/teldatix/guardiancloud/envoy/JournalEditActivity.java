/*
 * Lets the user write a comment of text and pictures on a journal entry and post it to the app
 * server. The intent extras decide reply mode, where the member for the device id is read from the
 * local health database and shown as the target. Pictures come from a multi-image picker, or from
 * the camera followed by a crop step. Each picture becomes an ImgUploadItem inserted just before
 * the last child of add_picture_ll. On commit, the items' upload paths and the text are packed
 * into a JSON body and posted, while MyHandler shows and hides a progress dialog around the
 * request.
 */
package com.teldatix.guardiancloud.envoy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.custom.view.ImgUploadItem;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.util.CheckUtil;
import com.teldatix.guardiancloud.util.FileUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class JournalEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "JournalEditActivity";

    /**
     * Display name given to the MediaStore row that camera() creates as the capture target.
     */
    private static final String tmpCroppedFileName = "cropped_image.jpg";
    /**
     * Request codes matched in onActivityResult; a camera result leads on to a crop request under
     * PHOTO_CROP_DONE.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_CROP_DONE = 3;// 裁剪完成

    /**
     * Picture items are always inserted at childCount - 1, so the child already in last place
     * stays last, and comitJournalComment skips that last child when it collects upload paths.
     */
    LinearLayout add_picture_ll;

    /**
     * MediaStore row that receives the full-size camera capture; it is deleted and set to null
     * when the crop finishes or when the camera or crop step returns a non-OK result.
     */
    private Uri tmpPicFileUri;
    private Bitmap bitmap;

    Spinner journal_object_sp;
    TextView journal_object_txt;

    ImageView mAddImageView;

    EditText mCommentEt;

    /**
     * Set only in reply mode, from the first row of the member lookup; comitJournalComment refuses
     * to send while it is null.
     */
    MemberBean member = null;
    private long mJournalId;
    private long mReplyId;
    /**
     * Kept as a field so that onDestroy can close it as well.
     */
    private Cursor mCursor;
    private int mDid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.journal_edit_layout);

        // Missing extras default to 0, which keeps the screen out of reply mode, since that mode
        // needs both mJournalId and mDid above 0.
        mJournalId = this.getIntent().getLongExtra("JournalId", 0);
        mDid = this.getIntent().getIntExtra("DEV_DID", 0);
        mReplyId = this.getIntent().getLongExtra("ReplyDd", 0);

        // The custom action bar supplies the title, the back button and the commit menu item that
        // are wired below.
        View calview = initActionbar(R.layout.custom_actionbar_layout);
        TextView mTitle = (TextView) calview.findViewById(R.id.custom_actionbar_title);

        ImageView custom_actionbar_back = (ImageView) calview.findViewById(R.id.custom_actionbar_back);

        custom_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView custom_actionbar_menu_1 = (TextView) calview.findViewById(R.id.custom_actionbar_menu_1);
        custom_actionbar_menu_1.setText(R.string.commit);
        custom_actionbar_menu_1.setVisibility(View.VISIBLE);
        custom_actionbar_menu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交文本或图片
                comitJournalComment();

            }
        });

        mCommentEt = (EditText) this.findViewById(R.id.comment_edit);
        journal_object_sp = (Spinner) this.findViewById(R.id.journal_object_sp);
        journal_object_txt = (TextView) this.findViewById(R.id.journal_object_txt);

        // Reply mode hides the spinner and shows the member's name instead; if no row matches,
        // member stays null and a later commit only shows commit_fail.
        if (mJournalId >0 && mDid>0) {
            mTitle.setText(R.string.reply);
            journal_object_sp.setVisibility(View.GONE);
            journal_object_txt.setVisibility(View.VISIBLE);
            mCursor = HealthControl.getInstance().getMembersByDid(mDid);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    member = new MemberBean(mCursor);
                    journal_object_txt.setText(member.getName());
                }
                mCursor.close();
            }
        }


        add_picture_ll = (LinearLayout) this.findViewById(R.id.add_picture_ll);


        mAddImageView = (ImageView) this.findViewById(R.id.add_img_control);
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //相册或者 照相机两个选项，选择后调用 返回结果
                selectDialog();
            }
        });

    }

    /**
     * The first item (which == 0) opens the gallery picker and any other item opens the camera;
     * the labels come from the wearer_head_img_from array.
     */
    private void selectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(JournalEditActivity.this);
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

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 从相册中选取图片
     */
    public void gallery() {

        // The picker returns its choices in onActivityResult under PHOTO_REQUEST_GALLERY, as the
        // "select_result" string list.
        MultiImageSelector selector = MultiImageSelector.create(JournalEditActivity.this);
        selector.showCamera(false); // 是否显示拍照

        selector.count(4);   // 最大选择图片数量

        selector.multi(); // 图片选择模式

        selector.start(JournalEditActivity.this, PHOTO_REQUEST_GALLERY); // 选择结果回调值

    }


    /**
     * 拍摄一张照片
     */
    public void camera() {
        // Asks for CAMERA with code 100 and returns at once if it is not yet held;
        // onRequestPermissionsResult calls camera() again once the grant arrives.
        String[] perms = {Manifest.permission.CAMERA};
        PermissionUtil.requestPermissions(JournalEditActivity.this, perms, 100);
        if (!EasyPermissions.hasPermissions(JournalEditActivity.this, perms)) {
            return;
        }


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // With external storage present, an image row is inserted first and passed as EXTRA_OUTPUT
        // so that the camera writes the full image there, and the write grant lets the camera app
        // open that URI. On Android Q and above the row is placed under Pictures/GuardianCloud.
        // Without storage, the intent carries no output URI.
        if (CheckUtil.hasSdcard()) {
            ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/GuardianCloud");
            }
            values.put(MediaStore.Images.Media.DISPLAY_NAME, tmpCroppedFileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            tmpPicFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tmpPicFileUri);
        }

        setResult(RESULT_OK);
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        // A cancelled or failed result is forwarded. Any MediaStore row from camera() is removed
        // first when the camera or crop step was cancelled.
        if (RESULT_OK != resultCode) {
            if ((requestCode == PHOTO_REQUEST_CAMERA || requestCode == PHOTO_CROP_DONE) && tmpPicFileUri != null) {
                getContentResolver().delete(tmpPicFileUri, null, null);
                tmpPicFileUri = null;
            }
            super.onActivityResult(requestCode, resultCode, imageReturnIntent);
            return;
        }

        // Each selected path is loaded through ImageUtil.ratio with 180f, 180f and becomes one
        // item; a missing or empty list adds nothing.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 获取返回的图片列表
            List<String> path = imageReturnIntent.getStringArrayListExtra("select_result");

            if (path != null && !path.isEmpty()) {
                for (int i = 0; i < path.size(); i++) {
                    Bitmap bitmap = ImageUtil.getInstance().ratio(path.get(i), 180f, 180f);

                    // The position is recomputed on every pass. With only one child present (count
                    // 1), the first picture goes in at 0; with that picture added, the next goes
                    // in at 1, so every picture stays ahead of the last child.
                    int position = add_picture_ll.getChildCount() - 1;
                    ImgUploadItem imgItem = new ImgUploadItem(this, bitmap, add_picture_ll);

                    //插入到添加按钮之前
                    add_picture_ll.addView(imgItem, position);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {

            // The capture stored at tmpPicFileUri is handed to the crop intent, whose result comes
            // back as PHOTO_CROP_DONE.
            if (CheckUtil.hasSdcard()) {
                Intent cropProfilePicIntent = ImageUtil.cropProfilePic(tmpPicFileUri);
                startActivityForResult(cropProfilePicIntent, PHOTO_CROP_DONE);
            } else {
                showToast(R.string.sdcard_not_exist_or_space_available);
            }

        } else if (requestCode == PHOTO_CROP_DONE) {// 取得裁剪后的图片
            try {
                bitmap = null;
                // For one manufacturer the cropped bitmap is read back from FileUtil's public
                // temporary picture URI; on other devices it comes from the "data" extra of the
                // crop result.
                if (Build.MANUFACTURER.equals("Xiaomi")) {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), FileUtil.getLocalPublicTmpPicUri());
                } else {

                    Bundle extras = imageReturnIntent.getExtras();
                    if (extras != null) {
                        bitmap = (Bitmap) extras.getParcelable("data");
                    }
                }

                if (bitmap != null) {
                    int position = add_picture_ll.getChildCount() - 1;
                    ImgUploadItem imgItem = new ImgUploadItem(this, bitmap, add_picture_ll);
                    //插入到添加按钮之前
                    add_picture_ll.addView(imgItem, position);
                }

            } catch (Exception e) {
                // Any failure while reading the bitmap is only printed, and no item is added.
                e.printStackTrace();
            } finally {
                // The temporary MediaStore row is removed whether or not a bitmap was obtained.
                if (tmpPicFileUri != null) {
                    getContentResolver().delete(tmpPicFileUri, null, null);
                    tmpPicFileUri = null;
                }
            }

        }

        super.onActivityResult(requestCode, resultCode, imageReturnIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request made in camera(); on a grant the capture flow starts again,
        // otherwise a toast is shown.
        switch (requestCode) {
            case 100:// 启动摄像头
                if (EasyPermissions.hasPermissions(mContext, permissions)) {
                    camera();
                } else {
                    showToast(R.string.permission_denied);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        // Drops any delayed SHOW_PROGRESS_DIALOG message still in the queue and cancels an open
        // dialog before the window goes away.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.releaseDialog();
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }

    /**
     * One handler is shared by comitJournalComment and its HTTP callbacks to show, hide or retitle
     * the progress dialog.
     */
    public final MyHandler mHandler = new MyHandler(this);
    public final static int SHOW_PROGRESS_DIALOG = 1;
    public final static int DIS_PROGRESS_DIALOG = 2;
    public final static int UPDATE_PROGRESS_DIALOG_MSG = 3;

    /**
     * Holds the activity only through a WeakReference, so messages still queued do not keep a
     * finished screen reachable; once it has been collected, messages are ignored.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        /**
         * Created lazily and set back to null on dismiss, so the next SHOW builds a fresh dialog.
         */
        ProgressDialog dialog = null;

        public MyHandler(Activity activity) {
            this.mActivity = new WeakReference<Activity>(activity);
        }

        public void releaseDialog() {
            if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }

            switch (msg.what) {
                case SHOW_PROGRESS_DIALOG:
                    if (dialog == null) {
                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage("请稍后...");
                    }
                    dialog.show();
                    break;
                case DIS_PROGRESS_DIALOG:
                    // Removing a SHOW that is still queued means a reply arriving within the 800
                    // ms delay never shows the dialog at all.
                    this.removeMessages(SHOW_PROGRESS_DIALOG);
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    break;
                case UPDATE_PROGRESS_DIALOG_MSG: // 更新progressDialog信息
                    // Takes the text from the message's "MSG_CONTENT" data entry, creates the
                    // dialog if none exists, and shows it.
                    if (dialog == null) {
                        String mProgressContent = msg.getData().getString(
                                "MSG_CONTENT");

                        dialog = new ProgressDialog(mActivity.get());
                        dialog.setCancelable(true);
                        dialog.setIndeterminate(false);
                        dialog.setMessage(mProgressContent);
                    } else {
                        String mProgressContent = msg.getData().getString(
                                "MSG_CONTENT");
                        dialog.setMessage(mProgressContent);
                    }
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Short-length toast used for every status message on this screen.
     */
    @Override
    public void showToast(int rid) {
        Toast.makeText(this, rid, Toast.LENGTH_SHORT).show();
    }


    /**
     * Joins the upload paths of all picture items with "|" and sends them, with the text, as a
     * type 1 comment for the current journal and reply ids. Text or pictures must be non-empty,
     * and member must be set; otherwise a toast is shown and nothing is sent.
     */
    public void comitJournalComment() {

        String msgContent = mCommentEt.getText().toString();
        int count = add_picture_ll.getChildCount();
        StringBuilder pictureUrl = new StringBuilder();
        ImgUploadItem item;
        String temp;
        // With three pictures plus the last child, count is 4 and i runs from 0 to 2; items whose
        // mTempUploadPath is null or empty are left out.
        for (int i = 0; i < count - 1; i++) {
            item = (ImgUploadItem) add_picture_ll.getChildAt(i);
            temp = item.mTempUploadPath;
            if (temp != null && !temp.isEmpty()) {
                pictureUrl.append(temp);
                pictureUrl.append("|");
            }
        }

        String pictureUrls = "";
        if (pictureUrl.length() > 0) {
            // Drops the trailing separator, so "a|b|" becomes "a|b".
            pictureUrls = pictureUrl.substring(0, pictureUrl.length() - 1);
        }
        // Only length is checked, so text made only of spaces still counts as content.
        if ((msgContent != null && msgContent.length() > 0) || pictureUrls.length() > 0) {


            JSONObject json;
            String jsonStr = "";
            try {
                // 初始化最外层jsonObject
                json = HealthDayApplication.getBaseJson(81);
                JSONObject jsonBody = new JSONObject();

                if (member == null) {
                    showToast(R.string.commit_fail);
                    return;
                }
                jsonBody.put("journalid", mJournalId);
                jsonBody.put("imei", member.getImei());
                jsonBody.put("did", member.getDid());
                jsonBody.put("replyid", mReplyId);
                jsonBody.put("type", 1);
                jsonBody.put("content", msgContent);
                jsonBody.put("url", pictureUrls);

                json.put("body", jsonBody);
                jsonStr = json.toString();
                HealthDayLog.i(TAG, "comitJournalComment " + "json=" + jsonStr);

            } catch (JSONException e) {
                HealthDayLog.e(TAG, "comitJournalComment" + "=" + e.toString());
                return;
            }

            StringEntity entity = null;
            try {
                entity = new StringEntity(jsonStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                HealthDayLog.e(TAG, "comitJournalComment" + "=" + e.toString());
                return;
            }

            //显示 进度框
            mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS_DIALOG, 800);
            // Both callbacks hide the dialog first. A JSON reply with status 0 counts as success
            // and closes the screen; any other status, or a body that does not parse, shows
            // commit_fail.
            HttpUtil.post(JournalEditActivity.this, Util.URI_APP_SERVER, entity,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            HealthDayLog.i(TAG, "=comitJournalComment=" + "onSuccess====" + new String(responseBody));
                            //隐藏进度框
                            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            try {
                                JSONObject result = new JSONObject(new String(responseBody));
                                int status = result.getInt("status");
                                if (status == 0) {
                                    showToast(R.string.commit_success);
                                    JournalEditActivity.this.finish();
                                } else {
                                    showToast(R.string.commit_fail);
                                }
                            } catch (JSONException e1) {
                                HealthDayLog.e(TAG, "========e1===" + e1.toString());
                                showToast(R.string.commit_fail);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // Connection or HTTP errors end here and show a network error toast
                            // instead of commit_fail.
                            HealthDayLog.i(TAG, "=comitJournalComment=" + "onFailure====");
                            //隐藏进度框
                            mHandler.sendEmptyMessage(DIS_PROGRESS_DIALOG);
                            showToast(R.string.network_connect_error_txt);
                        }
                    });

        } else {
            showToast(R.string.commit_not_null);
        }
    }

}
