/*
 * Signs a user in over HTTP and then loads the account's members to pick the next screen. login
 * posts a JSON request carrying an MD5 digest of the password; on status 0 it stores the token,
 * uid, server IP and port in preferences and static fields, starts PushService, then calls
 * updateMembers. updateMembers reads those stored preferences back, so it needs a prior successful
 * login; it posts to an app server built from the stored IP and hands the member list to
 * handleMemberList. Outcomes reach the caller only through the CallBackHelper.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HomeActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.helper.CallBackHelper;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.util.MD5Util;
import com.teldatix.push.PushService;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	private static final String TAG = "LoginUtil";
	private Context mContext = null;

	public LoginUtil(Context context) {
		mContext = context;
		HealthDayService.getInstance();
	}
	
	/**
	 * Results arrive asynchronously: onSuccess after members load, onError for a nonzero status,
	 * onException for build or parse errors, onFailure for transport errors.
	 */
	public void login(final String userId,String password, final CallBackHelper cb) {
		HealthDayLog.i(TAG, "sendVerification()");
		String data = null;
		try {
			JSONObject head_json = HealthDayApplication.getBaseJson(12);

			JSONObject body_json = new JSONObject();
			body_json.put("username", userId);
			body_json.put("type", 1);
			body_json.put("devtype", 2);
			// The password itself is not sent, only its digest from MD5Util.
			body_json.put("pwd", MD5Util.string2MD5(password));
			body_json.put("appid", Util.getAppId());
			head_json.put("body", body_json);
			data = head_json.toString();
			HealthDayLog.i(TAG, "doLogin jsonData length=" + data.length());
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(data);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		
		HttpUtil.post(mContext, "https://login.example/cgi-bin/loginproxy.cgi", entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        try {
		        	String json = new String(responseBody);
		        	HealthDayLog.i(TAG, "doLogin=success");
		        	JSONObject json1 = new JSONObject(json);
		        	int status = json1.getInt("status");
		        	// Status 0 means accepted; the preferences are written before updateMembers
		        	// because that method reads token, uid, IP and userid back from them.
		        	if(status==0){
		        		JSONObject body_json = json1.getJSONObject("body");
		        		String token = body_json.getString("token");
		        		Util.setPrefKeyValue("use_token", token);
		        		HealthDayApplication.token = token;
		        		int uid = body_json.getInt("uid");
		        		Util.setPrefKeyValue("use_uid", uid);
		        		HealthDayApplication.uid = uid;
		        		String ip = body_json.getString("serverip");
		        		Util.setPrefKeyValue("use_ip", ip);
		        		int port = body_json.getInt("serverport");
		        		Util.setPrefKeyValue("use_port", port);
		        		// Saves the login name as "userid", which updateMembers requires to be
		        		// non-empty.
		        		updateAccountInfo(userId, "phone");
		        		
		        		// Assigned before startPushService so the values are already set when the
		        		// service is started.
		        		PushService.serverip = ip;
		        		PushService.serverport = port;
						startPushService();
						
						updateMembers(cb, false);
		        	}else{
		        		// A rejected login passes the raw response bytes on and, unlike the
		        		// exception path, leaves the stored account info as it was.
		        		cb.onError(responseBody);
		        	}
		        	
		        } catch (Exception e) {
		        	HealthDayLog.e(TAG, e.toString());
		        	// Any exception, including a missing key in the response body, clears userid
		        	// and provider type, so a later updateMembers reports an exception.
		        	updateAccountInfo(null, null);
		            cb.onException(e.toString());
		        }
			}
		    
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	HealthDayLog.e(TAG, error.toString());
		    	updateAccountInfo(null, null);
		    	cb.onFailure(error);
		    }
		});
	}
	
	/**
	 * toastFlag is not read here.
	 */
	public void updateMembers(final CallBackHelper cb,boolean toastFlag){
		
		// Blocks the calling thread, polling every 500 ms until the service instance exists; an
		// interrupt is only logged and the loop continues.
		while (HealthDayService.getInstance() == null) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		String userId = Util.getPrefKeyValue("userid", null);
		String token = Util.getPrefKeyValue("use_token", null);
		int use_uid = Util.getPrefKeyValue("use_uid", 0);
		String use_ip = Util.getPrefKeyValue("use_ip", null);
		// All four stored values must be present and non-empty (uid non-zero), otherwise the
		// values are reported through onException and no request is made.
		if (userId==null||userId.length() == 0 || token==null || token.length() == 0 || use_ip==null || use_ip.length() == 0 || use_uid == 0) {
			cb.onException("account="+userId+", token="+token+", uid="+use_uid+", ip="+use_ip);
			return;
		}
		
		String data = null;
		try {
			JSONObject head_json = HealthDayApplication.getBaseJson(51);

			// This request carries an empty string as its body.
			head_json.put("body", "");

			data = head_json.toString();
			HealthDayLog.i(TAG, "doGetMembers jsonData=" + data);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(data);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			cb.onException(e.toString());
			return;
		}
		
		// Uses the stored IP with a fixed port 8089, not the stored serverport.
		Util.URI_APP_SERVER = "http://" + Util.getPrefKeyValue("use_ip", "") + ":8089/cgi-bin/appproxy.cgi";
		HttpUtil.post(mContext, Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		        try {
		        	String json = new String(responseBody);
		        	JSONObject json1 = new JSONObject(json);
		        	HealthDayLog.i(TAG, "doGetMembers=success=" + json);
		        	int status = json1.getInt("status");
		            
		            // Only status 0 with a "list" key counts as success; any other status, or a
		            // body without "list", falls through to onError.
		            if(status == 0) {
			            JSONObject body_json = json1.getJSONObject("body");
			            if(body_json.has("list")){
			            	// A "list" key present with a JSON null value means no members, so the
			            	// user is sent to StartBindActivity.
			            	if(body_json.isNull("list")){
		            			goToActivity(StartBindActivity.class);
			            		cb.onSuccess();
			            		return;
			            	}
			            	JSONArray list_json = body_json.getJSONArray("list");
			            	handleMemberList(list_json,false);
			            	cb.onSuccess();
			            	return;
			            }
		            } 
		        	cb.onError(responseBody);
		        } catch (Exception e) {
		        	HealthDayLog.e(TAG, e.toString());
					cb.onException(e.toString());
		        }
		    }
		    
		    @Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		    	HealthDayLog.e(TAG, error.toString());
		    	cb.onFailure(error);
			}
		});
		
	}

	private void startPushService() {
		Intent intent = new Intent(mContext, PushService.class);
		mContext.startService(intent);
	}	
	
	/**
	 * An empty array is treated like a null list and also leads to StartBindActivity.
	 */
	private void handleMemberList(JSONArray list_json,boolean toastFlag){
		if(list_json!=null&&list_json.length()>0){
    		String listStr = list_json.toString();
    		// fastjson maps the array text into MemberBean objects through the anonymous
    		// TypeReference.
    		List<MemberBean> mblist = JSON.parseObject(listStr,
    				new TypeReference<List<MemberBean>>() {
    				});
    		//保存民人信息
    		HealthDayLog.i(TAG, mblist.get(0).toString());
    		// Each member is stored through HealthControl before HomeActivity is opened.
    		for(int i=0;i<mblist.size();i++){
    			HealthControl.getInstance().addMember(mblist.get(i));
    		}
    		goToActivity(HomeActivity.class);
    	}else{
    		
    		goToActivity(StartBindActivity.class);
    	}
	}
	
	/**
	 * Starts the given activity class using the context passed to the constructor.
	 */
	public void goToActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(mContext, cls);
		mContext.startActivity(intent);
	}
	
	/**
	 * Called with the login name and "phone" after a successful login, and with nulls on failure
	 * to clear both preferences.
	 */
	private void updateAccountInfo(String accountId, String type) {
		Util.setPrefKeyValue("userid", accountId);
		Util.setPrefKeyValue("providerType", type);
	}
	
}
