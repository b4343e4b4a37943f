package com.teldatix.guardiancloud.watch;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The voice clips of reminders: records one from the microphone as AMR, keeps clips in FolderPath,
 * and plays the current clip (the last recorded, saved or chosen one).
 */
public class AudioRecoderUtils {
    private static final String TAG = "AudioRecoderUtils";
    /** How often the listener hears the level while recording. */
    private static final long UPDATE_MS = 1000;

    /** The folder of the clips, ending with a separator. */
    public String FolderPath = Util.LOCAL_PIC_PROFILE_PATH + "/record/";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String filePath;
    private MediaRecorder recorder;
    private long startTime;
    private MediaPlayer player;
    private OnAudioStatusUpdateListener listener;

    /** Told about a recording: its level and length once a second, and its file when it ends. */
    public interface OnAudioStatusUpdateListener {
        /** db: the loudest level of the last second in dB; time: ms since the recording started. */
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    private final Runnable updateLevel = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) {
                listener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
            }
            handler.postDelayed(this, UPDATE_MS);
        }
    };

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    /** Makes the clip of that name in FolderPath the current one. */
    public void setFilePath(String fileName) {
        filePath = FolderPath + fileName;
    }

    /** Saves the bytes as the clip of that name in FolderPath and makes it the current one. */
    public void createFileWithByte(byte[] bytes, String fileName) {
        new File(FolderPath).mkdirs();
        setFilePath(fileName);
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            out.write(bytes);
        } catch (IOException e) {
            HealthDayLog.e(TAG, "createFileWithByte " + filePath, e);
        }
    }

    /** Starts recording a new clip (named by the time) from the microphone. */
    public void startRecord() {
        if (recorder != null) {
            return;
        }
        new File(FolderPath).mkdirs();
        String path = FolderPath + System.currentTimeMillis() + ".amr";
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            HealthDayLog.e(TAG, "startRecord", e);
            mediaRecorder.release();
            return;
        }
        recorder = mediaRecorder;
        filePath = path;
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(updateLevel, UPDATE_MS);
    }

    /** Ends the recording; the listener gets the clip, unless nothing usable was recorded (it is then deleted). */
    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(updateLevel);
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            HealthDayLog.e(TAG, "stopRecord: nothing recorded", e);
            new File(filePath).delete();
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (recorded && listener != null) {
            listener.onStop(filePath);
        }
    }

    /** Plays the current clip; the listener hears when it ends or can't be played. */
    public void play(MediaPlayer.OnCompletionListener onCompletion) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(mp -> {
            stop();
            onCompletion.onCompletion(mp);
        });
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            player = mediaPlayer;
        } catch (IOException | RuntimeException e) {
            HealthDayLog.e(TAG, "play " + filePath, e);
            mediaPlayer.release();
            onCompletion.onCompletion(mediaPlayer);
        }
    }

    /** Stops playing. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
