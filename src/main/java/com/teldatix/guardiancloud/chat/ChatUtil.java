package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.util.Base64;

import com.teldatix.guardiancloud.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Message ids, the voice files of chat messages, and the chat's time labels. */
public class ChatUtil {
    /** CheckSdCardForAudio: the storage can take voice files. */
    public static final int SDCARD_OK = 454;
    /** CheckSdCardForAudio: no storage mounted. */
    public static final int SDCARD_MISSING = 455;
    /** CheckSdCardForAudio: the storage is (nearly) full. */
    public static final int SDCARD_FULL = 456;

    private static final String AUDIO_DIR = Util.LOCAL_PIC_PROFILE_PATH + "/Chat";
    private static final String AUDIO_SUFFIX = ".amr";

    /** A new message id: the sender's account and the time in ms, e.g. "1234_1500000000000". */
    public static String buildMsgId(String accountId, Date date) {
        return accountId + "_" + date.getTime();
    }

    /** The file that holds the voice of the message; its folder is made if missing. */
    public static String getAudioAbsolutePath(String msgUid, String userUid) {
        File dir = new File(AUDIO_DIR, String.valueOf(userUid));
        dir.mkdirs();
        return new File(dir, msgUid + AUDIO_SUFFIX).getAbsolutePath();
    }

    public static void deleteAudioFile(String msgUid, String userUid) {
        new File(getAudioAbsolutePath(msgUid, userUid)).delete();
    }

    /** SDCARD_OK (454) when voice files can be stored, else SDCARD_MISSING or SDCARD_FULL. */
    public static int CheckSdCardForAudio(Context context) {
        if (!Util.isExistSDCard()) {
            return SDCARD_MISSING;
        }
        return Util.diskSpaceAvailable() ? SDCARD_OK : SDCARD_FULL;
    }

    /**
     * Saves the voice sent as Base64 text into the message's voice file (IllegalArgumentException when
     * the text is not Base64). isComMsg tells whether the message came from the watch; the file's
     * place depends only on the message and the user.
     */
    public static void saveAudio(String content, String msgUid, boolean isComMsg, String userUid)
            throws IOException, ParseException {
        byte[] audio = Base64.decode(content, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(getAudioAbsolutePath(msgUid, userUid))) {
            out.write(audio);
        }
    }

    /**
     * The chat's label for a send time "yyyy-MM-dd HH:mm:ss": "HH:mm" today, "昨天 HH:mm" yesterday,
     * "MM-dd HH:mm" earlier this year, else "yyyy-MM-dd HH:mm".
     */
    public static String changeDateShowFormat(String dateTime) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(dateTime);
        Calendar sent = Calendar.getInstance();
        sent.setTime(date);
        Calendar today = Calendar.getInstance();
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sent.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && sent.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + time;
        }
        if (sent.get(Calendar.YEAR) != today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
        }
        int daysAgo = today.get(Calendar.DAY_OF_YEAR) - sent.get(Calendar.DAY_OF_YEAR);
        if (daysAgo == 0) {
            return time;
        }
        if (daysAgo == 1) {
            return "昨天 " + time;
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
    }
}
