/*
 * Shows and edits the selected member's family history as four rows of eight checkboxes plus a
 * free-text remark, kept in sync with the app server. Choosing a member goes through updateView,
 * which schedules a pull-to-refresh. The refresh listener calls doGetHistory, and a successful
 * reply passes through handleSyncResponse into the update*View methods, which set each box from a
 * comma-separated index string. Saving runs the other way: the get*Info methods turn the checked
 * boxes into such strings and doModifyHistory posts them. The member is read from the shared
 * static HealthMonitorActivity.mMemberBean, and loading and saving are skipped while it is null.
 */
package com.teldatix.guardiancloud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthMonitorActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHistoryFragment extends BaseFragment{
	private static final String TAG = "FamilyHistoryFragment";
	PullToRefreshScrollView mPTRSV;
	
	/**
	 * Each array holds the eight boxes of one relative group. Index i is the box whose id ends in
	 * i+1 (chk_f1 is index 0), and that index is the value sent to and read from the server.
	 */
	CheckBox[] chkF = new CheckBox[8];
	CheckBox[] chkM = new CheckBox[8];
	CheckBox[] chkB = new CheckBox[8];
	CheckBox[] chkC = new CheckBox[8];
	EditText fhDescEdit;
	
	Button saveBtn;
			
	/**
	 * Used only to post the delayed refresh start in autoRefresh.
	 */
	public final MyHandler mHandler = new MyHandler(getActivity());
	
	/**
	 * Called when another member is picked; it only re-runs updateView, which reloads that
	 * member's history.
	 */
	public void updateSelectedMem(){
		updateView();
	}
	
	/**
	 * saveBtn and mPTRSV must already be bound by onCreateView. Save is shown only to admins. With
	 * no member the button is hidden and no load starts, so the boxes keep what they showed
	 * before.
	 */
	public void updateView(){
		if(HealthMonitorActivity.mMemberBean != null){
			if(HealthMonitorActivity.mMemberBean.isAdmin()){
				saveBtn.setVisibility(View.VISIBLE);
			}else{
				saveBtn.setVisibility(View.GONE);
			}

			autoRefresh();
		}else{
			saveBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * After 300 ms the pull-to-refresh view switches to its refreshing state, which fires the
	 * listener set in onCreateView and so calls doGetHistory. A programmatic load therefore shows
	 * the same spinner as a manual pull.
	 */
	public void autoRefresh(){
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mPTRSV.setRefreshing(true);
            }
        }, 300);
	}
	
	/**
	 * Stops the refresh spinner. Every exit from doGetHistory, on success or on failure, reaches
	 * this.
	 */
	public void onRefreshComplete(){
		mPTRSV.onRefreshComplete();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_family_history, null);
		mPTRSV = (PullToRefreshScrollView) rootView.findViewById(R.id.family_history_ptrsv);
		mPTRSV.setVerticalScrollBarEnabled(true);	
		// A pull with no member selected has nothing to load, so it is ended at once instead of
		// leaving the spinner running.
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {   
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	if(HealthMonitorActivity.mMemberBean != null){
            		doGetHistory();
            	} else {
            		onRefreshComplete();
            	}
            }
        });
		
		// The order of these assignments fixes the index sent for each box, so reordering them
		// changes the saved data.
		chkF[0]=(CheckBox)rootView.findViewById(R.id.chk_f1);
		chkF[1]=(CheckBox)rootView.findViewById(R.id.chk_f2);
		chkF[2]=(CheckBox)rootView.findViewById(R.id.chk_f3);
		chkF[3]=(CheckBox)rootView.findViewById(R.id.chk_f4);
		chkF[4]=(CheckBox)rootView.findViewById(R.id.chk_f5);
		chkF[5]=(CheckBox)rootView.findViewById(R.id.chk_f6);
		chkF[6]=(CheckBox)rootView.findViewById(R.id.chk_f7);
		chkF[7]=(CheckBox)rootView.findViewById(R.id.chk_f8);
		
		chkM[0]=(CheckBox)rootView.findViewById(R.id.chk_m1);
		chkM[1]=(CheckBox)rootView.findViewById(R.id.chk_m2);
		chkM[2]=(CheckBox)rootView.findViewById(R.id.chk_m3);
		chkM[3]=(CheckBox)rootView.findViewById(R.id.chk_m4);
		chkM[4]=(CheckBox)rootView.findViewById(R.id.chk_m5);
		chkM[5]=(CheckBox)rootView.findViewById(R.id.chk_m6);
		chkM[6]=(CheckBox)rootView.findViewById(R.id.chk_m7);
		chkM[7]=(CheckBox)rootView.findViewById(R.id.chk_m8);
		
		chkB[0]=(CheckBox)rootView.findViewById(R.id.chk_bs1);
		chkB[1]=(CheckBox)rootView.findViewById(R.id.chk_bs2);
		chkB[2]=(CheckBox)rootView.findViewById(R.id.chk_bs3);
		chkB[3]=(CheckBox)rootView.findViewById(R.id.chk_bs4);
		chkB[4]=(CheckBox)rootView.findViewById(R.id.chk_bs5);
		chkB[5]=(CheckBox)rootView.findViewById(R.id.chk_bs6);
		chkB[6]=(CheckBox)rootView.findViewById(R.id.chk_bs7);
		chkB[7]=(CheckBox)rootView.findViewById(R.id.chk_bs8);
		
		chkC[0]=(CheckBox)rootView.findViewById(R.id.chk_c1);
		chkC[1]=(CheckBox)rootView.findViewById(R.id.chk_c2);
		chkC[2]=(CheckBox)rootView.findViewById(R.id.chk_c3);
		chkC[3]=(CheckBox)rootView.findViewById(R.id.chk_c4);
		chkC[4]=(CheckBox)rootView.findViewById(R.id.chk_c5);
		chkC[5]=(CheckBox)rootView.findViewById(R.id.chk_c6);
		chkC[6]=(CheckBox)rootView.findViewById(R.id.chk_c7);
		chkC[7]=(CheckBox)rootView.findViewById(R.id.chk_c8);
		
		fhDescEdit = (EditText)rootView.findViewById(R.id.family_history_desc_edit);
		
		saveBtn = (Button)rootView.findViewById(R.id.save_btn);
		// Save does nothing without a selected member; updateView also hides the button in that
		// case.
		saveBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(HealthMonitorActivity.mMemberBean != null){
					doModifyHistory();
				}
			}
		});
		
		// Runs after every view is bound, because updateView touches saveBtn and may start a
		// refresh.
		updateView();
		
		return rootView;
	}
	
	// Comma-separated indexes of the checked boxes
	private String getFInfo(){
		// Example: with boxes 0, 3 and 5 checked the result is "0,3,5". A comma goes before every
		// index except the first, and when no box is checked the result is an empty string.
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< chkF.length; i++){
			if(chkF[i].isChecked()){
				if(sb.length() > 0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		
		if(sb.length() > 0){
			return sb.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Same encoding as getFInfo for the mother row; for example, only box 7 checked gives "7".
	 */
	private String getMInfo(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< chkM.length; i++){
			if(chkM[i].isChecked()){
				if(sb.length() > 0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		
		if(sb.length() > 0){
			return sb.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Same encoding as getFInfo for the siblings row.
	 */
	private String getBInfo(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< chkB.length; i++){
			if(chkB[i].isChecked()){
				if(sb.length() > 0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		
		if(sb.length() > 0){
			return sb.toString();
		}else{
			return "";
		}
	}
	
	/**
	 * Same encoding as getFInfo for the children row.
	 */
	private String getCInfo(){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i< chkC.length; i++){
			if(chkC[i].isChecked()){
				if(sb.length() > 0){
					sb.append(",");
					sb.append(i);
				}else{
					sb.append(i);
				}
			}
		}
		
		if(sb.length() > 0){
			return sb.toString();
		}else{
			return "";
		}
	}
	
	
	/**
	 * Sends the whole form in one request, so all four rows and the remark reach the server
	 * together. An unchecked row is sent as an empty string rather than left out.
	 */
	private void doModifyHistory(){
		String fInfo = getFInfo();
		String mInfo = getMInfo();
		String bInfo = getBInfo();
		String cInfo = getCInfo();
		String desc = fhDescEdit.getEditableText().toString();
		
		String jsonData  = null;
		try {
			// The request envelope comes from HealthDayApplication.getBaseJson with argument 54,
			// and the form fields go under its "body" key.
			JSONObject jsonObj = HealthDayApplication.getBaseJson(54);
			JSONObject jsonBody = new JSONObject();
			// did identifies the member being edited and is taken from the shared selected member.
			jsonBody.put("did", HealthMonitorActivity.mMemberBean.getDid());
			jsonBody.put("father", fInfo);
			jsonBody.put("mother", mInfo);
			jsonBody.put("siblings", bInfo);
			jsonBody.put("children", cInfo);
			jsonBody.put("remark", desc);
			
			jsonObj.put("body", jsonBody);
    		
			jsonData = jsonObj.toString();
			HealthDayLog.i(TAG, "doModifyHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			// On a JSON error nothing is sent and no toast is shown, only the log entry.
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			// An encoding failure also abandons the save, with only a log entry.
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// The field values were read before this call, so edits made while the request is in
		// flight are not part of it. The reply arrives later through the handler callbacks.
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// The body is decoded with the platform default charset.
							String result = new String(responseBody);
							JSONObject resultObj = new JSONObject(result);
							HealthDayLog.i(TAG, "doGetMembers=" + result);
							int status = resultObj.getInt("status");
							// Only status 0 counts as saved and any other value shows the failure
							// toast. A missing status or malformed JSON falls into the catch
							// below.
							if (status == 0) {
								showToast(R.string.set_success);
							} else {
								showToast(R.string.set_fail);
							}

						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						// Transport failures and error HTTP responses both end here with the
						// network error toast.
						showToast(R.string.network_connect_error_txt);
					}
				});
	}
	
	/**
	 * Requests the member's stored history using getBaseJson with argument 55, with only did in
	 * the body. The reply is applied through handleSyncResponse.
	 */
	private void doGetHistory(){
		String jsonData  = null;
		try {
			JSONObject jsonObj = HealthDayApplication.getBaseJson(55);
			JSONObject jsonBody = new JSONObject();
			jsonBody.put("did", HealthMonitorActivity.mMemberBean.getDid());
    		
			jsonObj.put("body", jsonBody);
    		
			jsonData = jsonObj.toString();
			HealthDayLog.i(TAG, "doGetHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			// Each early exit ends the refresh so the spinner does not stay on.
			onRefreshComplete();
			return;
		}
		StringEntity se = null;
		try {
			se = new StringEntity(jsonData, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, se,
				"application/json", new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Ends the refresh before parsing, so a malformed reply still stops the
						// spinner.
						onRefreshComplete();
						
						try {
							String result = new String(responseBody);
							JSONObject resultObj = new JSONObject(result);
							HealthDayLog.i(TAG, "doGetHistory=" + result);
							int status = resultObj.getInt("status");
							// A non-zero status updates nothing, so the form keeps its previous
							// contents and no message is shown.
							if (status == 0) {
								JSONObject body = resultObj.getJSONObject("body");
								// The body object is turned back into text because
								// handleSyncResponse takes a string.
								handleSyncResponse(body.toString());
							}

						} catch (Exception e) {
							HealthDayLog.e(TAG, e.toString());
							showToast(getString(R.string.data_parsing_exception));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						HealthDayLog.e(TAG, error.toString());
						onRefreshComplete();
						showToast(R.string.network_connect_error_txt);
					}
				});
	}
	
	/**
	 * Each field is read only if its key is present, so a missing key leaves that value null and
	 * clears its row or the remark. If parsing fails midway, fields read before the error are kept
	 * and the rest stay null. All five views are updated in every case; for example, a body that
	 * is not a JSON object clears the whole form.
	 */
	public void handleSyncResponse(String response){
		String father = null;
		String mother = null;
		String bother = null;
		String children = null;
		String remark = null;
		
		// An empty body leaves every value null, which clears the views
		if(response != null && !response.trim().equals("[]")){
			try {
	    		JSONObject jsonObj = new JSONObject(response);
	    		if(jsonObj.has("father")){
	    			father = jsonObj.getString("father");
	    		}
	    		
	    		if(jsonObj.has("mother")){
	    			mother = jsonObj.getString("mother");
	    		}
	    		
	    		if(jsonObj.has("siblings")){
	    			bother = jsonObj.getString("siblings");
	    		}
	    		
	    		if(jsonObj.has("children")){
	    			children = jsonObj.getString("children");
	    		}
	    		
	    		if(jsonObj.has("remark")){
	    			remark = jsonObj.getString("remark");
	    		}
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    		HealthDayLog.e(TAG, "=handleSyncResponse=error==" + e.toString());
	    	}
		}
		HealthDayLog.i(TAG, "=handleSyncResponse=father==" + father);
		updateFView(father);
		updateMView(mother);
		updateBView(bother);
		updateCView(children);
		updateDescView(remark);
	}
	
	/**
	 * Box i is checked when the text contains the digit i anywhere. This matches getFInfo's output
	 * because every index is a single digit from 0 to 7; for example, "1,4" checks boxes 1 and 4
	 * and unchecks the other six. Null unchecks all of them.
	 */
	public void updateFView(String father){
		if(father == null){
			for(int i = 0;i < chkF.length;i++){				
				chkF[i].setChecked(false);
			}
			return;
		}
		for(int i = 0;i < chkF.length;i++){
			if(father.contains(String.valueOf(i))){
				chkF[i].setChecked(true);
			}else{
				chkF[i].setChecked(false);
			}
		}
	}
	
	/**
	 * Same rule as updateFView, applied to the mother row.
	 */
	public void updateMView(String mother){
		if(mother == null){
			for(int i = 0;i < chkM.length;i++){				
				chkM[i].setChecked(false);
			}
			return;
		}
		for(int i = 0;i < chkM.length;i++){
			if(mother.contains(String.valueOf(i))){
				chkM[i].setChecked(true);
			}else{
				chkM[i].setChecked(false);
			}
		}
	}
	
	/**
	 * Same rule as updateFView, applied to the siblings row.
	 */
	public void updateBView(String siblings){
		if(siblings == null){
			for(int i = 0;i < chkB.length;i++){				
				chkB[i].setChecked(false);
			}
			return;
		}
		for(int i = 0;i < chkB.length;i++){
			if(siblings.contains(String.valueOf(i))){
				chkB[i].setChecked(true);
			}else{
				chkB[i].setChecked(false);
			}
		}
	}
	
	/**
	 * Same rule as updateFView, applied to the children row.
	 */
	public void updateCView(String children){
		if(children == null){
			for(int i = 0;i < chkC.length;i++){				
				chkC[i].setChecked(false);
			}
			return;
		}
		for(int i = 0;i < chkC.length;i++){
			if(children.contains(String.valueOf(i))){
				chkC[i].setChecked(true);
			}else{
				chkC[i].setChecked(false);
			}
		}
	}
	
	/**
	 * Null and empty both clear the field, so a missing remark never leaves the previous member's
	 * text in place.
	 */
	public void updateDescView(String remark){
		if(remark == null || remark.length() <= 0){
			fhDescEdit.setText("");
		}else{
		    fhDescEdit.setText(remark);
		}
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");      
    }
	
	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}

}
