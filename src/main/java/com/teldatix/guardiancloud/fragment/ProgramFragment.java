/*
 * Shows the selected member's reminder list from a local database cursor and keeps it in step with
 * the app server. A pull-to-refresh posts a sync request and rewrites the local rows from the
 * reply. Long-press and the delete-all button send delete requests, and each row can play a voice
 * clip that is downloaded on first use. The member always comes from the shared static
 * HealthMonitorActivity.mMemberBean. Both onResume and updateSelectedMem load the cursor and call
 * autoRefresh, so showing the list is followed by a server sync, and a matching push broadcast
 * starts a sync as well.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.DataTodo;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.watch.AudioRecoderUtils;
import com.teldatix.guardiancloud.watch.TodoEditActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List screen for one member's reminders; it is its own item click and long-click listener, and it
 * depends on mHandler from BaseFragment being created in onCreateView before any refresh or delete
 * runs.
 */
public class ProgramFragment extends BaseFragment implements OnItemClickListener,
        OnItemLongClickListener {
    private static final String TAG = "ProgramFragment";
    private LayoutInflater mFactory;
    private static final String DEV_DID = "DEV_DID";
    /**
     * Bundle key for the local row id; only onItemClick sets it, so the add button opens the
     * editor without it.
     */
    private static final String TODO_ID = "todo_id";
    /**
     * Current reminder rows for the selected member, owned by this fragment: it is replaced in
     * onResume and updateSelectedMem and closed in onDestroy.
     */
    private Cursor mCursor;

    List<DataTodo> todoList;
    PullToRefreshListView mPullToRefreshListView;
    TextView programAddTxt;
    TextView programDelAllTxt;
    
    /**
     * Voice clip helper shared by every row; it holds the folder that downloaded clips are cached
     * in and the player that onPause stops.
     */
    AudioRecoderUtils mAudioRecoderUtils;
    
    /**
     * Switches the list to the member now in mMemberBean, which must be non-null here. The old
     * cursor is closed before it is replaced, the adapter is rebuilt around the new one, and
     * autoRefresh then pulls that member's reminders from the server.
     */
    public void updateSelectedMem(){
    	if(mCursor != null)
    		mCursor.close();
    	mCursor =  HealthControl.getInstance()
                .getTodosByDevId(HealthMonitorActivity.mMemberBean.getDid());
    	mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(),
                mCursor));
    	autoRefresh();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	HealthDayLog.i(TAG, "onCreateView ======>");
    	View view = inflater.inflate(R.layout.fragment_program, null);
        mFactory = LayoutInflater.from(getActivity());
        
        programAddTxt = (TextView)view.findViewById(R.id.program_add_txt);
        programAddTxt.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	if (HealthMonitorActivity.mMemberBean == null) {
            		return;
            	}
            	// Adding is refused with a toast when the list holds exactly 10 rows, so 9 rows
            	// still open the editor and 10 do not.
            	if (mCursor != null && (mCursor.getCount() == 10 )) {
            		showToast(R.string.time_be_overdue);
					return;
            	}
            	Intent intent = new Intent();
                intent.setClass(getActivity(), TodoEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(DEV_DID,  
                		HealthMonitorActivity.mMemberBean.getDid());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }); 
        
        programDelAllTxt = (TextView)view.findViewById(R.id.program_delall_txt);
        programDelAllTxt.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
            	if (HealthMonitorActivity.mMemberBean == null) {
            		return;
            	}
            	// Only sends the server request; local rows are not touched here and change on a
            	// later sync.
            	remindDelAll(HealthMonitorActivity.mMemberBean.getDid());
            }
        });

        
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.watch_todolist_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);
        // PullToRefreshListView wraps a real ListView, so the long-click listener goes on the
        // inner view from getRefreshableView, while item clicks go through the wrapper.
        ListView actualListView = mPullToRefreshListView.getRefreshableView();
        actualListView.setOnItemLongClickListener(this);

        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	if(HealthMonitorActivity.mMemberBean != null) {
            		 HealthDayLog.i(TAG, "remindSync==member devid====" + HealthMonitorActivity.mMemberBean.getImei());
 	                remindSyncForT9S(HealthMonitorActivity.mMemberBean.getDid());
            	}
            }
        });
        // The handler must exist before the receiver is registered and before autoRefresh runs,
        // because both post to it.
        mHandler = new MyHandler(getActivity());
        //注册广播
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action string is checked again inside MyReceiver.onReceive.
        filter.addAction("SHY.PUSH.MSG_INTENT");
        getActivity().registerReceiver(myReceiver, filter);
        
        mAudioRecoderUtils = new AudioRecoderUtils();
		return view;
	}
    
    /**
     * Sync request for one device: a base JSON built with code 67 plus a body holding only the
     * did, posted to URI_APP_SERVER. Each way out, whether either catch or either network
     * callback, calls onRefreshComplete so the pull indicator is released. A reply with status 0
     * hands its body to updateTodosNew, and any other status goes to handleStatus.
     */
    private void remindSyncForT9S(final int did) {
        StringEntity se = null;
        String jsonData = "";
        try {
            // Resulting request shape is the base object with "body":{"did":<did>} added, for
            // example "body":{"did":123}.
            JSONObject json = HealthDayApplication.getBaseJson(67);
            // body
            JSONObject body = new JSONObject();
            body.put("did", did);
            json.put("body", body);
            jsonData = json.toString();  
            HealthDayLog.i(TAG, "=remindSyncForT9S=jsonData=" + jsonData.toString());
        } catch (JSONException e) {
        	HealthDayLog.e(TAG, e.toString()); 
        	onRefreshComplete();
        	return;
        }

        try {
            se = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	HealthDayLog.e(TAG, e.toString());
        	onRefreshComplete();
        	return;
        }

        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", 
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	onRefreshComplete();
                // The reply bytes are decoded with the platform default charset before JSON
                // parsing.
                String str = new String(responseBody);
                HealthDayLog.i(TAG, "remindSyncForT9S==onSuccess====" + str); 
                try {   
                    JSONObject jsonObj = new JSONObject(str);
                    int iStatus = jsonObj.getInt("status");
                    if (iStatus == 0) {
                    	JSONObject jsonBodyObj = jsonObj.getJSONObject("body");  
                    	updateTodosNew(did, jsonBodyObj);
					} else {
						handleStatus(iStatus);
					}
                } catch (JSONException e) {
                	HealthDayLog.e(TAG, e.toString());
                	showToast(R.string.parse_error);
                } 
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            	HealthDayLog.i(TAG, "=remindSync=onFailure====");
            	onRefreshComplete();
            	showToast(R.string.network_connect_error_txt);
            }
        });
    }
    
    public void onRefreshComplete(){
    	mPullToRefreshListView.onRefreshComplete();
    }
    
    /**
     * Rebuilds the device's local reminders from a sync reply. All local rows for the device are
     * deleted first, so a null body or a missing "list" leaves the list empty. An exception
     * partway through keeps only the rows added before it.
     */
    private void updateTodosNew(int devid, JSONObject jsonObj) {
        HealthControl.getInstance().deleteAllTodo(devid);
        if (jsonObj == null) {
            return;
        }
        try {
            if (!jsonObj.isNull("list")) {
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    DataTodo dataTodo = new DataTodo();
                    JSONObject object = jsonArray.getJSONObject(i);
                    Calendar calendar = Calendar.getInstance();
                    dataTodo.setDid(devid);
                    // settime is read in the pattern yyyyMMddHHmm; an entry that does not parse is
                    // skipped without stopping the loop.
                    Date date = Util.StrToDate(object.getString("settime"), "yyyyMMddHHmm");
                    if(date == null) {
                        continue;
                    }
                    calendar.setTime(date);
                    // The time of day is split out before the calendar is reset. For a settime
                    // ending in 1830, hour is 18 and minute 30, and the date stored is that day at
                    // 00:00.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    calendar.set(java.util.Calendar.MINUTE, 0);
                    calendar.set(java.util.Calendar.SECOND, 0);
                    dataTodo.setDate(calendar.getTimeInMillis());
                    dataTodo.setHour(hour);
                    dataTodo.setMinutes(minute);
                    dataTodo.setMessage(object.getString("content"));
                    int frequency = object.getInt("frequency");
                    dataTodo.setDaysofweek(frequency);
                    // voiceurl becomes the clip path played from the list, and remindid becomes
                    // the server id that remindDelForT9S sends back.
                    dataTodo.setAmrPath(object.getString("voiceurl"));
                    dataTodo.setServerId(object.getInt("remindid"));
                    // Every synced row is stored enabled, with vibrate on and an empty alert,
                    // whatever the server sent.
                    dataTodo.setEnabled(1);
                    dataTodo.setVibrate(1);
                    dataTodo.setAlert("");
                    HealthControl.getInstance().addTodo(devid, dataTodo);
                }
            }

            
        } catch (Exception e) {
        	HealthDayLog.e(TAG, e.toString());
        	showToast(R.string.parse_error);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	HealthDayLog.i(TAG, "onCreate ======>");
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Stops any clip playback when the screen leaves the foreground.
        mAudioRecoderUtils.stop();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	HealthDayLog.i(TAG, "onCreate ======>");
    	// Every resume with a member selected reloads the cursor and starts a server sync.
    	if (HealthMonitorActivity.mMemberBean != null) {
    		mCursor = HealthControl.getInstance()
    				.getTodosByDevId(HealthMonitorActivity.mMemberBean.getDid());
    		mPullToRefreshListView.setAdapter(new TaskCursorAdapter(getActivity(),
    				mCursor));
    		autoRefresh();
    	}
    }

	@Override
    public void onDestroy() {
        HealthDayLog.d(TAG, "-->onDestroy");
        super.onDestroy();
        // Cleanup mirrors onCreateView: the cursor is closed and the receiver registered there is
        // unregistered.
        if (mCursor != null) {
            mCursor.close();
        }
        getActivity().unregisterReceiver(myReceiver);
    }
    
    MyReceiver myReceiver;
    /**
     * Reacts to push broadcasts for the current member's device by refreshing the list.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String SHY_PUSH_MSG_INTENT = "SHY.PUSH.MSG_INTENT";
            final String SHY_PUSH_MSG_DID = "SHY.PUSH.MSG_DID";
            final String SHY_PUSH_MSG_SEQNUM = "SHY.PUSH.MSG_SEQNUM";
            final String SHY_PUSH_MSG_TYPE = "SHY.PUSH.MSG_TYPE";
            final String SHY_PUSH_MSG_RESULT = "SHY.PUSH.MSG_RESULT";
            String action = intent.getAction();
            if (SHY_PUSH_MSG_INTENT.equals(action)) {
                // Missing extras read as 0, so a push without a device id matches only a member
                // whose did is 0.
                int did = intent.getIntExtra(SHY_PUSH_MSG_DID, 0);
                int result = intent.getIntExtra(SHY_PUSH_MSG_RESULT, 0);
                int seqnum = intent.getIntExtra(SHY_PUSH_MSG_SEQNUM, 0);
                int TYPE_PUSH = intent.getIntExtra(SHY_PUSH_MSG_TYPE, 0);
                HealthDayLog.i(TAG, "MyReceiver=did=" + did +
                        ", result=" + result +
                        ", seqnum=" + seqnum +
                        ", type=" + TYPE_PUSH);
                // Pushes for any device other than the selected member's are ignored.
                if (HealthMonitorActivity.mMemberBean.getDid() != did) {
                    return;
                }
                
                // Type 9 refreshes and sends message 2. Types 20 and 11 do the same and also show
                // delete_success. Every other type is ignored.
                if (9 == TYPE_PUSH) {
                    autoRefresh();
                	mHandler.sendEmptyMessage(2);;
                }else if (20 == TYPE_PUSH || 11 == TYPE_PUSH) {
                	autoRefresh();
                	mHandler.sendEmptyMessage(2);
                	showToast(R.string.delete_success);
                }
            }
        }
    }
    
    /**
     * Posts setRefreshing(true) through mHandler after 100 ms. That puts the list into its
     * refreshing state, which runs the OnRefreshListener and so remindSyncForT9S.
     */
    public void autoRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 100);
    }
    
    /**
     * Asks the server to delete one reminder. id is the local row id from the list. The row is
     * looked up to get its server id and scheduled time, and if the row is missing the method
     * returns with no feedback. Local rows are not touched here.
     */
    private void remindDelForT9S(final int did, final long id) {
    	Cursor todoCursor = HealthControl.getInstance().queryTodoByID(id);
    	DataTodo todo = null;
        if (todoCursor != null) {
            if (todoCursor.moveToFirst()) {
            	todo = new DataTodo(todoCursor);
            }
            todoCursor.close();
        }
        if (todo == null) {
            return;
        }
        StringEntity se = null;
        String jsonArgs = "";
        try {
        	// Rebuilds the full time from the stored midnight date plus hour and minute. Date at
        	// 00:00 with hour 18 and minute 30 gives a settime ending in 1830, the same
        	// yyyyMMddHHmm pattern that updateTodosNew parses.
        	Calendar cal = Calendar.getInstance();
 	        cal.setTimeInMillis(todo.getDate());
 	        cal.set(Calendar.HOUR_OF_DAY, todo.getHour());
 	        cal.set(Calendar.MINUTE, todo.getMinutes());
 	        cal.set(Calendar.SECOND, 0);
 	        cal.set(Calendar.MILLISECOND, 0);
 	        String dateString = Util.formatDateTime(cal, "yyyyMMddHHmm");
            // The request uses base code 112, and its body carries did, remindid and settime.
            JSONObject json = HealthDayApplication.getBaseJson(112);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("remindid", todo.getServerId());
            body.put("settime", dateString);
            json.put("body", body);
            jsonArgs = json.toString();  
            HealthDayLog.i(TAG, "remindDelForT9S" + " jsonArgs=" + jsonArgs);
        } catch (JSONException e) {
        	HealthDayLog.e(TAG, e.toString()); 
        	return;
        }
        
        try {
            se = new StringEntity(jsonArgs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	HealthDayLog.e(TAG, e.toString());
        	return;
        }
        final String sendingWatchStr;
        final int timeout;
        // Device types 4098 and 4099 get the save_already_wait_to_watch text with a 5000 ms
        // timeout; every other type gets sending_to_watch with 60000 ms. Both values are passed on
        // only through message 3 after a status 0 reply.
        if ((4098 == HealthMonitorActivity.mMemberBean
				.getDevicetype())
				|| (4099 == HealthMonitorActivity.mMemberBean
						.getDevicetype())) {
			sendingWatchStr = getString(R.string.save_already_wait_to_watch);
			timeout = 5 * 1000; // 毫秒超时
		} else {
			sendingWatchStr = getString(R.string.sending_to_watch);
			timeout = 60 * 1000; // 毫秒超时

		}
        // Message 1 is queued 800 ms ahead before the post. Every reply path except status 0 sends
        // message 2, and status 0 sends message 3 instead.
        mHandler.sendEmptyMessageDelayed(1, 800);
		
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", 
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	// An empty reply body is treated like a failed delete.
            	if (responseBody.length > 0) {
					String str = new String(responseBody);
					HealthDayLog.i(TAG, "remindDelForT9S==onSuccess====" + str);
					try {
						JSONObject jsonObj = new JSONObject(str);
						int iStatus = jsonObj.getInt("status");
						// On success the text and timeout chosen above travel to the handler in
						// the message's data bundle under MSG_CONTENT and MSG_TIME_OUT.
						if (iStatus == 0) {
							Message msg = mHandler.obtainMessage(3);
							Bundle b = new Bundle();// 存放数据
							b.putString("MSG_CONTENT", sendingWatchStr);
							b.putInt("MSG_TIME_OUT", timeout);
							msg.setData(b);
							mHandler.sendMessage(msg);
						} else if (iStatus == 12) {
							//手表是离线状态
							mHandler.sendEmptyMessage(2);
							// Status 12 shows watch_not_online and skips handleStatus; any other
							// nonzero status shows delete_fail and then goes to handleStatus.
							showToast(R.string.watch_not_online);
						}else {
							mHandler.sendEmptyMessage(2);
							//删除失败
							showToast(R.string.delete_fail);
							handleStatus(iStatus);
						}
					} catch (JSONException e) {
						HealthDayLog.e(TAG, e.toString());
						mHandler.sendEmptyMessage(2);
						showToast(R.string.delete_fail);
					}
				} else {
					mHandler.sendEmptyMessage(2);
					showToast(R.string.delete_fail);
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            	HealthDayLog.i(TAG, "=remindDelForT9S=onFailure====");
				mHandler.sendEmptyMessage(2);
				showToast(R.string.network_connect_error_txt);
            }
        });
    }
    
    /**
     * Same request and reply handling as remindDelForT9S, except it uses base code 113 with
     * remindid 0 and no settime, and needs no local row lookup.
     */
    private void remindDelAll(final int did) {
        StringEntity se = null;
        String jsonArgs = "";
        try {
            JSONObject json = HealthDayApplication.getBaseJson(113);
            JSONObject body = new JSONObject();
            body.put("did", did);
            body.put("remindid", 0);
            json.put("body", body);
            jsonArgs = json.toString();  
            HealthDayLog.i(TAG, "remindDelAll" + " jsonArgs=" + jsonArgs);
            
        } catch (JSONException e) {
        	HealthDayLog.e(TAG, e.toString()); 
        	return;
        }
        
        try {
            se = new StringEntity(jsonArgs, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	HealthDayLog.e(TAG, e.toString());
        	return;
        }
        final String sendingWatchStr;
        final int timeout;
        // Same device type split as in remindDelForT9S: 4098 and 4099 get the 5000 ms timeout and
        // the other types get 60000 ms.
        if ((4098 == HealthMonitorActivity.mMemberBean
				.getDevicetype())
				|| (4099 == HealthMonitorActivity.mMemberBean
						.getDevicetype())) {
			sendingWatchStr = getString(R.string.save_already_wait_to_watch);
			timeout = 5 * 1000; // 毫秒超时
		} else {
			sendingWatchStr = getString(R.string.sending_to_watch);
			timeout = 60 * 1000; // 毫秒超时

		}
        // Message 1 is queued 800 ms ahead here too, and every reply path later sends message 2 or
        // message 3.
        mHandler.sendEmptyMessageDelayed(1, 800);
		
        HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se, "application/json", 
                new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            	if (responseBody.length > 0) {
					String str = new String(responseBody);
					HealthDayLog.i(TAG, "remindDelForT9S==onSuccess====" + str);
					try {
						JSONObject jsonObj = new JSONObject(str);
						int iStatus = jsonObj.getInt("status");
						if (iStatus == 0) {
							Message msg = mHandler.obtainMessage(3);
							Bundle b = new Bundle();// 存放数据
							b.putString("MSG_CONTENT", sendingWatchStr);
							b.putInt("MSG_TIME_OUT", timeout);
							msg.setData(b);
							mHandler.sendMessage(msg);
						} else if (iStatus == 12) {
							//手表是离线状态
							mHandler.sendEmptyMessage(2);
							showToast(R.string.watch_not_online);
						}else {
							mHandler.sendEmptyMessage(2);
							//删除失败
							showToast(R.string.delete_fail);
							handleStatus(iStatus);
						}
					} catch (JSONException e) {
						HealthDayLog.e(TAG, e.toString());
						mHandler.sendEmptyMessage(2);
						showToast(R.string.delete_fail);
					}
				} else {
					mHandler.sendEmptyMessage(2);
					showToast(R.string.delete_fail);
				}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
            	HealthDayLog.i(TAG, "=remindDelForT9S=onFailure====");
				mHandler.sendEmptyMessage(2);
				showToast(R.string.network_connect_error_txt);
				
            }
        });
    }
    class TaskCursorAdapter extends CursorAdapter {
    	String[] todoType;
    	Calendar myCalendar;
        public TaskCursorAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			todoType = context.getResources().getStringArray(
                    R.array.entries_todo_type_list_preference);
			myCalendar = Calendar.getInstance();
		}

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
        	TextView messageText = (TextView) view
                    	.findViewById(R.id.todolist_task_message);
            TextView timeText = (TextView) view
                    .findViewById(R.id.todolist_task_time);
            TextView typeText = (TextView) view
                    .findViewById(R.id.todolist_task_type);
            TextView dateText = (TextView) view
                    .findViewById(R.id.todolist_task_date);
            
            CheckBox checkBox = (CheckBox) view
                    .findViewById(R.id.cb_file);
            //设置数据
			DataTodo dataTodo = new DataTodo(cursor);
			messageText.setText(dataTodo.getMessage());
			// Only hour and minute are set on the shared calendar, so the formatted time shows the
			// row's time of day, and the date comes from getDate on the next lines.
			myCalendar.set(Calendar.HOUR_OF_DAY, dataTodo.getHour()) ;
			myCalendar.set(Calendar.MINUTE, dataTodo.getMinutes()) ;
			timeText.setText(Util.formatTime(context, myCalendar));
			// daysofweek indexes the type label array directly; a value outside its range throws
			// here.
			typeText.setText(todoType[dataTodo.getDaysofweek()]);
			dateText.setText(Util.formatDate(context, dataTodo.getDate()));
			String path = dataTodo.getAmrPath();
			// The play checkbox shows only when the row has a non-empty clip path, and that path
			// is stored in the tag for downloadFile to read.
			if (path != null && !"".equals(path)) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setTag(path);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			// The listener is set again on every bind, so a recycled view always acts on the path
			// of the row it now shows.
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking the box starts download or playback, and unchecking it stops the
					// player. The completion callbacks in downloadFile uncheck the box, which
					// comes back here and calls stop.
					if (isChecked) {
						downloadFile(buttonView);
					}else {
						mAudioRecoderUtils.stop();
					}
				}
			});
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflated against the parent for layout params but not attached, as CursorAdapter
            // attaches it itself.
            return mFactory.inflate(R.layout.todolist_task_layout, parent, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        HealthDayLog.i(TAG, "=onItemClick====");
        Intent intent = new Intent();
        intent.setClass(getActivity(), TodoEditActivity.class);
        Bundle bundle = new Bundle();
        // With a CursorAdapter, id is the row's _id column, narrowed to int for the editor.
        bundle.putInt(TODO_ID, (int) id);
        bundle.putInt(DEV_DID,  
        		HealthMonitorActivity.mMemberBean.getDid());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            final long id) {
    	HealthDayLog.i(TAG, "=onItemLongClick====");
    	// Returning true consumes the long press, so onItemClick does not also fire for it.
    	showDelDialog(id);
        return true;
    }

    /**
     * Confirms before deleting: OK sends the delete request for the current member, and Cancel
     * just closes the dialog.
     */
    public void showDelDialog(final long id) {
        new AlertDialog.Builder(getActivity())
          .setTitle(R.string.list_item_delete_txt)
          .setMessage(R.string.delete_todo_tip)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  // The member is read when OK is pressed, not when the dialog opened.
	        	  remindDelForT9S(HealthMonitorActivity.mMemberBean.getDid(), id);
	          }
          })
          .setNegativeButton(android.R.string.cancel,
        	new DialogInterface.OnClickListener() {
        	  public void onClick(DialogInterface dialog, int whichButton) {
        		  dialog.cancel();
        	  }
          })
          .create().show();
    }
    
    /**
     * Plays a row's voice clip and caches the file by name. The file name is the part of the URL
     * after the last slash, so ".../voice/abc.amr" becomes "abc.amr" under FolderPath. If that
     * file exists it is played at once; otherwise it is downloaded, written with
     * createFileWithByte and then played.
     */
    private void downloadFile(final CompoundButton buttonView) {
		final String amrPath = (String) buttonView.getTag();
		final String name = amrPath
				.substring(amrPath.lastIndexOf("/") + 1);
		final String filePath = mAudioRecoderUtils.FolderPath + name;
		// 文件是否存在，如果存在的话，就不下载
		File file = new File(filePath);
		if (!file.exists()) {
			// 文件不存在要下载文件
			HealthDayLog.i(TAG, "文件不存在");
			HealthDayLog.i(TAG, "https://server.example/" + amrPath);
			// Accept all content types(ex., "application/octet-stream")
			String[] allowedTypes = new String[] { ".*" };
			HttpUtil.get(amrPath, new BinaryHttpResponseHandler(
					allowedTypes) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] binaryData) {
					HealthDayLog.i(TAG, "下载 Progress>>>>>完成");
            		// Recomputes the same last-segment name that the outer method used for the
            		// cache check.
            		String name = amrPath.substring(amrPath.lastIndexOf("/") + 1);
					mAudioRecoderUtils.createFileWithByte(binaryData, name);
					// When playback ends, the box is unchecked, which runs the adapter's listener
					// and stops the player.
					mAudioRecoderUtils.play(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							buttonView.setChecked(false);
						}
					});
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] binaryData, Throwable error) {
					// A failed download shows a toast and prints the error.
					Toast.makeText(getActivity(), "语音下载失败", Toast.LENGTH_SHORT).show();
					error.printStackTrace();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					HealthDayLog
							.i("下载 Progress>>>>>", bytesWritten + " / " + totalSize);
				}

				@Override
				public void onRetry(int retryNo) {
					super.onRetry(retryNo);
				}
			});
		} else {
			HealthDayLog.i(TAG, "文件存在");
			// A cached clip is played by name alone; the helper resolves it against its own
			// folder.
			mAudioRecoderUtils.setFilePath(name);
			mAudioRecoderUtils.play(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					buttonView.setChecked(false);
				}
			});
		}
	}

}
