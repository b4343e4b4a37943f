package com.teldatix.guardiancloud.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.teldatix.guardiancloud.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Local files of the app, and uploads to the file server. */
public class FileUtil {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /** The file's extension with its dot, e.g. ".amr"; "" when the name has none. */
    public static String getExtensionWithDot(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The picture file in the public pictures folder a crop writes into where it can't return the picture itself. */
    public static Uri getLocalPublicTmpPicUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), Util.LOCAL_MEDIA_PICTURE_RELATIVE_PATH);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "crop_tmp.jpg"));
    }

    /** Uploads the picture as a JPEG of the file type (Constants.FileType) and returns its URL on the file server; blocks. */
    public static String uploadPicWithBitmapAndFileType(Bitmap bitmap, int fileType) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] data = out.toByteArray();
        return upload(RequestBody.create(OCTET_STREAM, data), ".jpg", fileType, data.length);
    }

    /** Uploads the audio file of the file type (Constants.FileType) and returns its URL on the file server; blocks. */
    public static String uploadAudioWithFileType(String path, int fileType) throws IOException, JSONException {
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            throw new FileNotFoundException(path);
        }
        return upload(RequestBody.create(OCTET_STREAM, file), getExtensionWithDot(file), fileType, file.length());
    }

    /** POSTs the bytes to the file server as the logged-in user; the answer is {status:0, body:{fileurl}}. */
    private static String upload(RequestBody body, String suffix, int fileType, long size)
            throws IOException, JSONException {
        String url = Util.URI_FILE_SERVER + "?type=1&id=" + Util.getPrefKeyValue("use_uid", 0)
                + "&token=" + Util.getPrefKeyValue("use_token", "") + "&suffix=" + suffix
                + "&filetype=" + fileType + "&filesize=" + size;
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = NetworkHandleUtil.CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("file server answered HTTP " + response.code());
            }
            JSONObject answer = new JSONObject(response.body().string());
            int status = answer.getInt("status");
            if (status != 0) {
                throw new IOException("file server answered status " + status);
            }
            return answer.getJSONObject("body").getString("fileurl");
        }
    }
}
