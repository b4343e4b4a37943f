package com.teldatix.guardiancloud;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.chat.ChatMsgEntity;
import com.teldatix.guardiancloud.chat.FaceConversionUtil;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.healthdb.HealthSettings;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyCircleList extends BaseActivity {
	private static final String TAG = "DeviceManagerActivity";

	HealthDayService hds=null;
	
	String accountId=null;
	
	String accountType=null;
	
	ListView listView;
	
	private LayoutInflater mFactory;
	
	private Cursor mCursor;
	
	private static final int MSG_CHATMSG_UPDATE = 2;
	
	public void updateTip() {
		cursorAdapter.notifyDataSetChanged();
	}
	
	TaskCursorAdapter cursorAdapter;
	
	public void registObserver() {
		 getContentResolver().registerContentObserver(HealthSettings.ChatMsg.CONTENT_URI, true,
				 mChatMsgObserver);
	}
	
	public void unRegistObserver() {
		 getContentResolver().unregisterContentObserver(mChatMsgObserver);
	}
	
	private final ContentObserver mChatMsgObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			mHandler.removeMessages(MSG_CHATMSG_UPDATE);
			mHandler.sendEmptyMessageDelayed(MSG_CHATMSG_UPDATE, 300);
		}
	};
	
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CHATMSG_UPDATE:
				updateTip();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = initActionbar(R.layout.custom_actionbar_layout);
		TextView tvTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(R.string.family_circle_list);
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 mFactory = LayoutInflater.from(this);
	     setContentView(R.layout.healthday_list_layout);
	     hds=HealthDayService.getInstance();
	     mCursor = HealthControl.getInstance().getMembers();
	     listView = (ListView)findViewById(R.id.health_listview);
	     listView.setVerticalScrollBarEnabled(true);
	     listView.setOnCreateContextMenuListener(this);
	     cursorAdapter = new TaskCursorAdapter(this, mCursor);
 	     listView.setAdapter(cursorAdapter);
 	     listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	    	 public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			   if (mCursor.moveToPosition(position)) {
					MemberBean membercursor = new MemberBean(mCursor);
					
					HealthDayLog.i(TAG, "=====" + membercursor.getImei() +"=position="+position);
					Intent intents = new Intent();
					intents.putExtra("DEV_DID", membercursor.getDid());
					intents.putExtra("MEMBER_KICKNAME", membercursor.getName());
					intents.setClass(FamilyCircleList.this, FamilyCircleSlideActivity.class);
					startActivity(intents);
				}
			}
        });
        registerForContextMenu(listView);
        
        accountId = Util.getPrefKeyValue("userid", null);
    	accountType = Util.getPrefKeyValue("providerType", null);
    	
		registObserver();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 获取系统全部的表情数据
				FaceConversionUtil.getInstace().getFileText(
						getApplication());

			}
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		HealthDayLog.d(TAG, "onResume()");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegistObserver();
		if (mCursor != null) mCursor.close();
	}
	
	private void getContactList(int did,final View view){
		/** 服务器请求Body前半数据 */
		JSONObject body = null;
		JSONObject header = null;
		String jsonData = null;
		StringEntity entity = null;

		try {
			header = HealthDayApplication.getBaseJson(209);
			body = new JSONObject();
			body.put("did", did);
			header.put("body", body);
			jsonData = header.toString();
			HealthDayLog.i(TAG,"getContactList jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		HttpUtil.post(mContext, Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "=getContactList=onSuccess====" + response);
							JSONObject result = null;
							try {
								result = new JSONObject(response);
								if (result.getInt("status") == 0) {
									// 成功
									JSONObject responseObj = result.getJSONObject("body");
									if(responseObj.has("list") && !responseObj.isNull("list")) {
										JSONArray membersJA = responseObj.getJSONArray("list");
										for (int i = 0; i < membersJA.length(); i++) {
											JSONObject member = membersJA.getJSONObject(i);
											String useraccount = member.getString("useraccount");
											member.getInt("uid");
											if(accountId.equals(useraccount)) {
												view.setVisibility(View.VISIBLE);
												break;
											}
										}
									} else {
										view.setVisibility(View.GONE);
									}
								}  else {
									view.setVisibility(View.GONE);
								}
							} catch (JSONException e1) {
								Toast.makeText(mContext,R.string.network_connect_error_txt,Toast.LENGTH_SHORT).show();
								view.setVisibility(View.GONE);
								HealthDayLog.e(TAG, "=getContactList=error====" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.i(TAG, "=getContactList=onFailure====" + error.toString());
						Toast.makeText(mContext,R.string.network_connect_error_txt,Toast.LENGTH_SHORT).show();
						view.setVisibility(View.GONE);
					}
				});
	}
	
	class TaskCursorAdapter extends CursorAdapter {
		HealthControl hc=HealthControl.getInstance();
		public TaskCursorAdapter(Context context,Cursor c){
			super(context,c);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			TextView tName = (TextView)view.findViewById(R.id.wearer_name);
			TextView tLastM = (TextView)view.findViewById(R.id.last_comment);
			TextView tTime = (TextView)view.findViewById(R.id.last_comment_datetime);
			TextView tSms_time = (TextView)view.findViewById(R.id.tip_set);
			ImageView imgUrl = (ImageView)view.findViewById(R.id.wearer_img);
			TextView tv_leave_msg = (TextView) view.findViewById(R.id.tv_leave_message);
			MemberBean membercursor = new MemberBean(cursor);
			
		    if(4097 == membercursor.getDevicetype()) {
			    tv_leave_msg.setVisibility(View.GONE);
				tv_leave_msg.setTag(membercursor);
				tv_leave_msg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FamilyCircleList.this.mContext, ChatToWatchActivity.class);
						intent.putExtra("DEV_DID", ((MemberBean)v.getTag()).getDid());
						intent.putExtra("MEMBER_KICKNAME",((MemberBean)v.getTag()).getName());
						intent.putExtra("MEMBER_HEAD", ((MemberBean)v.getTag()).getHead());
						startActivity(intent);
					}
				});
			    getContactList(membercursor.getDid(),tv_leave_msg);
		    } else if(1 == membercursor.getDevicetype()) {
			    tv_leave_msg.setVisibility(View.GONE);
		    }
			tName.setText(membercursor.getName());
			
			String headImg = membercursor.getHeadPicName();
			if(headImg != null) {
				File file = new File(Util.LOCAL_PIC_PROFILE_PATH, headImg);
				HealthDayLog.i("bindView", "==filepath=="+file.getPath());
				if (file.exists()) {
					HealthDayLog.i("bindView", "==filepath=exists=");
					Bitmap bmp = Util.getLoacalBitmap(file.getPath());
					if(bmp != null) {
						imgUrl.setImageBitmap(bmp);
					} else {
						imgUrl.setImageResource(R.drawable.default_man_img);
					}
				} else {
					imgUrl.setImageResource(R.drawable.default_man_img);
				}
			} else {
				imgUrl.setImageResource(R.drawable.default_man_img);
			}

			String condition = "did="+membercursor.getDid();
			Cursor c = hc.getChatMsgsBySelection(condition);
		   int i=0;
			if (c != null) {
				while (c.moveToNext()) {
					ChatMsgEntity chatmsg = new ChatMsgEntity(c);
					if(i==0){
						if (chatmsg.getMsgType() == 1) {
							tLastM.setText(chatmsg.getMsgContent());
						} else if (chatmsg.getMsgType() == 2) {
							tLastM.setText(R.string.msg_picture);
						} else if (chatmsg.getMsgType() == 3) {
							tLastM.setText(R.string.msg_audio);
						} else if (chatmsg.getMsgType() == 5) {
							tLastM.setText(R.string.msg_file);
						}
						tTime.setText(Util.formatDateTime(FamilyCircleList.this, chatmsg.getSendDate(), " "));
					}
					if (chatmsg.getReadState() == 0) {// 未读消息
						i++;
						continue;
					} else {
						break;// 未读消息截止 退出计算
					}
				}
				c.close();
				if (i > 0) {
					tSms_time.setText(i + "");
					tSms_time.setVisibility(View.VISIBLE);
				} else {
					tSms_time.setText("");
					tSms_time.setVisibility(View.GONE);
				}
			}else {
				tSms_time.setText("");
				tSms_time.setVisibility(View.GONE);
			}
			
			View tip_set= view.findViewById(R.id.leave_tip_set);
			tip_set.setVisibility(View.GONE);
			Cursor lastCmdCursor = hc.getLastChatLeaveMsg(membercursor.getDid());
			if(lastCmdCursor.moveToFirst()){
				int lastcmdstate=lastCmdCursor.getInt(lastCmdCursor.getColumnIndex("readState"));
				if(lastcmdstate==0)
					tip_set.setVisibility(View.VISIBLE);
			}
			lastCmdCursor.close();
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mFactory.inflate(R.layout.family_circle_list_item, parent, false);
		}
	}
}
