/*
 * Shows and edits one family member's medical history in four sections (allergy, exposure,
 * operation and disease), each made of checkboxes plus a free-text field. A pull-to-refresh
 * triggers doGetHistory, which posts the member's did with getBaseJson(53). On status 0 the
 * response body goes to handleSyncResponse, which splits each section string and sets the widgets
 * through the update*View methods. The save button posts getBaseJson(52) with the four strings
 * built by the get*Info methods. The selected member is read from the static
 * HealthMonitorActivity.mMemberBean, and the widgets exist only after onCreateView has run.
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

public class PersonalHistoryFragment extends BaseFragment {
	private static final String TAG = "PersonalHistoryFragment";
    /**
     * Built when the fragment is constructed; used only by autoRefresh to post the delayed
     * refresh.
     */
    public final MyHandler mHandler = new MyHandler(getActivity());

	PullToRefreshScrollView mPTRSV;
	/**
	 * Each box's array index is the code sent to and read from the server, so the order ck1..ck4
	 * must match the server's meaning of codes 0..3.
	 */
	CheckBox[] allergyCK = new CheckBox[4];
	EditText allergyEdit;
	CheckBox[] exposureCK = new CheckBox[4];
	EditText exposureEdit;
	CheckBox operationCK1;// 是做过手术
	EditText operationEdit;
	/**
	 * Eight boxes give codes 0..7, still one digit each, which the contains() test in updateDView
	 * relies on.
	 */
	CheckBox[] diseaseCK = new CheckBox[8];
	EditText diseaseEdit;
	Button saveBtn;

	public void updateSelectedMem() {
		updateView();
	}

	/**
	 * Needs saveBtn from onCreateView. Saving is offered only when a member is selected and that
	 * member is an admin; a refresh is started whenever a member is selected.
	 */
	public void updateView() {
		if (HealthMonitorActivity.mMemberBean != null) {
			if (HealthMonitorActivity.mMemberBean.isAdmin()) {
				saveBtn.setVisibility(View.VISIBLE);
			} else {
				saveBtn.setVisibility(View.GONE);
			}
			autoRefresh();
		} else {
			saveBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Puts the pull-to-refresh view into its refreshing state after 300 ms, rather than at once.
	 * Every path of the refresh listener and doGetHistory later calls onRefreshComplete to end
	 * that state.
	 */
	public void autoRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPTRSV.setRefreshing(true);
			}
		}, 300);
	}

	public void onRefreshComplete() {
		mPTRSV.onRefreshComplete();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_personal_history, null);

		mPTRSV = ((PullToRefreshScrollView) view
				.findViewById(R.id.personal_history_ptrsv));
		mPTRSV.setVerticalScrollBarEnabled(true);
		// With no member selected there is nothing to load, so the refresh is ended at once
		// instead of leaving the spinner running.
		mPTRSV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (HealthMonitorActivity.mMemberBean != null) {
					doGetHistory();
				} else {
					onRefreshComplete();
				}
			}
		});
		allergyCK[0] = (CheckBox) view.findViewById(R.id.allergy_ck1);
		allergyCK[1] = (CheckBox) view.findViewById(R.id.allergy_ck2);
		allergyCK[2] = (CheckBox) view.findViewById(R.id.allergy_ck3);
		allergyCK[3] = (CheckBox) view.findViewById(R.id.allergy_ck4);
		allergyEdit = (EditText) view.findViewById(R.id.allergy_edit);
		exposureCK[0] = (CheckBox) view.findViewById(R.id.exposure_ck1);
		exposureCK[1] = (CheckBox) view.findViewById(R.id.exposure_ck2);
		exposureCK[2] = (CheckBox) view.findViewById(R.id.exposure_ck3);
		exposureCK[3] = (CheckBox) view.findViewById(R.id.exposure_ck4);
		exposureEdit = (EditText) view.findViewById(R.id.exposure_edit);

		operationCK1 = (CheckBox) view.findViewById(R.id.operation_ck1);
		operationEdit = (EditText) view.findViewById(R.id.operation_edit);

		diseaseCK[0] = (CheckBox) view.findViewById(R.id.disease_ck1);
		diseaseCK[1] = (CheckBox) view.findViewById(R.id.disease_ck2);
		diseaseCK[2] = (CheckBox) view.findViewById(R.id.disease_ck3);
		diseaseCK[3] = (CheckBox) view.findViewById(R.id.disease_ck4);
		diseaseCK[4] = (CheckBox) view.findViewById(R.id.disease_ck5);
		diseaseCK[5] = (CheckBox) view.findViewById(R.id.disease_ck6);
		diseaseCK[6] = (CheckBox) view.findViewById(R.id.disease_ck7);
		diseaseCK[7] = (CheckBox) view.findViewById(R.id.disease_ck8);
		diseaseEdit = (EditText) view.findViewById(R.id.disease_edit);

		saveBtn = (Button) view.findViewById(R.id.save_btn);
		// Nothing is sent when no member is selected; updateView also hides the button in that
		// case.
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HealthMonitorActivity.mMemberBean != null) {
					doModifyHistory();
				}

			}
		});
		// Runs last because it touches saveBtn and mPTRSV, which are assigned above.
		updateView();
		return view;
	}

	/**
	 * Encodes the section as the comma-separated indexes of checked boxes, then "||" and the typed
	 * text if any. For example, boxes 0 and 2 with text "dust" give "0,2||dust"; text only gives
	 * "||dust"; nothing gives "". The else branch only avoids a leading comma.
	 */
	private String getAllergyInfo() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < allergyCK.length; ++i) {
			if (allergyCK[i].isChecked()) {
				if (builder.length() > 0) {
					builder.append(",");
					builder.append(i);
				} else {
					builder.append(i);
				}
			}
		}
		String edit = allergyEdit.getEditableText().toString();
		if (edit != null && edit.length() > 0) {
			builder.append("||");
			builder.append(edit);
		}
		String result = "";
		if (builder.length() > 0) {
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Same format as getAllergyInfo for the four exposure boxes, e.g. only box 3 checked and no
	 * text gives "3".
	 */
	private String getExposureInfo() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < exposureCK.length; ++i) {
			if (exposureCK[i].isChecked()) {
				if (builder.length() > 0) {
					builder.append(",");
					builder.append(i);
				} else {
					builder.append(i);
				}
			}
		}
		String edit = exposureEdit.getEditableText().toString();
		if (edit != null && edit.length() > 0) {
			builder.append("||");
			builder.append(edit);
		}
		String result = "";
		if (builder.length() > 0) {
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Same format over eight boxes, so codes run 0..7; boxes 1 and 7 with text "x" give "1,7||x".
	 */
	private String getDiseaseInfo() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < diseaseCK.length; ++i) {
			if (diseaseCK[i].isChecked()) {
				if (builder.length() > 0) {
					builder.append(",");
					builder.append(i);
				} else {
					builder.append(i);
				}
			}
		}
		String edit = diseaseEdit.getEditableText().toString();
		if (edit != null && edit.length() > 0) {
			builder.append("||");
			builder.append(edit);
		}
		String result = "";
		if (builder.length() > 0) {
			result = builder.toString();
		}
		
		return result;
	}

	/**
	 * The single box is encoded as code "0", so checked with text "x" gives "0||x" and unchecked
	 * with no text gives "".
	 */
	private String getOperationInfo() {
		StringBuilder builder = new StringBuilder();
		if (operationCK1.isChecked()) {
			builder.append(0);
		}
		String edit = operationEdit.getEditableText().toString();
		if (edit != null && edit.length() > 0) {
			builder.append("||");
			builder.append(edit);
		}
		String result = "";
		if (builder.length() > 0) {
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Sends all four sections at once, encoded from the current widgets, for the selected member's
	 * did. The result is shown only as a toast. The form is not reloaded and the refresh state is
	 * not touched. On a JSON or encoding error it logs and returns without sending.
	 */
	private void doModifyHistory() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(52);
			JSONObject object = new JSONObject();
			object.put("did", HealthMonitorActivity.mMemberBean.getDid());
			object.put("allergy", getAllergyInfo());
			object.put("exposure", getExposureInfo());
			object.put("operation", getOperationInfo());
			object.put("disease", getDiseaseInfo());
			jsonObject.put("body", object);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doModifyHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		StringEntity entity;
		try {
			// Encoded as UTF-8 so that non-ASCII text in the edit fields survives the request.
			entity = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// Decoded with the platform default charset. A missing "status" key or a
					// non-JSON body falls into the catch and shows the parsing toast.
					String json = new String(responseBody);
					JSONObject jsonObject = new JSONObject(json);
					HealthDayLog.i(TAG, "doGetMembers=" + json);
					int status = jsonObject.getInt("status");
					// Status 0 is treated as success; any other value shows the failure toast.
					if (status == 0) {
						showToast(R.string.set_success);
					} else {
						showToast(R.string.set_fail);
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		};
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", responseHandler);

	}

	/**
	 * Requests the history of the selected member's did only. Each early return ends the refresh
	 * state first, so the spinner never stays on.
	 */
	private void doGetHistory() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication
					.getBaseJson(53);
			JSONObject object = new JSONObject();
			object.put("did", HealthMonitorActivity.mMemberBean.getDid());
			jsonObject.put("body", object);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG, "doGetHistory jsonData=" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			onRefreshComplete();
			return;
		}
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Called before parsing, so the spinner stops even when the body cannot be parsed.
				onRefreshComplete();
				try {
					String json = new String(responseBody);
					JSONObject jsonObject = new JSONObject(json);
					HealthDayLog.i(TAG, "doGetMembers=" + json);
					int status = jsonObject.getInt("status");
					// A non-zero status leaves the widgets as they were and shows no message.
					if (status == 0) {
						JSONObject bodyObject = jsonObject.getJSONObject("body");
						handleSyncResponse(bodyObject.toString());
					}
				} catch (Exception e) {
					HealthDayLog.e(TAG, e.toString());
					showToast(R.string.data_parsing_exception);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				HealthDayLog.e(TAG, error.toString());
				onRefreshComplete();
				showToast(R.string.network_connect_error_txt);
			}
		};
		HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity,
				"application/json", responseHandler);

	}

	/**
	 * Each section string starts as null, and a null string makes its update*View clear that
	 * section. A body that lacks "allergy" entirely clears all four sections. A missing key clears
	 * only its own section. If the body is not valid JSON, the strings stay null and all four
	 * sections are cleared.
	 */
	public void handleSyncResponse(String json) {
		String aStr = null;
		String eStr = null;
		String oStr = null;
		String dStr = null;
		if (json != null && json.contains("allergy")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				if (jsonObject.has("allergy")) {
					aStr = jsonObject.getString("allergy");
				}
				if (jsonObject.has("exposure")) {
					eStr = jsonObject.getString("exposure");
				}
				if (jsonObject.has("operation")) {
					oStr = jsonObject.getString("operation");
				}
				if (jsonObject.has("disease")) {
					dStr = jsonObject.getString("disease");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				HealthDayLog.e(TAG, "=handleSyncResponse=error=="+e.toString());
			}
		}
		
		updateAView(aStr);
		updateEView(eStr);
		updateOView(oStr);
		updateDView(dStr);
	}

	/**
	 * Reverses the getAllergyInfo format. "||" at position 0 means text only, so no box is
	 * checked. A later "||" splits codes from text. No "||" means codes only, and the text is
	 * cleared. For example, "0,2||dust" sets the text to "dust" and checks boxes 0 and 2.
	 */
	public void updateAView(String aSrc) {
		if (aSrc == null) {
			for (int i = 0; i < allergyCK.length; ++i) {
				allergyCK[i].setChecked(false);
			}
			allergyEdit.setText("");
			return;
		}
		int pos = aSrc.indexOf("||");
		if (pos == 0) {
			// The codes part is set to "" below, so the loop unchecks every box.
			aSrc =aSrc.substring(pos + 2);
			allergyEdit.setText(aSrc);
			aSrc = "";
		} else if (pos > 0) {
			allergyEdit.setText(aSrc.substring(pos + 2));
			aSrc =aSrc.substring(0, pos);
		} else {
			allergyEdit.setText("");
		}
		for (int i = 0; i < allergyCK.length; ++i) {
			// A plain substring test is enough because every index here is a single digit; the
			// commas never match.
			if (aSrc.contains(String.valueOf(i))) {
				allergyCK[i].setChecked(true);
			} else {
				allergyCK[i].setChecked(false);
			}
		}
	}

	/**
	 * Same decoding as updateAView for the four exposure boxes. For example, "||x" clears all
	 * boxes and sets the text to "x".
	 */
	public void updateEView(String eSrc) {
		if (eSrc == null) {
			for (int i = 0; i < exposureCK.length; ++i) {
				exposureCK[i].setChecked(false);
			}
			exposureEdit.setText("");
			return;
		}
		int pos = eSrc.indexOf("||");
		if (pos == 0) {
			eSrc =eSrc.substring(pos + 2);
			exposureEdit.setText(eSrc);
			eSrc = "";
		} else if (pos > 0) {
			exposureEdit.setText(eSrc.substring(pos + 2));
			eSrc =eSrc.substring(0, pos);
		} else {
			exposureEdit.setText("");
		}
		for (int i = 0; i < exposureCK.length; ++i) {
			if (eSrc.contains(String.valueOf(i))) {
				exposureCK[i].setChecked(true);
			} else {
				exposureCK[i].setChecked(false);
			}
		}
	}

	/**
	 * Same split on "||" as updateAView. The one box is checked when the code part contains "0",
	 * e.g. "0" or "0||x".
	 */
	public void updateOView(String oSrc) {
		if (oSrc == null) {
			operationCK1.setChecked(false);
			operationEdit.setText("");
			return;
		}
		int pos = oSrc.indexOf("||");
		if (pos == 0) {
			oSrc =oSrc.substring(pos + 2);
			operationEdit.setText(oSrc);
			oSrc = "";
		} else if (pos > 0) {
			operationEdit.setText(oSrc.substring(pos + 2));
			oSrc =oSrc.substring(0, pos);
		} else {
			operationEdit.setText("");
		}
		if (oSrc.contains("0")) {
			operationCK1.setChecked(true);
		} else {
			operationCK1.setChecked(false);
		}

	}

	/**
	 * Same decoding as updateAView over the eight disease boxes. For example, "1,7" checks boxes 1
	 * and 7 and clears the text.
	 */
	public void updateDView(String dSrc) {
		if (dSrc == null) {
			for (int i = 0; i < diseaseCK.length; ++i) {
				diseaseCK[i].setChecked(false);
			}
			diseaseEdit.setText("");
			return;
		}
		int pos = dSrc.indexOf("||");
		if (pos == 0) {
			dSrc =dSrc.substring(pos + 2);
			diseaseEdit.setText(dSrc);
			dSrc = "";
		} else if (pos > 0) {
			diseaseEdit.setText(dSrc.substring(pos + 2));
			dSrc =dSrc.substring(0, pos);
		} else {
			diseaseEdit.setText("");
		}
		for (int i = 0; i < diseaseCK.length; ++i) {
			if (dSrc.contains(String.valueOf(i))) {
				diseaseCK[i].setChecked(true);
			} else {
				diseaseCK[i].setChecked(false);
			}
		}

	}

	/**
	 * Only logs after the base setup; the views are built in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HealthDayLog.i(TAG,"onCreate ======>");
	}

	@Override
	public void onDestroy() {
		HealthDayLog.d(TAG, "-->onDestroy");
		super.onDestroy();
	}
}
