package com.teldatix.guardiancloud.chat;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** Records a voice message from the microphone as AMR into the message's voice file (ChatUtil.getAudioAbsolutePath). */
public class AudioRecorder {
    private final String path;
    private MediaRecorder recorder;

    /**
     * isComMsg: whether the message is one from the watch (false for the user's own recording); the
     * file's place depends only on the message and the user.
     */
    public AudioRecorder(String msgUid, boolean isComMsg, String userUid) {
        this.path = ChatUtil.getAudioAbsolutePath(msgUid, userUid);
    }

    public synchronized void start() throws IOException {
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            throw e instanceof IOException ? (IOException) e : new IOException("can't record", e);
        }
        recorder = mediaRecorder;
    }

    /** Ends the recording; an IOException when nothing usable was recorded (the file is then deleted). */
    public synchronized void stop() throws IOException {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            new File(path).delete();
            throw new IOException("nothing recorded", e);
        } finally {
            recorder.release();
            recorder = null;
        }
    }

    /** The loudest level (0..32767) since the last call; 0 when not recording. */
    public synchronized double getAmplitude() {
        return recorder == null ? 0 : recorder.getMaxAmplitude();
    }
}
