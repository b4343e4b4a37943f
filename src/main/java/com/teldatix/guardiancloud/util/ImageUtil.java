package com.teldatix.guardiancloud.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

/** Pictures: loading into views (through Picasso), scaling, and the crop screen's intent. */
public class ImageUtil {
    /** The longest side of a chat picture, in dp. */
    private static final int CHAT_PIC_MAX_DP = 150;
    /** The side of a cropped profile picture, in pixels. */
    private static final int CROP_SIZE = 180;
    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    /** Loads the picture at the url into the view; a null or empty url leaves the view as it is. */
    public void loadImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, null);
    }

    public void loadImage(Context context, String url, ImageView view, Callback callback) {
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url).noPlaceholder().into(view, callback);
    }

    public void loadImage(Context context, File file, ImageView view, Callback callback) {
        Picasso.get().load(file).into(view, callback);
    }

    public void loadImage(Context context, int drawableRes, ImageView view) {
        Picasso.get().load(drawableRes).into(view);
    }

    /** Loads the chat picture kept in the file, scaled down to fit the chat bubble. */
    public void loadImageForChatMsg(Context context, File file, ImageView view) {
        int size = chatPicSize(context);
        Picasso.get().load(file).resize(size, size).centerInside().onlyScaleDown().into(view);
    }

    /** Loads the chat picture at the url, scaled down to fit the chat bubble. */
    public void loadImgeForChatMsg(Context context, String url, ImageView view) {
        int size = chatPicSize(context);
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url).noPlaceholder().resize(size, size).centerInside()
                .onlyScaleDown().into(view);
    }

    private static int chatPicSize(Context context) {
        return (int) (CHAT_PIC_MAX_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The picture in the file scaled down (keeping its proportions) to fit width x height; null when it can't be read. */
    public Bitmap ratio(String path, float width, float height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = Math.max(options.outWidth / width, options.outHeight / height);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, (int) scale);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float fit = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * fit)),
                Math.max(1, Math.round(bitmap.getHeight() * fit)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * The intent of the system crop screen for a square 180 x 180 JPEG of the picture. The crop comes
     * back as the "data" extra, or on Xiaomi devices in FileUtil.getLocalPublicTmpPicUri().
     */
    public static Intent cropProfilePic(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getLocalPublicTmpPicUri());
            intent.putExtra("return-data", false);
        } else {
            intent.putExtra("return-data", true);
        }
        return intent;
    }
}
