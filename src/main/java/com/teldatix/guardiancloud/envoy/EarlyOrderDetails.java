/*
 * Shows one service order passed in through the launching intent's extras, and lets the user
 * cancel it, confirm it complete or rate it, depending on its status and order type. On every
 * resume it posts two JSON requests to the app server: one for the served person by the order's
 * did and one for the envoy by the order's envoyuid. Their success handlers fill the views. The
 * order held in mEnvoyOrder is shared by the click handlers, dialogs and response callbacks. The
 * cancel, finish and comment requests start from dialogs, and the cancel and finish success
 * handlers write a new status back into that same object and the status views. Views are looked up
 * once in onCreate, so every later callback relies on onCreate having run first.
 */
package com.teldatix.guardiancloud.envoy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 订单明细
 */
public class EarlyOrderDetails extends BaseActivity {
	private static final String TAG = "EarlyOrderDetails";
	TextView order_num;
	TextView order_generation_time;
	TextView order_status;
	TextView serice_object_name;
	TextView serice_object_age;
	TextView serice_object_sex;
	TextView serice_object_weight;
	TextView contact_phone;
	TextView live_address;
	View ll_serice_months;
	View ll_end_time;
	TextView serice_name;
	TextView order_type;
	TextView serice_months;
	TextView serice_end_time;


	/**
	 * Sex labels: index 1 is shown when a sex value equals 1, and index 0 for any other value,
	 * including 0 or an unexpected code.
	 */
	String[] sexArray;
	/**
	 * Intent extras; null when the activity was started without extras, in which case the order
	 * stays the freshly built EnvoyOrder from onCreate.
	 */
	Bundle mBundle;

	/**
	 * The comment type sent by the rating dialog; it is the only type value this screen ever
	 * submits to markComment.
	 */
	private static final int TYPE_ORDER = 1;
	TextView order_cancel;
	TextView take_order;
	LinearLayout order_handle_ll;
	/**
	 * Format string that takes the formatted start date and a whole-month count; used only for
	 * orders of type 0 in successGetDevUserInfo.
	 */
	String serviceStartMonthF;
	
	//特殊服务
	EnvoyOrder mEnvoyOrder;
	TextView envoy_name;
	TextView envoy_age;
	TextView envoy_sex;
	TextView envoy_phone;
	ImageView call_contact_img;
	ImageView call_envoy_contact_phone;
	/**
	 * Inflater kept for building the rating dialog's content view in showOrderMarkDialog.
	 */
	private LayoutInflater mFactory;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.envoy_order_details);
		serviceStartMonthF = getString(R.string.serice_start_to_months);
		mBundle=getIntent().getExtras();
		
		// A default order is built first, so a launch without extras still has a non-null order. A
		// bundle without the ENVOY_ORDER key replaces it with null, which is why the click
		// handlers and onResume check for null.
		mEnvoyOrder=new EnvoyOrder();
		if(mBundle!=null){
			mEnvoyOrder=(EnvoyOrder)mBundle.getSerializable("ENVOY_ORDER");
			HealthDayLog.i(TAG,"==mEnvoyOrder="+mEnvoyOrder);
		}
		
		View actionBar = initActionbar(R.layout.custom_actionbar_layout);
		TextView title = (TextView) actionBar.findViewById(R.id.custom_actionbar_title);
		title.setText(R.string.order_details);
		
		ImageView back = (ImageView) actionBar.findViewById(R.id.custom_actionbar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		sexArray = getResources().getStringArray(R.array.wearer_sex_array);

		order_num = (TextView) findViewById(R.id.order_num);
		order_generation_time = (TextView) findViewById(R.id.order_generation_time);
		order_status = (TextView) findViewById(R.id.order_status);
		serice_object_name = (TextView) findViewById(R.id.serice_object_name);
		serice_object_age = (TextView) findViewById(R.id.serice_object_age);
		serice_object_sex = (TextView) findViewById(R.id.serice_object_sex);
		serice_object_weight = (TextView) findViewById(R.id.serice_object_weight);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		live_address = (TextView) findViewById(R.id.live_address);
		ll_serice_months = findViewById(R.id.ll_serice_months);
		ll_end_time = findViewById(R.id.ll_end_time);
		serice_name = (TextView) findViewById(R.id.serice_name);
		order_type = (TextView) findViewById(R.id.order_type);
		serice_months = (TextView) findViewById(R.id.serice_months);
		serice_end_time = (TextView) findViewById(R.id.serice_end_time);
		order_handle_ll=(LinearLayout)findViewById(R.id.order_handle_ll);
		envoy_name=(TextView)findViewById(R.id.special_envoy_name);
		envoy_age=(TextView)findViewById(R.id.special_envoy_age);
		envoy_sex=(TextView)findViewById(R.id.special_envoy_sex);
	    envoy_phone=(TextView)findViewById(R.id.envoy_contact_phone);
		
		mFactory = LayoutInflater.from(this);

		take_order = (TextView) findViewById(R.id.take_order);
		take_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// One button serves two actions, matching the rules successGetDevUserInfo uses to
				// show it. Status 3 opens the rating dialog, status 1 with order type 12 opens the
				// completion dialog, and any other status does nothing.
				if(mEnvoyOrder!=null){
					if(mEnvoyOrder.getStatus()==3){
						showOrderMarkDialog(mEnvoyOrder);
					}else if(mEnvoyOrder.getStatus()==1&&12==mEnvoyOrder.getOrdertype()){
						showOrderFinishDialog(mEnvoyOrder);
					}
				
				}
			}
		});

		order_cancel = (TextView) findViewById(R.id.order_cancel);
		order_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cancel button is only made visible for status 0 or 5, but the handler itself
				// does not check the status.
				if(mEnvoyOrder!=null){
					showCancleOrderDia(mEnvoyOrder);
				}
			}
		});
		// The call icons get click listeners only after the matching request succeeds, so a tap
		// before then does nothing.
		call_contact_img=(ImageView)findViewById(R.id.call_contact_phone);
		call_envoy_contact_phone=(ImageView)findViewById(R.id.call_envoy_contact_phone);

	}

	@Override
	protected void onStart() {
		HealthDayLog.d(TAG, "-->onStart");
		super.onStart();

	}

	@Override
	protected void onResume() {
		HealthDayLog.d(TAG, "-->onResume");
		super.onResume();
		// Both requests are sent on every resume, so the screen refetches after returning from
		// another activity. They run independently and their responses may arrive in either order.
		if(mEnvoyOrder!=null){
			getDevUserInfo(mEnvoyOrder);
			getEnvoyInfo(mEnvoyOrder);
		}

	}

	@Override
	protected void onPause() {
		HealthDayLog.d(TAG, "-->onPause");

		super.onPause();
	}

	@Override
	protected void onStop() {
		HealthDayLog.d(TAG, "-->onStop");

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");

		super.onDestroy();
	}

	/*******************************************
	 * 获取阿姨信息
	 * @param envoyOrder
	 *******************************************/
	public synchronized void getEnvoyInfo(final EnvoyOrder envoyOrder) {
		// Sends the order's envoyuid as uid inside the body of the base request. On status 0 it
		// maps the response body onto EnvoyModel with fastjson and hands it to successEnvoyInfo.
		// synchronized holds the activity lock only while the request is built and queued; the
		// handler runs later.
		HealthDayLog.i(TAG,"getDevUserInfo()");
		String jsonData = "";
		try {
			JSONObject object = HealthDayApplication.getBaseJson(75);
			JSONObject body=new JSONObject();
			body.put("uid", envoyOrder.getEnvoyuid());
			object.put("body", body);
			jsonData = object.toString();
			HealthDayLog.i(TAG,"==envoyInfoRequire=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,"==make json data error==>"+e.toString());
			return;
		}
		StringEntity se = null;
		try {
			// The one-argument StringEntity constructor uses HttpCore's default charset,
			// ISO-8859-1, whereas markComment and finishOrder pass UTF-8 explicitly.
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// An empty body is dropped without a message, and a parse error is only logged, so
				// the envoy section simply stays unfilled.
				if (responseBody.length > 0) {
					String responseText = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+responseText);
					try {
						JSONObject jsonObj = new JSONObject(responseText);
						int status = jsonObj.getInt("status");
						// A non-zero status is dropped here. getDevUserInfo, by contrast, passes
						// the status code to handleStatus.
						if (status == 0) {
							JSONObject b = jsonObj.getJSONObject("body");
							EnvoyModel envoyModel=JSON.parseObject(b.toString(), EnvoyModel.class);
							successEnvoyInfo(envoyModel);
						} 
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				// Any transport failure, including a non-2xx HTTP status, ends here with the
				// generic network error toast.
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Fills the envoy section and binds the call icon to the phone number from this response, so
	 * each refresh on resume rebinds it to the newest number.
	 */
	public void successEnvoyInfo(final EnvoyModel envoyModel) {
		envoy_phone.setText(envoyModel.getPhone());
		call_envoy_contact_phone.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String [] perms = {Manifest.permission.CALL_PHONE};
				PermissionUtil.requestPermissions(mContext,perms,101);
				// EasyPermissions.hasPermissions is checked right after the request, so the tap
				// ends there unless CALL_PHONE is already held; the call happens on a later tap
				// once it is granted.
				if(!EasyPermissions.hasPermissions(mContext, perms)){
					return;
				}
				// ACTION_CALL dials at once without showing the dialer, and any failure to start
				// it is only printed.
				Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+envoyModel.getPhone()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		envoy_name.setText(envoyModel.getFullname());
		if(1==envoyModel.getSex()){
			envoy_sex.setText(sexArray[1]);
		}else{
			envoy_sex.setText(sexArray[0]);
		}
		// Concatenating with an empty string turns the numeric age into display text.
		envoy_age.setText(envoyModel.getAge()+"");
	}
	
	
	/*******************************************
	 * 获取老人信息
	 * 
	 *******************************************/
	public synchronized void getDevUserInfo(final EnvoyOrder envoyOrder) {
		// Requests the served person's profile by the order's did. Status 0 passes the response
		// body, together with the same order object, to successGetDevUserInfo. Other statuses go
		// to handleStatus, and a parse error shows a toast with the exception text.
		HealthDayLog.i(TAG,"getDevUserInfo()");
		String jsonData = "";
		try {
			JSONObject object = HealthDayApplication.getBaseJson(150);
			JSONObject body=new JSONObject();
			body.put("did", envoyOrder.getDid());
			object.put("body", body);
			jsonData = object.toString();
			HealthDayLog.i(TAG,"==getDevUserInfo=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					HealthDayLog.i(TAG,"getDevUserInfo==onSuccess===="+new String(responseBody));
					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						int status = jsonObj.getInt("status");
						if (status == 0) {
							JSONObject b = jsonObj.getJSONObject("body");
							successGetDevUserInfo(envoyOrder,b);
						} else {
							handleStatus(status);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
						showToast(getString(R.string.data_parsing_exception)+e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}
	
	public void successGetDevUserInfo(EnvoyOrder envoyOrder,JSONObject member){
		// All view updates share one try block, so an exception at any step, for example fastjson
		// failing to map the member, stops the remaining updates and shows the exception in a
		// toast.
		if (member != null) {
			try{
				MemberBean bean = JSON.parseObject(member.toString(), MemberBean.class);
						order_num.setText(envoyOrder.getOrderid());
						// savedate is in seconds. Multiplying by 1000L in long arithmetic gives
						// milliseconds without int overflow; for example, 60 becomes 60000.
						order_generation_time.setText(Util.formatDateTime(envoyOrder.getSavedate() * 1000L, "yyyy-MM-dd HH:mm"));
						// Picks the action row. Status 3 shows only the comment button when
						// canComment is true and hides the row otherwise. Status 0 or 5 shows only
						// cancel. Status 1 with order type 12 shows only the confirm-complete
						// button. Anything else hides the row.
						if(envoyOrder.getStatus()==3){
							if(envoyOrder.canComment()){
								order_handle_ll.setVisibility(View.VISIBLE);
								order_cancel.setVisibility(View.INVISIBLE);
								take_order.setText(R.string.comment);
							}else{
								order_handle_ll.setVisibility(View.GONE);
							}
						}else if(envoyOrder.getStatus()==0||envoyOrder.getStatus()==5){
							order_handle_ll.setVisibility(View.VISIBLE);
							take_order.setVisibility(View.INVISIBLE);
						}else if(envoyOrder.getStatus()==1&&12==envoyOrder.getOrdertype()){
							order_handle_ll.setVisibility(View.VISIBLE);
							order_cancel.setVisibility(View.INVISIBLE);
							take_order.setText("确认完成");
						}else{
							order_handle_ll.setVisibility(View.GONE);
						}
						
						// Maps status to a label. Statuses 2 and 3 share the completed label, and
						// a status not listed, such as 6, leaves whatever text the view already
						// had.
						if(envoyOrder.getStatus()==1){
							order_status.setText(R.string.order_in_service);
						}else if(envoyOrder.getStatus()==2){
							order_status.setText(R.string.completed_order);
						}else if(envoyOrder.getStatus()==-1){
							order_status.setText(R.string.order_cancelled);
						}else if(envoyOrder.getStatus()==-2){
							order_status.setText(R.string.order_terminated);
						}else if(envoyOrder.getStatus()==5){
							order_status.setText(R.string.taken_order_success);
						}else if(envoyOrder.getStatus()==3){
							order_status.setText(R.string.completed_order);
						}else if(envoyOrder.getStatus()==4){
							order_status.setText(R.string.order_cancelled_success);
						}else if(envoyOrder.getStatus()==7){
							order_status.setText(R.string.order_unpay);
						}else if(envoyOrder.getStatus()==0){
							order_status.setText(R.string.wait_order_taken);
						}
						serice_object_name.setText(bean.getFullname());

						serice_object_age.setText(bean.getAge() + "");
						if(1==bean.getSex()){
							serice_object_sex.setText(sexArray[1]);
						}else{
							serice_object_sex.setText(sexArray[0]);
						}
						serice_object_weight.setText(bean.getWeight() + "");
						contact_phone.setText(bean.getPhone());
						// Same call flow as the envoy icon, using the phone number from this
						// member response.
						call_contact_img.setOnClickListener(v -> {

								String [] perms = {Manifest.permission.CALL_PHONE};
								PermissionUtil.requestPermissions(mContext,perms,101);
								if(!EasyPermissions.hasPermissions(mContext, perms)){
									return;
								}
								Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+bean.getPhone()));
								try {
									startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

						});

						live_address.setText(bean.getAddress());
						// The Calendar round trip returns the same millisecond values it was
						// given; startdate and enddate are seconds, hence the multiplication by
						// 1000L.
						Calendar calendar=Calendar.getInstance();
						calendar.setTimeInMillis(envoyOrder.getStartdate()*1000L);
						long startDate=calendar.getTimeInMillis();
						calendar.setTimeInMillis(envoyOrder.getEnddate()*1000L);
						long endDate=calendar.getTimeInMillis();
						
						serice_name.setText(envoyOrder.getSubject());
						// Type 0 shows a start date with a whole-month count and hides the
						// end-time row; every other type shows both start and end, down to the
						// minute.
						if (envoyOrder.getOrdertype()==0) {
							order_type.setText(R.string.basic_service);
							ll_end_time.setVisibility(View.GONE);
							// Days are divided by 30 with integer truncation at each step. For
							// example, 90 days gives 3, 59 days gives 1, and an end before the
							// start gives zero or a negative count.
							int month = (int) ((endDate - startDate) / 86400000L / 30);
							String startTime = Util.formatDateTime(startDate,"yyyy-MM-dd");
							serice_months.setText(String.format(serviceStartMonthF, startTime, month));
						} else {
							order_type.setText(R.string.derive_service);
							ll_end_time.setVisibility(View.VISIBLE);
							String startTime = Util.formatDateTime(startDate, "yyyy-MM-dd HH:mm");
							serice_months.setText(startTime);
							String endTime = Util.formatDateTime(endDate,"yyyy-MM-dd HH:mm");
							serice_end_time.setText(endTime);
						}
				
			}catch (Exception e) {
				showToast(getString(R.string.data_parsing_exception)+e.toString());
				HealthDayLog.e(TAG,"===successSyncTrainList error===" + e.toString());
			}
		}
	}
	
	/**
	 * Confirmation only. The cancel request is sent only after OK, and on success it updates the
	 * order object passed in here.
	 */
	public void showCancleOrderDia(final EnvoyOrder envoyOrder){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.order_cancelled);
		builder.setMessage(R.string.sure_to_cancel_order);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				envoyOrderCancel(envoyOrder);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	
	/*******************************************
	 * 取消订单
	 *******************************************/
	public synchronized void envoyOrderCancel(final EnvoyOrder envoyOrder) {
		// The body carries the order's envoyuid and orderid inside the base request; only status 0
		// counts as success.
		String jsonData = "";
		try {
			JSONObject object = HealthDayApplication.getBaseJson(40);
			JSONObject body=new JSONObject();
			body.put("envoyuid", envoyOrder.getEnvoyuid());
			body.put("orderid", envoyOrder.getOrderid());
			object.put("body", body);
			jsonData = object.toString();
			HealthDayLog.i(TAG,"==envoyOrderCancel=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,"==make json data error==>"+e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>"+e.toString());
			return;
		}
		HealthDayLog.i(TAG,"==envoyOrderCancel==post======>");
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String responseText = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+responseText);
					try {
						JSONObject jsonObj = new JSONObject(responseText);
						int status = jsonObj.getInt("status");
						if (status == 0) {
							showToast(R.string.delete_success);
							// The stored status follows the server, so onResume does not bring the
							// old status and buttons back.
							envoyOrder.setStatus(4);
							// On the next resume, successGetDevUserInfo labels status 4 as
							// order_cancelled_success, so this text can change after a refresh.
							order_status.setText(R.string.order_cancelled);//已取消
							// INVISIBLE keeps the row's space, whereas successGetDevUserInfo uses
							// GONE when it hides the row.
							order_handle_ll.setVisibility(View.INVISIBLE);
						} 
						else if (status == -2) {// 服务器端请求失败
							showToast(R.string.delete_fail);
						} else {// 其他错误
							showToast(R.string.delete_fail);
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				showToast(R.string.delete_fail);
			}
		});
	}
	
	/**
	 * Reached only from the take-order button while the order has status 1 and order type 12; the
	 * request is sent only after OK.
	 */
	public void showOrderFinishDialog(final EnvoyOrder envoyOrder){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认服务完成吗？");
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				finishOrder(envoyOrder);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	
	/**
	 * Unlike the other requests, this one sends a bare body with only orderid, read straight from
	 * the field, without the getBaseJson wrapper and to a separate endpoint.
	 */
	private void finishOrder(final EnvoyOrder envoyOrder){
		String jsonData = "";
		try {
				JSONObject body=new JSONObject();
				body.put("orderid", envoyOrder.orderid);
				jsonData = body.toString();
				HealthDayLog.i(TAG,"==finishOrder=jsonData=>"+jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,"==make json data error==>"+e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>"+e.toString());
			return;
		}
		HealthDayLog.i(TAG,"==finishOrder==post======>");
		HttpUtil.post(this, "https://manage.server.example/apk/v1.11/envoyorderok.php", se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String responseText = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+responseText);
					try {
						JSONObject jsonObj = new JSONObject(responseText);
						String status = jsonObj.getString("status");
						// Success here is the string status "1", not the integer 0 that the other
						// handlers test.
						if ("1".equals(status)) {
							showToast("已确认完成");
							// With status 3 stored, the take-order button would open the rating
							// dialog, and on the next resume the comment button appears if
							// canComment allows.
							envoyOrder.setStatus(3);
							order_status.setText(R.string.completed_order);
							order_handle_ll.setVisibility(View.INVISIBLE);
						} else{
							showToast("确认失败，请重试");
						} 
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
						showToast("确认失败，请重试");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				showToast("确认失败，请重试");
			}
		});
	}
	
	public void showOrderMarkDialog(final EnvoyOrder envoyOrder){
		// Inflated without a parent, because the view is handed to the dialog through setView.
		View view = mFactory.inflate(R.layout.mark_score, null, false);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setVisibility(View.GONE);
		RatingBar rb = (RatingBar)view.findViewById(R.id.ratingbar);
		EditText content_edit = (EditText)view.findViewById(R.id.content_edit);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.comment);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String comContent = content_edit.getText().toString();
				//评分
				int score = (int)rb.getRating() * 20;
				markComment(TYPE_ORDER, envoyOrder, score, comContent);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	
	
	
	/*******************************************
	 * 提交评论
	 * 
	 *******************************************/
	public synchronized void markComment(final int type,final EnvoyOrder envoyOrder,final int score, final String content) {
		// The body takes type, score and content from the caller, ids from the order, and fixed
		// values for objectid, comment and markdesc. The comment text is encoded as UTF-8 below.
		String jsonData = "";
		try {
			JSONObject object = HealthDayApplication.getBaseJson(123);
			JSONObject body=new JSONObject();
			body.put("type", type);
			body.put("objectid", 0);
			body.put("envoyuid", envoyOrder.getEnvoyuid());
			body.put("did", envoyOrder.getDid());
			body.put("score", score);
			body.put("markdesc", "");
			body.put("content", content);
			body.put("orderid", envoyOrder.getOrderid());
			body.put("comment", 0);
			object.put("body", body);
			jsonData = object.toString();
			HealthDayLog.i(TAG,"==markComment=jsonData=>"+jsonData);

		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>"+e.toString());
			return;
		}
		HttpUtil.post(this, Util.URI_APP_SERVER, se, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					String responseText = new String(responseBody);
					HealthDayLog.i(TAG,"==onSuccess===="+responseText);
					try {
						JSONObject jsonObj = new JSONObject(responseText);
						int status = jsonObj.getInt("status");
						if (status == 0) {
							// Status 0 shows success. Any other status and any parse error
							// show the failure message.
							showToast("评论成功");
						} else {
							showToast("评论失败，请重试");
						}
					} catch (JSONException e1) {
						HealthDayLog.e(TAG,"========e1==="+e1.toString());
						showToast("评论失败，请重试");
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure===="+error.toString());
				// Transport failures show the same retry message as a non-zero status or a parse
				// error.
				showToast("评论失败，请重试");
			}
		});
	}
	

	

}
