package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.healthdb.HealthControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches the voice of a chat message that is not on the device yet: downloads the file the stored
 * message points to (its content is the voice's URL) into path, then hands path to the player.
 */
public class ChatGetAudioThread extends Thread {
    private static final String TAG = "ChatGetAudioThread";
    private final String msgUid;
    private final String path;
    private final AudioPlayInterface player;

    /** isComMsg and userUid name the message's side and sender; the file is the given path. */
    public ChatGetAudioThread(Context context, String msgUid, String path, boolean isComMsg, String userUid,
                              AudioPlayInterface player) {
        this.msgUid = msgUid;
        this.path = path;
        this.player = player;
    }

    @Override
    public void run() {
        try {
            download(audioUrl(), path);
        } catch (IOException e) {
            HealthDayLog.e(TAG, "can't fetch the voice of " + msgUid, e);
            new File(path).delete();
        }
        // without the file the player fails at once and stops the animation
        player.playAudio(path);
    }

    private String audioUrl() throws IOException {
        Cursor cursor = HealthControl.getInstance().getChatMsgs("msgUid=" + DatabaseUtils.sqlEscapeString(msgUid), null);
        if (cursor == null) {
            throw new IOException("no message " + msgUid);
        }
        try {
            if (!cursor.moveToFirst()) {
                throw new IOException("no message " + msgUid);
            }
            return new ChatMsgEntity(cursor).getMsgContent();
        } finally {
            cursor.close();
        }
    }

    private static void download(String url, String path) throws IOException {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
