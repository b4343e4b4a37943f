package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;

import java.io.IOException;

/**
 * Plays the voice of one chat message at a time, and animates the voice icon of the message that is
 * playing (or being fetched to play) until it stops.
 */
public class ChatAudioPlayer {
    private static final String TAG = "ChatAudioPlayer";
    /** The icon pulses through these opacities, one frame each FRAME_MS. */
    private static final int[] FRAME_ALPHAS = {255, 150, 60};
    private static final int FRAME_MS = 300;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String playingAudioId = "";
    private ImageView animIcon;
    private boolean animIsComMsg;

    public ChatAudioPlayer(Context context) {
        this.context = context;
    }

    /** The id of the message playing; "" when none is. */
    public String getPlayingAudioId() {
        return playingAudioId;
    }

    /** Whether a voice is playing, or a message was marked by startAmin and is not stopped yet. */
    public boolean isPlaying() {
        return mediaPlayer != null || !playingAudioId.isEmpty();
    }

    /** Marks the message as the one playing and animates its voice icon (incoming or own style). */
    public void startAmin(String msgUid, ImageView icon, boolean isComMsg) {
        if (animIcon != icon) {
            restoreIcon();
        }
        playingAudioId = msgUid;
        animIcon = icon;
        animIsComMsg = isComMsg;
        AnimationDrawable animation = new AnimationDrawable();
        for (int alpha : FRAME_ALPHAS) {
            Drawable frame = ContextCompat.getDrawable(context, voiceIcon(isComMsg)).mutate();
            frame.setAlpha(alpha);
            animation.addFrame(frame, FRAME_MS);
        }
        animation.setOneShot(false);
        icon.setBackground(animation);
        animation.start();
    }

    /** Plays the voice file; may be called from any thread. Its end or a failure stops the animation. */
    public void playAudio(final String path) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> playAudio(path));
            return;
        }
        releasePlayer();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopPlay());
            player.setOnErrorListener((mp, what, extra) -> {
                stopPlay();
                return true;
            });
            player.prepare();
            player.start();
            mediaPlayer = player;
        } catch (IOException | RuntimeException e) {
            HealthDayLog.e(TAG, "playAudio " + path, e);
            player.release();
            stopPlay();
        }
    }

    /** Stops the voice, puts the still icon back and forgets the playing message. */
    public void stopPlay() {
        releasePlayer();
        restoreIcon();
        playingAudioId = "";
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /** The icon goes back to its still image, unless its row has been given another message meanwhile. */
    private void restoreIcon() {
        if (animIcon != null && animIcon.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) animIcon.getBackground()).stop();
            animIcon.setBackgroundResource(voiceIcon(animIsComMsg));
        }
        animIcon = null;
    }

    private static int voiceIcon(boolean isComMsg) {
        return isComMsg ? R.drawable.chatfragment_others_voice_icon : R.drawable.chatfragment_myself_voice_icon;
    }
}
