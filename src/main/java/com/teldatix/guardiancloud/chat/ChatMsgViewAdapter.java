/*
 * Binds a list of chat messages to list rows in reverse order, so list position 0 shows the
 * collection's last element. Each row inflates a left or right bubble layout depending on whether
 * the message is received, and rows are reused through a ViewHolder tag. The constructor marks
 * which messages show a timestamp by grouping send times into five-minute windows. Voice messages
 * (type 3) get a bubble width scaled by duration. Tapping a voice bubble stops current playback
 * and either plays the local file or downloads it through ChatGetAudioThread. The adapter owns a
 * single ChatAudioPlayer shared by every row.
 */
package com.teldatix.guardiancloud.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;

import java.io.File;
import java.text.ParseException;
import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter implements AudioPlayInterface {
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private ChatAudioPlayer player;
	private Context context;

	private int screenWidth = 0;
	private int maxWidth = 0;

	static class ViewHolder {
		public TextView tvSendTime;
		public TextView tvMsgContent;
		public ImageView ivUserHead;
		public ImageView ivAudioIcon;
		public ImageView ivSendFailIcon;
		public RelativeLayout chatBubbleRL;
		/**
		 * Records which layout was inflated, so getView can tell when a recycled row belongs to
		 * the other side.
		 */
		public boolean isComMsg = true;
	}

	public ChatMsgViewAdapter(Context context, int screenWidth,
			List<ChatMsgEntity> coll) {
		this.coll = coll;
		this.context = context;
		this.screenWidth = screenWidth;
		// Bubbles are limited to 60% of the screen, e.g. a width of 1080 gives 648.
		this.maxWidth = screenWidth * 60 / 100;
		mInflater = LayoutInflater.from(context);
		player = new ChatAudioPlayer(context);
		analyzeData();
	}
	
	/**
	 * 分析数据显示时间
	 */
	public void analyzeData(){
		// With zero or one message nothing is changed, so a single message keeps whatever showTime
		// flag it already had.
		if(coll.size()<=1){
			return;
		}
		// The last element always shows its time and becomes the anchor. Walking backwards, a
		// message whose time minus the anchor is below 300000 ms, including a negative difference,
		// hides its time. Otherwise it shows its time and becomes the new anchor. Example: anchor
		// 0, then 200000 is hidden and 400000 is shown.
		long lastTime = coll.get(coll.size()-1).getSendDate();
		coll.get(coll.size()-1).setShowTime(true);
		for(int i=coll.size()-2;i>=0;i--){
			long thisTime = coll.get(i).getSendDate();
			if(thisTime-lastTime<5*60 * 1000){
				coll.get(i).setShowTime(false);
			}else{
				coll.get(i).setShowTime(true);
				lastTime = thisTime;
			}
		}
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		// Positions are mirrored, e.g. with 5 messages position 0 maps to index 4.
		return coll.get(coll.size() - 1 - position);
	}

	public long getItemId(int position) {
		return coll.size() - 1 - position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ChatMsgEntity chatMsg= coll.get(coll.size() - 1 - position);// 得到内容
		boolean isComMsg = chatMsg.isComMsg();
		
		if (convertView == null) {
			convertView = initConverView(isComMsg, convertView, chatMsg);
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row inflated for the other side can't be restyled, so it is replaced by a
			// fresh inflation.
			if (viewHolder.isComMsg != isComMsg) {// 不管是发出的消息位置还是收到的消息都是一个位置的话，去掉背景，重新填充
				convertView = initConverView(isComMsg, convertView, chatMsg);
				viewHolder = (ViewHolder) convertView.getTag();
			}
		}
		final ViewHolder finalViewHolder = viewHolder;
		if(chatMsg.getMsgType() == 3){//显示时长
			// If this clip is the one currently playing, the animation is restarted on this row's
			// icon, since the recycled icon may have been reset.
			if(player.isPlaying()&&chatMsg.getMsgUid().equals(player.getPlayingAudioId())){
				player.startAmin(chatMsg.getMsgUid(),viewHolder.ivAudioIcon,chatMsg.isComMsg());
			}else{
				if(chatMsg.isComMsg()){
					viewHolder.ivAudioIcon
							.setBackgroundResource(R.drawable.chatfragment_others_voice_icon);
				}else{
					viewHolder.ivAudioIcon
							.setBackgroundResource(R.drawable.chatfragment_myself_voice_icon);
				}
			}
			int curDuration = chatMsg.getAudiolen();
			
			// Durations are capped at 20 seconds before sizing, then width is seconds times 30 and
			// clamped to maxWidth. For example, 8 seconds gives 240, and 20 seconds gives 600,
			// which becomes 432 on a 720-wide screen.
			curDuration = curDuration>20?20:curDuration;
			
			int width = curDuration*getPerDuration();
			width = width>maxWidth?maxWidth:width;
			// The label shows the capped value, so a 35-second clip reads 20".
			viewHolder.tvMsgContent.setText(curDuration + "\"");
			ViewGroup.LayoutParams layoutParams = viewHolder.tvMsgContent.getLayoutParams();
			layoutParams.width = width;
			viewHolder.tvMsgContent.setLayoutParams(layoutParams);
			if(isComMsg){
				viewHolder.tvMsgContent.setGravity(Gravity.RIGHT);
			}else{
				viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
			}
			viewHolder.ivAudioIcon.setVisibility(View.VISIBLE);
		}else if(chatMsg.getMsgType() == 1){
			viewHolder.tvMsgContent.setText(chatMsg.getMsgContent());
			ViewGroup.LayoutParams layoutParams = viewHolder.tvMsgContent.getLayoutParams();
			// Resets the fixed width a recycled audio row may have left behind.
			layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			viewHolder.tvMsgContent.setLayoutParams(layoutParams);
			viewHolder.tvMsgContent.setGravity(Gravity.LEFT);
			viewHolder.ivAudioIcon.setVisibility(View.GONE);
		}
		viewHolder.tvMsgContent.setMaxWidth(screenWidth*60/100);
		
		if(chatMsg.getSendState() == 0){//0失败
			viewHolder.ivSendFailIcon.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ivSendFailIcon.setVisibility(View.GONE);
		}
		try {
			if(!chatMsg.isShowTime()){
				viewHolder.tvSendTime.setVisibility(View.GONE);
			}else{
				// If date parsing throws, the exception is only printed and the time view keeps
				// its previous visibility and text.
				viewHolder.tvSendTime.setText(ChatUtil.changeDateShowFormat(chatMsg.getDatetimeStr()));
				viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (isComMsg){
			chatMsg.getMsgUrl();
		}
		
		// The listener is replaced on every bind so it captures this row's current message and
		// holder.
		viewHolder.chatBubbleRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BubbleOnClick(finalViewHolder, chatMsg);
			}

		});

		return convertView;
	}

	public void BubbleOnClick(final ViewHolder finalViewHolder,final ChatMsgEntity chatMsg) {
		if(chatMsg.getMsgType() == 3){//音频
			// The playing id is read before stopping, so tapping the clip that is already playing
			// only stops it.
			String preAudio = player.getPlayingAudioId();
			player.stopPlay();
			if(chatMsg.getMsgUid().equals(preAudio)){
				return;
			}
			final String strPathAudio = ChatUtil.getAudioAbsolutePath(
					chatMsg.getMsgUid(), chatMsg.getUserUid());
			if (!new File(strPathAudio).exists()) {//文件不存在，从网上下载，放入本地存放点，并播放。
				int canGetNewAudioNum = ChatUtil.CheckSdCardForAudio(context);//检查SD卡状态

				// Only SDCARD_OK proceeds. Every other value is passed to
				// ShowCantGetNewAudioToast.
				if(canGetNewAudioNum == ChatUtil.SDCARD_OK){//SD卡正常
					// Without a network connection the tap does nothing: there is no animation and
					// no download.
					if(!Util.isNetWorkConnect(context)){//无网络，不执行
						return;
					}
					player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon,chatMsg.isComMsg());
					// The download thread receives this adapter as its AudioPlayInterface; the
					// adapter's playAudio forwards to the shared player.
					new ChatGetAudioThread(context,chatMsg.getMsgUid(), strPathAudio,chatMsg.isComMsg(),chatMsg.getUserUid(),ChatMsgViewAdapter.this).start();
				}else{
					ShowCantGetNewAudioToast(canGetNewAudioNum);
				}
			} else {//文件存在于本地，直接播放
				player.startAmin(chatMsg.getMsgUid(), finalViewHolder.ivAudioIcon,chatMsg.isComMsg());
				player.playAudio(strPathAudio);
			}
		}
	}

	public void ShowCantGetNewAudioToast(int canGetNewAudioNum) {
	}

	/**
	 * 获取聊天内容布局
	 */
	private View initConverView(boolean isComMsg, View convertView,
								final ChatMsgEntity entity) {
		// A new view is always inflated here; the passed-in convertView is discarded.
		if (isComMsg) {
			convertView = mInflater.inflate(R.layout.chatfragment_item_audio_background_left,
					null);
		} else {
			convertView = mInflater.inflate(R.layout.chatfragment_item_audio_background_right,
					null);
		}

		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvSendTime = (TextView) convertView
				.findViewById(R.id.chatfragment_tv_sendtime);
		viewHolder.ivUserHead = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		viewHolder.tvMsgContent = (TextView) convertView
				.findViewById(R.id.chatfragment_iv_msg_content);
		viewHolder.ivAudioIcon = (ImageView) convertView
				.findViewById(R.id.chatfragment_iv_audio_icon);
		viewHolder.ivSendFailIcon = (ImageView) convertView
				.findViewById(R.id.iv_chat_item_send_status);

		viewHolder.chatBubbleRL = (RelativeLayout) convertView
				.findViewById(R.id.chatfragment_bob);

		viewHolder.isComMsg = isComMsg;
		convertView.setTag(viewHolder);
		return convertView;
	}
	
	/**
	 * Fixed at 30 width units per second of audio.
	 */
	private int getPerDuration(){//每秒宽度
		return 30;
	}

	public ChatAudioPlayer getPlayer() {
		return player;
	}

	public void playAudio(String filepath){
		player.playAudio(filepath);
	}
}
