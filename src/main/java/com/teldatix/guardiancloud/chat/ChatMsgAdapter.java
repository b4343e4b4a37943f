/*
 * Binds rows of a chat-message cursor into list items. A message goes in a right-hand bubble when
 * its sender uid matches the stored "use_uid" preference, and in a left-hand bubble otherwise.
 * Each bind builds a ChatMsgEntity from the current row, fills the matching half of the shared
 * item layout by message type (audio bar, emoji-expanded text or picture), and shows a timestamp
 * only when the gap from the previous row is large enough. A bubble tap goes to BubbleOnClick,
 * which plays cached audio through the one shared ChatAudioPlayer, downloads missing audio first,
 * or opens a picture in ShowPhotoActivity.
 */
package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.util.Log;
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

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.ShowPhotoActivity;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.model.UserInfo;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.OnlineMallLinkMovementMethod;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录适配器，使用ListView显示数据
 *
 */
public class ChatMsgAdapter extends CursorAdapter implements AudioPlayInterface {
    private static final String TAG = "ChatMsgAdapter";
    private LayoutInflater mInflater;
    /**
     * One player shared by every row, so bindView and BubbleOnClick can both ask which message id
     * is playing right now.
     */
    private ChatAudioPlayer mPlayer;
    private Context context;
    /**
     * Read from the "use_uid" preference (default 0) in the constructor; bindView compares it as a
     * string with each row's userUid to pick a side.
     */
    private String userId;
    private int screenWidth = 0;
    /**
     * 60% of screenWidth in integer math, e.g. 1080 gives 648; the audio bar is never wider than
     * this.
     */
    private int maxWidth = 0;

    /**
     * Starts empty, so no avatars load until setmUserInfoArrays supplies the users.
     */
    private List<UserInfo> mUserInfoArrays = new ArrayList<UserInfo>();

    /**
     * Five minutes in milliseconds (300000); messages closer together than this share one
     * timestamp.
     */
    long fiveMinute = 5 * 60 * 1000;

    public ChatMsgAdapter(Context context, String userId, int screenWidth, Cursor c) {
        super(context, c);
        this.context = context;
        this.userId = String.valueOf(Util.getPrefKeyValue("use_uid", 0));
        this.screenWidth = screenWidth;
        this.maxWidth = (screenWidth * 60 / 100);
        mInflater = LayoutInflater.from(context);
        mPlayer = new ChatAudioPlayer(context);
    }

    @Override
    public void playAudio(String audio) {
        mPlayer.playAudio(audio);
    }

    public ChatAudioPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public void bindView(View convertView, Context context, final Cursor cursor) {
        ChatMsgEntity entity = new ChatMsgEntity(cursor);
        final ViewHolder holder = new ViewHolder();
        holder.llLeft = (LinearLayout) convertView.findViewById(R.id.ll_left);
        holder.llRight = (LinearLayout) convertView.findViewById(R.id.ll_right);
        holder.photoFL =  (FrameLayout) convertView.findViewById(R.id.msg_pic_fl_right);
        holder.photoUploadPb =  (ProgressBar) convertView.findViewById(R.id.upload_progressbar);
        final ChatMsgEntity chatMsg = entity;
        // The row is outgoing when its sender uid equals the local uid; a null userUid falls
        // through to the incoming branch.
        if (userId.equals(entity.getUserUid())) {
            entity.setComMsg(false);//发送消息
            holder.isComMsg = false;
            holder.llRight.setVisibility(View.VISIBLE);
            holder.llLeft.setVisibility(View.GONE);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.chatfragment_tv_sendtime_right);
            holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
            holder.tvMsgContent = (TextView) convertView.findViewById(R.id.chatfragment_iv_msg_content_right);
            holder.ivAudioIcon = (ImageView) convertView.findViewById(R.id.chatfragment_iv_audio_icon_right);
            holder.ivSendFailIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_send_status_right);
            holder.chatBubbleRL = (RelativeLayout) convertView.findViewById(R.id.chatfragment_bob_right);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.msg_pic_right);
        } else {
            entity.setComMsg(true);//接收消息
            holder.isComMsg = true;
            holder.llRight.setVisibility(View.GONE);
            holder.llLeft.setVisibility(View.VISIBLE);
            // The picture frame is hidden up front for incoming rows; the picture case below turns
            // it back on.
            holder.photoFL.setVisibility(View.GONE);
            holder.tvSendTime = (TextView) convertView.findViewById(R.id.chatfragment_tv_sendtime);
            holder.ivUserHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.tvMsgContent = (TextView) convertView.findViewById(R.id.chatfragment_iv_msg_content);
            holder.ivAudioIcon = (ImageView) convertView.findViewById(R.id.chatfragment_iv_audio_icon);
            holder.ivSendFailIcon = (ImageView) convertView.findViewById(R.id.iv_chat_item_send_status);
            holder.chatBubbleRL = (RelativeLayout) convertView.findViewById(R.id.chatfragment_bob);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.msg_pic_left);
        }
            // Linear scan for the sender's UserInfo: the row's uid string is parsed to an int to
            // match getUid, and the first match stops the loop.
            for (int i = 0; i < mUserInfoArrays.size(); i++) {
                UserInfo info = mUserInfoArrays.get(i);
                Log.i("chat", "chatMsg.getUserId()==" + chatMsg.getUserUid() + "====" + info.getUid());
                if (Integer.parseInt( chatMsg.getUserUid()) == info.getUid()) {
                    String path = info.getHead();//大头像
                    if (path != null)
                        ImageUtil.getInstance().loadImage(context, path, holder.ivUserHead);
                    break;
                }
            }

        if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO) {//语音消息
            holder.photoFL.setVisibility(View.GONE);
            holder.ivPhoto.setVisibility(View.GONE);
            holder.tvMsgContent.setVisibility(View.VISIBLE);
            holder.ivAudioIcon.setVisibility(View.VISIBLE);
            holder.tvMsgContent.setTextIsSelectable(false);//音频，就不要have选中
            // If this message is already playing, for example when its row scrolls away and back,
            // the animation restarts on this icon view instead of showing the static icon.
            if (mPlayer.isPlaying() && chatMsg.getMsgUid().equals(mPlayer.getPlayingAudioId())) {
                mPlayer.startAmin(chatMsg.getMsgUid(), holder.ivAudioIcon, chatMsg.isComMsg());
            } else {
                if (chatMsg.isComMsg()) {// 左边聊天框
                    holder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
                } else {
                    holder.ivAudioIcon.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
                }
            }
            // Seconds are capped at 20 and multiplied by getPerDuration, then clamped to maxWidth.
            // With screenWidth 1080 one second is 648/20 = 32 px, so 7 s gives 224 px; 30 s is
            // capped to 20 s, giving 640 px and the label 20".
            int mlen = chatMsg.getAudiolen();//语音消息
            mlen = Math.min(mlen, 20);
            int barWidth = getPerDuration() * mlen;
            barWidth = barWidth > maxWidth ? maxWidth : barWidth;
            holder.tvMsgContent.setText(mlen + "\"");
            ViewGroup.LayoutParams lp = holder.tvMsgContent.getLayoutParams();
            lp.width = barWidth;
            holder.tvMsgContent.setLayoutParams(lp);
            // Incoming bubbles align the seconds label to the right, outgoing ones to the left.
            if (holder.isComMsg) {
                holder.tvMsgContent.setGravity(Gravity.RIGHT);//居右
            } else {
                holder.tvMsgContent.setGravity(Gravity.LEFT);
            }
            holder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);
        } else if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_TXT) { //文本消息
            holder.photoFL.setVisibility(View.GONE);
            holder.ivPhoto.setVisibility(View.GONE);
            holder.tvMsgContent.setVisibility(View.VISIBLE);
            holder.ivAudioIcon.setVisibility(View.GONE);
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
                    chatMsg.getMsgContent());
            holder.tvMsgContent.setText(spannableString);
            holder.tvMsgContent.setTextIsSelectable(true);//调用此方法后就能实现选中复制
            // Width goes back to WRAP_CONTENT because a recycled item may still hold a fixed
            // audio-bar width.
            ViewGroup.LayoutParams lp = holder.tvMsgContent.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvMsgContent.setLayoutParams(lp);
            holder.tvMsgContent.setGravity(Gravity.LEFT);
            holder.tvMsgContent.setMaxWidth(screenWidth * 60 / 100);

        }  else if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_PIC ){//图片消息
            holder.tvMsgContent.setVisibility(View.GONE);
            holder.ivAudioIcon.setVisibility(View.GONE);
            holder.photoFL.setVisibility(View.VISIBLE);
            holder.ivPhoto.setVisibility(View.VISIBLE);
            // msgUrl is opened as a local file and msgContent is used as the remote address. The
            // local file wins when it exists, then the remote address; with neither, only a log
            // line is written.
            String msgPicPath = chatMsg.getMsgUrl();
            String msgPicUrl = chatMsg.getMsgContent();
            // The spinner shows only while the picture is still being sent.
            if(chatMsg.getSendState() == ChatMsgEntity.SEND_ING) {
                holder.photoUploadPb.setVisibility(View.VISIBLE);
            }else{
                holder.photoUploadPb.setVisibility(View.GONE);
            }

            Log.i("path","====msgPicPath====="+ msgPicPath + "==msgPicUrl="+msgPicUrl);
            if(msgPicPath != null && !msgPicPath.isEmpty()) {
                File mPicFile = new File(msgPicPath);
                Log.i("path","====mPicFile====="+"file://"+ msgPicPath);
                if (mPicFile.exists()) {
                    Log.i("path","====mPicFile.exists=====");
                    ImageUtil.getInstance().loadImageForChatMsg(context, mPicFile, holder.ivPhoto);
                } else if(msgPicUrl != null && !msgPicUrl.isEmpty()){
                    ImageUtil.getInstance().loadImgeForChatMsg(context, msgPicUrl, holder.ivPhoto);
                }else{
                    Log.i("path","====mPicFile that must something wrong=====");
                }
            }else if(msgPicUrl != null && !msgPicUrl.isEmpty()){
                ImageUtil.getInstance().loadImgeForChatMsg(context, msgPicUrl, holder.ivPhoto);
            }else{
                Log.i("path","====mPicFile that must something wrong=====");
            }

        }

        if (chatMsg.getSendState() == ChatMsgEntity.SEND_FAIL) {
            holder.ivSendFailIcon.setVisibility(View.VISIBLE);//发送失败感叹号
        } else {
            holder.ivSendFailIcon.setVisibility(View.GONE);////发送失败感叹号
        }

        //判断是否是第一条，或者是大于5分钟
        if (cursor.moveToPrevious()) {
            ChatMsgEntity Preentity = new ChatMsgEntity(cursor);

            chatMsg.setShowTime(!((chatMsg.getSendDate()
                    - Preentity.getSendDate()) < (fiveMinute)));
        } else {
            chatMsg.setShowTime(true);
        }

        // 隐藏时间
        try {
            // If changeDateShowFormat throws ParseException, the stack trace is printed and the
            // time view is not updated.
            if (!chatMsg.isShowTime()) {
                holder.tvSendTime.setVisibility(View.GONE);
            } else {
                holder.tvSendTime.setText(ChatUtil.changeDateShowFormat(chatMsg
                        .getDatetimeStr()));
                holder.tvSendTime.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The listener captures this bind's holder and entity, so a tap acts on the message shown
        // at the time of the bind.
        holder.chatBubbleRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BubbleOnClick(holder, chatMsg);
            }
        });
        holder.tvMsgContent.setMovementMethod(new OnlineMallLinkMovementMethod());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent; the same layout serves both incoming and outgoing rows.
        return mInflater.inflate(R.layout.chat_msg_item_layout, null);
    }

    private int getPerDuration() {
        // One twentieth of 60% of the screen width, so a 20-second clip fills the maximum bar;
        // integer division can leave it a few pixels short of maxWidth.
        int perWidth = screenWidth * 60 / 100;
        perWidth = perWidth / 20;
        return perWidth;
    }

    /**
     * Per-bind bundle of the views for the chosen side; isComMsg records which side was filled.
     */
    static class ViewHolder {
        public boolean isComMsg = true;
        public TextView tvSendTime;
        public ImageView ivUserHead;
        public TextView tvMsgContent;
        public ImageView ivAudioIcon;
        public ImageView ivSendFailIcon;//发送失败的叹号
        public RelativeLayout chatBubbleRL;
        public LinearLayout llLeft;
        public LinearLayout llRight;
        public FrameLayout photoFL;
        public ImageView ivPhoto;
        public ProgressBar photoUploadPb;
    }

    //点击了气泡：语音消息开始播放，图片消息打开查看
    public void BubbleOnClick(final ViewHolder holder,
                              final ChatMsgEntity chatMsg) {
        if (chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_AUDIO) {//语音消息的播放
            // Captured before stopPlay so the check below sees what was playing. Tapping the
            // playing message just stops it; tapping another one stops the current clip and starts
            // the new one.
            String playingUid = mPlayer.getPlayingAudioId();

            mPlayer.stopPlay();
            if (chatMsg.getMsgUid().equals(playingUid)) {
                return;
            }
            String musgUid = chatMsg.getMsgUid();
            String path = ChatUtil.getAudioAbsolutePath(musgUid, chatMsg.getUserUid());
            File file = new File(path);
            // With no local file, the clip is downloaded only when ChatUtil reports the SD card
            // usable and a network is connected; each failing check shows its own toast.
            if (!file.exists()) {
                int audioStatus = ChatUtil.CheckSdCardForAudio(context);
                if (audioStatus == ChatUtil.SDCARD_OK) {
                    if (!Util.isNetWorkConnect(context)) {
                        showToast(R.string.network_connect_error_txt);
                        return;
                    }
                    downloadMsgAudio(holder, chatMsg);
                } else {
                    showToast(R.string.sdcard_not_exist_or_space_available);
                }
            } else {
                // A cached file starts the animation and plays at once.
                mPlayer.startAmin(chatMsg.getMsgUid(), holder.ivAudioIcon, chatMsg.isComMsg());
                mPlayer.playAudio(path);
            }
        } else if(chatMsg.getMsgType() == ChatMsgEntity.MSG_TYPE_PIC ){//图片消息的查看
            Intent intent = new Intent();
            // The viewer receives the remote address under MSG_CONTENT and the local path under
            // MSG_URL.
            intent.putExtra("MSG_CONTENT", chatMsg.getMsgContent());
            intent.putExtra("MSG_URL", chatMsg.getMsgUrl());
            intent.setClass(context , ShowPhotoActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Starts the playing animation before the request, so the tap shows feedback during the
     * download; msgContent is used as the download address. On success the bytes go to the
     * message's audio path and play. Every failure stops the player and shows a toast.
     */
    public void downloadMsgAudio(final ViewHolder holder,
                                 final ChatMsgEntity chatMsg) {

        mPlayer.startAmin(chatMsg.getMsgUid(), holder.ivAudioIcon, chatMsg.isComMsg());
        HealthDayLog.i(TAG, "downloadMsgAudio===" + chatMsg);
        HttpUtil.get(chatMsg.getMsgContent(), new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] optResult) {
                    HealthDayLog.i(TAG, "downloadMsgAudio==onSuccess=====");
                    if (Util.isExistSDCard() && Util.diskSpaceAvailable()) {
                        String path = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
                        try {
                            File file = new File(path);
                            // If the file already exists when the bytes arrive, it is played as is
                            // and the download is not written.
                            if (!file.exists()) {
                                file.createNewFile();
                            }else{
                                mPlayer.playAudio(path);
                                return;
                            }
                            // The finally block closes the stream even when the write fails; the
                            // catch below then stops the player and shows a toast.
                            FileOutputStream temp = new FileOutputStream(file);
                            try {
                                temp.write(optResult);
                                temp.flush();
                            } finally {
                                temp.close();
                            }
                            mPlayer.playAudio(path);
                        } catch (Exception e) {
                            HealthDayLog.e(TAG, "==downloadMsgAudio==" + e.toString());
                            mPlayer.stopPlay();
                            showToast(R.string.audiounexsit);
                        }
                    } else {
                        mPlayer.stopPlay();
                        showToast(R.string.sdcard_not_exist_or_space_available);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable e) {
                    HealthDayLog.e(TAG, "==downloadMsgAudio==onFailure==" + e.toString());
                    mPlayer.stopPlay();
                    showToast(R.string.network_connect_error_txt);
                }

            });
        }

    /**
     * Takes a JSON response whose "content" field ChatUtil.saveAudio stores at the message's audio
     * path, then plays that path. Each of the four caught exception types stops the player and
     * shows the play-failure toast.
     */
    public void handleDownloadAudio(final ViewHolder holder,
                                    ChatMsgEntity chatMsg, String response) {

        final ChatMsgEntity msg = chatMsg;
        try {
            JSONObject obj = new JSONObject(response);
            ChatUtil.saveAudio(obj.getString("content"), msg.getMsgUid(), true, msg.getUserUid());
            String path = ChatUtil.getAudioAbsolutePath(chatMsg.getMsgUid(), chatMsg.getUserUid());
            mPlayer.playAudio(path);
        } catch (JSONException e) {
            mPlayer.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
            showToast(R.string.palyfailer);
        } catch (IOException e) {
            mPlayer.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
            showToast(R.string.palyfailer);
        } catch (ParseException e) {
            mPlayer.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
            showToast(R.string.palyfailer);
        } catch (IllegalArgumentException e) {
            mPlayer.stopPlay();
            HealthDayLog.e(TAG, "=handleDownloadAudio=e1===" + e.toString());
            showToast(R.string.palyfailer);
        }

    }

    public List<UserInfo> getmUserInfoArrays() {
        // Returns the live list, not a copy.
        return mUserInfoArrays;
    }

    public void setmUserInfoArrays(List<UserInfo> mUserInfoArrays) {
        // Replaces the list reference and triggers a rebind, so every visible row repeats the
        // avatar lookup.
        this.mUserInfoArrays = mUserInfoArrays;
        notifyDataSetChanged();
    }

    public void showToast(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }
}
