/*
 * Shows a list of envoy records handed in through the launching intent and, when one is tapped,
 * fetches that envoy's details from the app server before opening BuyEnvoyActivity. onCreate reads
 * the "EnvoyList" and "IMEI" extras and binds the list to an inner adapter that reuses row views
 * through a ViewHolder. A tap calls getEnvoyInfo, which posts a JSON request carrying the envoy's
 * uid. A reply with status 0 passes its body to successGetEnvoy, which parses it into an
 * EnvoyModel, adds the uid and IMEI, and starts the purchase screen.
 */
package com.teldatix.guardiancloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.teldatix.guardiancloud.envoy.BuyEnvoyActivity;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特约管家服务列表
 */
public class EnvoyListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "EnvoyListActivity";
	private List<EnvoyModel> envoyList;
	private String[] sexArray;
	private EnvoyAdapter adapter;
	private ListView lv_envoys;
	private String imei;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are required, and the return right after finish() keeps the rest of onCreate
		// from using a null list.
		if(!getIntent().hasExtra("EnvoyList") || !getIntent().hasExtra("IMEI")){
			finish();
			return ;
		}
		// The adapter and onItemClick both index into this list, so its order decides which envoy
		// a row shows and which one a tap requests.
		envoyList = (List<EnvoyModel>) getIntent().getSerializableExtra("EnvoyList");
		imei = getIntent().getStringExtra("IMEI");
		setContentView(R.layout.activity_envoylist);

		View v = initActionbar(R.layout.custom_actionbar_select_layout);
		TextView tvTitle = (TextView) v.findViewById(R.id.custom_actionbar_title);
		tvTitle.setText(R.string.special_envoy);
		ImageView ivBack = (ImageView) v.findViewById(R.id.custom_actionbar_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Spinner sp = (Spinner) v.findViewById(R.id.select_sp);
		sp.setVisibility(View.GONE);

		// 获取性别数组
		sexArray = getResources().getStringArray(R.array.wearer_sex_array);

		lv_envoys = (ListView) findViewById(R.id.lv_envoys);
		adapter = new EnvoyAdapter();
		lv_envoys.setAdapter(adapter);
		lv_envoys.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 请求服务
		EnvoyModel envoy = envoyList.get(position);
		// Only the id is sent, so the purchase screen gets the freshly fetched record rather than
		// the one shown in the list.
		getEnvoyInfo(envoy.getId());
	}

	private class ViewHolder {
		ImageView img;
		TextView tv_name;
		TextView tv_sex;
		TextView tv_age;
		TextView tv_service_num;
		TextView tv_service_center;
	}

	private class EnvoyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return envoyList.size();
		}

		@Override
		public Object getItem(int position) {
			return envoyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A null convertView means a new row, whose child views are looked up once and cached
			// in a ViewHolder tag; a recycled row reuses that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_envoylist, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
				holder.tv_service_num = (TextView) convertView.findViewById(R.id.tv_service_num);
				holder.tv_service_center = (TextView) convertView.findViewById(R.id.tv_service_center);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			EnvoyModel envoyModel = envoyList.get(position);
			// 加载单个（从网络获取）
			if(envoyModel.getPhoto()!=null){
				ImageUtil.getInstance().loadImage(EnvoyListActivity.this, envoyModel.getPhoto(), holder.img);
			}else{
				// The default image is set explicitly because a recycled row may still show the
				// previous envoy's photo.
				holder.img.setImageResource(R.drawable.default_man_img);
			}
			holder.tv_name.setText(envoyModel.fullname);
			// The sex value is used directly as an index into wearer_sex_array, so it must fall
			// within that array's bounds.
			holder.tv_sex.setText(sexArray[envoyModel.getSex()]);
			// An age of 0 is shown as an empty field rather than "0".
			holder.tv_age.setText(envoyModel.getAge()==0?"":(""+envoyModel.getAge()));
			holder.tv_service_num.setText(getString(R.string.service_num_man,"" + envoyModel.getNum()));
			holder.tv_service_center.setText(getString(R.string.service_center_place) + envoyModel.fulladdress);
			holder.tv_service_center.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * 获取特约管家信息
	 * @param envoyUid
	 */
	public synchronized void getEnvoyInfo(final int envoyUid){
		/** 服务器请求Body前半数据 */
		JSONObject body = null;
		JSONObject header = null;
		String jsonData = null;
		StringEntity entity = null;

		try {
			// The request is the base envelope from getBaseJson(75) with a "body" object that
			// holds only the uid. A JSON error is logged and nothing is sent.
			header = HealthDayApplication.getBaseJson(75);
			body = new JSONObject();
			body.put("uid", envoyUid);
			header.put("body", body);
			jsonData = header.toString();
			HealthDayLog.i(TAG,"==getEnvoyInfo=jsonData=>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}

		try {
			// An encoding failure also ends the call with only a log entry.
			entity = new StringEntity(jsonData);
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG, e.toString());
			return;
		}
		// The reply arrives asynchronously, so the synchronized modifier covers only building and
		// sending the request, not the handling of the response.
		HttpUtil.post(EnvoyListActivity.this, Util.URI_APP_SERVER, entity,
				"application/json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// An empty reply is ignored. Only status 0 moves on, and any other status
						// or malformed JSON is just logged, so the user sees nothing.
						if (responseBody.length > 0) {
							String response = new String(responseBody);
							HealthDayLog.i(TAG, "==onSuccess====" + response);
							JSONObject result = null;
							try {
								result = new JSONObject(response);
								if(result.getInt("status") == 0) {
									successGetEnvoy(envoyUid, result.getJSONObject("body"));
								}
							} catch (JSONException e1) {
								HealthDayLog
										.e(TAG, "========e1===" + e1.toString());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  byte[] responseBody, Throwable error) {
						// Network failures are only logged, and the user gets no message.
						HealthDayLog.i(TAG, "==onFailure====" + error.toString());
					}
				});

	}

	/**
	 * 获取管家信息成功
	 * @param envoyUid
	 * @param body
	 */
	public void successGetEnvoy(int envoyUid,JSONObject body){
		// A null body is ignored without feedback.
		if(body == null) return ;
		 try{
			 EnvoyModel model = JSON.parseObject(body.toString(),EnvoyModel.class);
			 // The uid of the tapped row replaces any id parsed from the body, so the purchase
			 // screen receives the id that was requested.
			 model.setId(envoyUid);
			 Intent intent = new Intent();
			 intent.setClass(EnvoyListActivity.this, BuyEnvoyActivity.class);
			 Bundle bundle = new Bundle();
			 // onCreate checks only that the IMEI extra exists, and its value can still be null,
			 // so the model keeps its own imei in that case.
			 if(imei!=null){
				 model.setImei(imei);
			 }
			 bundle.putSerializable("EnvoyModel",model);
			 intent.putExtras(bundle);
			 startActivity(intent);
		 } catch (Exception e) {
			 // Any parsing or launch failure shows a toast with the exception text instead of
			 // crashing.
			 showToast(getString(R.string.data_parsing_exception) + e.toString());
			 HealthDayLog.e(TAG, e.toString());
		 }
	}
}
