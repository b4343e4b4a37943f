/*
 * Binds rows of a message cursor to chat bubble views. Each row becomes a LeaveMsg and is laid out
 * on the right or left side, as text or as a voice clip. A voice bubble's width scales with the
 * clip length. The send time is shown only when the previous row is at least five minutes older.
 * Tapping a voice bubble goes through BubbleOnClick, which toggles playback on the one
 * ChatAudioPlayer that all rows share; if the audio file is not on disk yet, downloadMsgAudio
 * fetches it, saves it and plays it.
 */
package com.teldatix.guardiancloud.bean;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.ChatToWatchActivity;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.chat.AudioPlayInterface;
import com.teldatix.guardiancloud.chat.ChatAudioPlayer;
import com.teldatix.guardiancloud.chat.ChatUtil;
import com.teldatix.guardiancloud.chat.FaceConversionUtil;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;

import org.apache.http.Header;

public class LeaveMsgAdapter extends CursorAdapter implements AudioPlayInterface {

    private static final String TAG = "LeaveMsgAdapter";
    private Context context;
    private LayoutInflater mInflater;
    private String userId;
    private int screenWidth = 0;
    private String deviceHead;
    private String selfHead;
    private ChatAudioPlayer player;
    private int maxWidth = 0;

    /**
     * Five minutes in milliseconds (300000). Two rows closer together than this share one visible
     * send time.
     */
    long fiveMinute = 5 * 60 * 1000;

    public LeaveMsgAdapter(Context context, String userId, int screenWidth, Cursor c, String
            mMemberHead) {
        super(context, c);
        this.context = context;
        // The user id is read from the preference key use_uid, with 0 as default; the userId
        // argument is not used here.
        this.userId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
        this.screenWidth = screenWidth;
        // A voice bubble may grow to at most sixty percent of the screen width; on a 1080 px
        // screen this is 648.
        this.maxWidth = screenWidth * 60 / 100;
        this.mInflater = LayoutInflater.from(context);
        // One player per adapter, shared by every bound row, so playback state outlives the
        // recycling of any single view.
        this.player = new ChatAudioPlayer(context);
        this.selfHead = Util.getPrefKeyValue("ACCOUNT_HEAD", null);
        this.deviceHead = mMemberHead;
    }

    @Override
    public void playAudio(String path) {
        player.playAudio(path);
    }

    public ChatAudioPlayer getPlayer() {
        return this.player;
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        final LeaveMsg leaveMsg = new LeaveMsg(cursor);

        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.llLeft = (LinearLayout) view.findViewById(R.id.ll_left);
        viewHolder.llRight = (LinearLayout) view.findViewById(R.id.ll_right);

        viewHolder.photoFL = (FrameLayout) view.findViewById(R.id.msg_pic_fl_right);
        viewHolder.photoUploadPb = (ProgressBar) view.findViewById(R.id.upload_progressbar);

        //判断消息方向
        if (leaveMsg.type == 1) {
            // Rows with type 1 use the right-hand layout and the account's own head image. Any
            // other type uses the left-hand layout, hides the photo frame and shows the member
            // head passed to the constructor.
            viewHolder.isComMsg = false;
            viewHolder.llRight.setVisibility(View.VISIBLE);
            viewHolder.llLeft.setVisibility(View.GONE);

            viewHolder.tvSendTime = (TextView) view.findViewById(R.id.chatfragment_tv_sendtime_right);
            viewHolder.ivUserHead = (ImageView) view.findViewById(R.id.iv_userhead_right);
            viewHolder.tvMsgContent = (TextView) view.findViewById(R.id.chatfragment_iv_msg_content_right);
            viewHolder.ivAudioIcon = (ImageView) view.findViewById(R.id.chatfragment_iv_audio_icon_right);
            viewHolder.ivSendFailIcon = (ImageView) view.findViewById(R.id.iv_chat_item_send_status_right);
            viewHolder.chatBubbleRL = (RelativeLayout) view.findViewById(R.id.chatfragment_bob_right);
            viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.msg_pic_right);
        } else {
            viewHolder.isComMsg = true;
            viewHolder.llRight.setVisibility(View.GONE);
            viewHolder.llLeft.setVisibility(View.VISIBLE);
            viewHolder.photoFL.setVisibility(View.GONE);

            viewHolder.tvSendTime = (TextView) view.findViewById(R.id.chatfragment_tv_sendtime);
            viewHolder.ivUserHead = (ImageView) view.findViewById(R.id.iv_userhead);
            viewHolder.tvMsgContent = (TextView) view.findViewById(R.id.chatfragment_iv_msg_content);
            viewHolder.ivAudioIcon = (ImageView) view.findViewById(R.id.chatfragment_iv_audio_icon);
            viewHolder.ivSendFailIcon = (ImageView) view.findViewById(R.id.iv_chat_item_send_status);
            viewHolder.chatBubbleRL = (RelativeLayout) view.findViewById(R.id.chatfragment_bob);
            viewHolder.ivPhoto = (ImageView) view.findViewById(R.id.msg_pic_left);
        }

        //加载头像
        if (viewHolder.isComMsg) {
            ImageUtil.getInstance().loadImage(context, deviceHead, viewHolder.ivUserHead);
        } else {
            ImageUtil.getInstance().loadImage(context, selfHead, viewHolder.ivUserHead);
        }

        // Only msgType 3 (voice) and 1 (text) set content. For any other value the content views
        // keep whatever visibility and text the recycled view last had.
        if (leaveMsg.msgType == 3) {//语音类型
            viewHolder.photoFL.setVisibility(View.GONE);
            viewHolder.ivPhoto.setVisibility(View.GONE);
            viewHolder.tvMsgContent.setVisibility(View.VISIBLE);
            viewHolder.ivAudioIcon.setVisibility(View.VISIBLE);

            viewHolder.tvMsgContent.setTextIsSelectable(false);

            //播放动画
            if (player.isPlaying() && leaveMsg.msgUid.equals(player.getPlayingAudioId())) {
                // If the player is playing this clip, the animation is attached to the newly bound
                // icon so it keeps running after recycling. Otherwise the static voice icon for
                // this side is set.
                player.startAmin(leaveMsg.msgUid, viewHolder
                        .ivAudioIcon, viewHolder.isComMsg);
            } else {
                if (viewHolder.isComMsg) {
                    viewHolder.ivAudioIcon.setBackgroundResource(R.drawable
                            .chatfragment_others_voice_icon);
                } else {
                    viewHolder.ivAudioIcon.setBackgroundResource(R.drawable
                            .chatfragment_myself_voice_icon);
                }
            }
            // The length is capped at 20 and multiplied by the width per second. On a 1080 px
            // screen getPerDuration is 648 / 20 = 32, so a 10 s clip is 320 px wide. A 35 s clip
            // is capped to 20, giving 640 px, still within maxWidth, and its label reads 20".
            int audiolen = leaveMsg.audiolen > 20 ? 20 : leaveMsg.audiolen;
            int width = getPerDuration() * audiolen;
            width = width > maxWidth ? maxWidth : width;
            viewHolder.tvMsgContent.setText(audiolen + "\"");

            ViewGroup.LayoutParams lps = viewHolder.tvMsgContent.getLayoutParams();
            lps.width = width;
            viewHolder.tvMsgContent.setLayoutParams(lps);

            if (viewHolder.isComMsg) {
                viewHolder.tvMsgContent.setGravity(Gravity.RIGHT);
            } else {
                viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
            }
            viewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
        } else if (leaveMsg.msgType == 1) {//文本类型
            viewHolder.photoFL.setVisibility(View.GONE);
            viewHolder.ivPhoto.setVisibility(View.GONE);
            viewHolder.tvMsgContent.setVisibility(View.VISIBLE);
            viewHolder.ivAudioIcon.setVisibility(View.GONE);

            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString
                    (context, leaveMsg.msgContent);
            viewHolder.tvMsgContent.setText(spannableString);
            viewHolder.tvMsgContent.setTextIsSelectable(true);

            // Text bubbles reset the width to wrap content, undoing any fixed width a voice row
            // set earlier on this recycled view.
            ViewGroup.LayoutParams lps = viewHolder.tvMsgContent.getLayoutParams();
            lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.tvMsgContent.setLayoutParams(lps);

            viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
            viewHolder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
        }

        // sendState 0 shows the failure marker; any other value hides it.
        if (leaveMsg.sendState == 0) {
            viewHolder.ivSendFailIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSendFailIcon.setVisibility(View.GONE);
        }

        // Steps the cursor back one row to read the previous message; when there is none, the time
        // is shown. Rows at 10:00 and 10:03 hide the second time. Rows at 10:00 and 10:05 show it,
        // because a gap equal to fiveMinute is not below it.
        if (cursor.moveToPrevious()) {
            LeaveMsg tmpMsg = new LeaveMsg(cursor);
            if (leaveMsg.sendDate - tmpMsg.sendDate <  fiveMinute) {
                leaveMsg.showTime = false;
            } else {
                leaveMsg.showTime = true;
            }
        } else {
            leaveMsg.showTime = true;
        }

        // A ParseException while formatting the date is only printed. The time view then keeps its
        // prior visibility and text.
        try {
            if (leaveMsg.showTime == false){
                viewHolder.tvSendTime.setVisibility(View.GONE);
            }else {
            viewHolder.tvSendTime.setText(ChatUtil.changeDateShowFormat(ChatToWatchActivity
                    .format2String(leaveMsg.sendDate)));
            viewHolder.tvSendTime.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The listener captures this row's holder and message, so a click acts on the data bound
        // in this call.
        viewHolder.chatBubbleRL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BubbleOnClick(viewHolder, leaveMsg);
            }

        });


    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so the layout params on the XML root are not applied;
        // bindView fills the views afterwards.
        return mInflater.inflate(R.layout.chat_msg_item_layout, null);
    }

    /**
     * Width per second of audio: sixty percent of the screen split into 20 steps, matching the
     * 20-second cap in bindView. Integer division drops the remainder.
     */
    private int getPerDuration() {
        return (screenWidth * 60 / 100) / 20;

    }

     /**
      * Holds the views for the side of the row in use. isComMsg true means the left-hand layout.
      */
     static class ViewHolder {
        public TextView tvSendTime;
        public TextView tvMsgContent;
        public ImageView ivUserHead;
        public ImageView ivAudioIcon;
        public ImageView ivSendFailIcon;
        public RelativeLayout chatBubbleRL;
        public LinearLayout llLeft;
        public LinearLayout llRight;
        public ImageView ivPhoto;
        public boolean isComMsg = true;
        public FrameLayout photoFL;
        public ProgressBar photoUploadPb;
    }

    /**
     * Only voice messages react. The player is stopped first. Tapping the clip that was playing
     * therefore leaves it stopped, acting as a toggle. Any other clip plays from its local file if
     * present and is downloaded otherwise.
     */
    public void BubbleOnClick(ViewHolder viewHolder, LeaveMsg leaveMsg) {
        if (leaveMsg.msgType == 3) {
            String playingAudioId = player.getPlayingAudioId();
            this.player.stopPlay();
            if (playingAudioId.equals(leaveMsg.msgUid)) {
            } else {
                HealthDayLog.i("chat", "====" + leaveMsg.toString());
                // The local path is built from the message uid and the sender uid, the same path
                // downloadMsgAudio later writes to.
                String audioAbsolutePath = ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid);
                File file = new File(audioAbsolutePath);
                if (file.exists()) {
                    player.startAmin(leaveMsg.msgUid, viewHolder
                            .ivAudioIcon, viewHolder.isComMsg);
                    player.playAudio(audioAbsolutePath);
                } else {
                    // A download is attempted only when the storage check returns SDCARD_OK. Any
                    // other result shows the storage toast.
                    if (ChatUtil.SDCARD_OK == ChatUtil.CheckSdCardForAudio
                            (context)) {
                        if (!Util.isNetWorkConnect(context)) {
                            showToast(R.string.network_connect_error_txt);
                            return;
                        }
                        // The network check runs after the storage check, so a missing card shows
                        // the storage toast even when offline.
                        downloadMsgAudio(viewHolder, leaveMsg);
                    } else {
                        showToast(R.string.sdcard_not_exist_or_space_available);
                    }
                }
            }
        }
    }

    public void downloadMsgAudio(final ViewHolder viewHolder, final LeaveMsg leaveMsg) {
        // The animation starts before the request so the bubble shows activity while downloading.
        // Every failure path below calls stopPlay to end it.
        player.startAmin(leaveMsg.msgUid, viewHolder.ivAudioIcon, viewHolder.isComMsg);

        // For a voice row, msgContent holds the URL the audio is fetched from.
        HttpUtil.get(leaveMsg.msgContent, new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                HealthDayLog.i(TAG, "downloadMsgAudio==onSuccess=====");
                // Storage is checked again on success, because it may have changed while the
                // download ran.
                if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
                    String filePath = ChatUtil.getAudioAbsolutePath(leaveMsg.msgUid, leaveMsg.userUid);
                    try {
                        File file = new File(filePath);
                        // If the file exists by now, for example after a second tap, it is played
                        // as is and the downloaded bytes are dropped.
                        if (file.exists()) {
                            player.playAudio(filePath);
                            return;
                        } else {
                            file.createNewFile();
                        }
                        // The stream is closed in finally even if the write throws. Any exception
                        // in this block stops the animation and shows the missing-audio toast.
                        FileOutputStream fo = new FileOutputStream(file);
                        try {
                            fo.write(binaryData);
                            fo.flush();
                        } finally {
                            fo.close();
                        }
                        player.playAudio(filePath);
                    } catch (Exception e) {
                        HealthDayLog.e(TAG, "==downloadMsgAudio==" + e.toString());
                        player.stopPlay();
                        showToast(R.string.audiounexsit);
                    }
                } else {
                    player.stopPlay();
                    showToast(R.string.sdcard_not_exist_or_space_available);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Any HTTP or connection failure ends the animation and shows the network error
                // toast.
                HealthDayLog.e(TAG, "==downloadMsgAudio==onFailure==statusCode" + statusCode);
                player.stopPlay();
                showToast(R.string.network_connect_error_txt);
            }
        });

    }

    public void showToast(int id) {
        // Shows a short toast using the context passed to the constructor.
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }
}
