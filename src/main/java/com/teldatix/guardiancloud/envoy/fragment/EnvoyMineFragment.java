/*
 * Shows a pull-to-refresh list of envoys loaded from the app server, and lets the user open one to
 * buy or phone its envoy. Every resume empties the list and calls autoRefresh, which sets off the
 * pull-to-refresh listener; that listener posts a JSON request in envoyModelSyncRequest. A good
 * reply is parsed in successSyncEnvoyList into envoyModelList, which is the same list object
 * TaskAdapter reads, and the adapter is then notified. The request handle is kept, so destroying
 * the fragment or tapping a row cancels a load that is still pending.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.envoy.BuyEnvoyActivity;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.envoy.MyEnvoyActivity;
import com.teldatix.guardiancloud.fragment.BaseFragment;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.util.PermissionUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class EnvoyMineFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "EnvoyMineFragment";
    PullToRefreshListView mPullToRefreshListView;
    TaskAdapter mTaskAdapter;
    /**
     * Only assigned in onCreateView, and shared by reference with TaskAdapter, so it is cleared
     * and filled in place rather than replaced.
     */
    List<EnvoyModel> envoyModelList;
    private LayoutInflater mFactory;
    /**
     * Set by each envoyModelSyncRequest call to its newest request; onDestroy and onItemClick
     * cancel it through this handle.
     */
    RequestHandle mRequestHandle;

    @Override
    public View onCreateView(LayoutInflater inflaterx, ViewGroup container, Bundle savedInstanceState) {
        HealthDayLog.i(TAG, "=onCreateView()====");
        View view = inflaterx.inflate(R.layout.fragment_envoy_select, null);
        mFactory = LayoutInflater.from(getActivity());
        envoyModelList = new ArrayList<EnvoyModel>();
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listview);
        mPullToRefreshListView.setVerticalScrollBarEnabled(true);
        mPullToRefreshListView.setOnItemClickListener(this);
        mTaskAdapter = new TaskAdapter(envoyModelList);
        mPullToRefreshListView.setAdapter(mTaskAdapter);
        // Only the top pull is enabled, so the labels below are set on the start (header) loading
        // layout alone, through getLoadingLayoutProxy(true, false).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新数据");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        mPullToRefreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新数据");
        // A manual pull, or setRefreshing(true) from autoRefresh, reaches this listener and starts
        // a new server request; the spinner is stopped later in the response handler.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                envoyModelSyncRequest();
            }
        });
        // The handler comes from BaseFragment and is created here on the UI thread; autoRefresh
        // posts through it, and BaseFragment.onDestroy clears its queue.
        mHandler = new MyHandler(getActivity());
        return view;
    }

    /**
     * Shows the refreshing header 100 ms later. Because a refresh listener is set,
     * setRefreshing(true) leads the library to call onRefresh, and that is how onResume starts a
     * load. It needs mHandler, so it must run after onCreateView.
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
     * Hides the refreshing header; both response callbacks call it, so the spinner stops on
     * success and on failure.
     */
    public void onRefreshComplete() {
        mPullToRefreshListView.onRefreshComplete();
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
        // Cancels a load still in flight; the handle is null only while no request has been made.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
    }


    @Override
    public void onResume() {
        HealthDayLog.d(TAG, "-->onResume");
        super.onResume();
        // The list is emptied on every resume, and the adapter is notified at once. So the rows
        // stay empty until the server answers.
        envoyModelList.clear();
        mTaskAdapter.notifyDataSetChanged();
        autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HealthDayLog.i(TAG, "=onItemClick====");
        // A running load is cancelled before leaving, because its reply would clear and refill
        // envoyModelList while BuyEnvoyActivity is open.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
        // The id comes from TaskAdapter.getItemId, which returns the row's index in
        // envoyModelList, so any header rows the list view adds do not shift the index.
        EnvoyModel envoyModel = envoyModelList.get((int) id);
        // The imei is cleared on the list's own object before it goes into the bundle, so the
        // model held in envoyModelList loses it as well.
        envoyModel.setImei(null);
        Intent in1 = new Intent();
        in1.setClass(getActivity(), BuyEnvoyActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("EnvoyModel", envoyModel);//把对象存储到bundle里
        in1.putExtras(b);
        startActivity(in1);
    }

    public void updateData() {
        mTaskAdapter.notifyDataSetChanged();
    }


    /**
     * Builds the request from HealthDayApplication.getBaseJson with an empty body, posts it as
     * application/json to Util.URI_APP_SERVER, and keeps the handle. If building the JSON or the
     * entity fails, it logs and returns before posting, and nothing calls onRefreshComplete in
     * that case.
     */
    public synchronized void envoyModelSyncRequest() {
        HealthDayLog.i(TAG, "envoyModelSyncRequest()");
        // Redraws the rows from the list as it stands before the request goes out; after onResume
        // that list is empty.
        mTaskAdapter.notifyDataSetChanged();
        String jsonData = "";
        try {
            JSONObject jsonObject = HealthDayApplication.getBaseJson(79);
            jsonObject.put("body", "");
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==envoyModelSyncRequest=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>" + e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            // StringEntity(String) encodes with the Apache default charset, ISO-8859-1.
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>" + e.toString());
            return;
        }
        // 执行HTTP Post 请求
        mRequestHandle = HttpUtil.post(getActivity(), Util.URI_APP_SERVER, entity, "application/json", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The spinner is stopped before parsing, so it also ends when the reply is empty
                // or malformed.
                onRefreshComplete();
                String json = "";
                // An empty body changes nothing, and the list keeps what it had.
                if (responseBody.length > 0) {
                    json = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess===" + "=" + json);
                    JSONObject root;
                    try {
                        root = new JSONObject(json);
                        int status_res = root.getInt("status");
                        // Only status 0 with a body.list that is present and non-null replaces the
                        // rows. Any other status, or a missing list, leaves envoyModelList
                        // unchanged and shows no message.
                        if(status_res == 0) {
                            JSONObject body = root.getJSONObject("body");
                            if (body.has("list") && !body.isNull("list")) {
                                JSONArray array = body.getJSONArray("list");
                                successSyncEnvoyList(array);
                            }
                        }
                    } catch (JSONException e1) {
                        // A malformed reply, or one missing status or body, is only logged.
                        HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure===" + "=" + error.toString());
                onRefreshComplete();
            }


        });
    }

    /**
     * Replaces this fragment's rows with the models that fastjson parses from array, and also adds
     * each one to MyEnvoyActivity.envoyModelList. A null array changes nothing. A parse failure is
     * logged and leaves the rows empty, because the list and the map were both cleared first and
     * parseObject returns the whole list in one step.
     */
    public void successSyncEnvoyList(JSONArray array) {
        if (array != null) {
            envoyModelList.clear();
            MyEnvoyActivity.envoyModelMap.clear();
            try {
                List<EnvoyModel> listEnvoyModel = JSON.parseObject(array.toString(), new TypeReference<List<EnvoyModel>>() {
                });
                for (int i = 0; i < listEnvoyModel.size(); i++) {
                    EnvoyModel envoyModel = listEnvoyModel.get(i);
                    if (MyEnvoyActivity.envoyModelMap.get(envoyModel.getEnvoyid()) == null) {
                        MyEnvoyActivity.envoyModelList.add(envoyModel);
                        envoyModelList.add(envoyModel);
                    }
                }
            } catch (Exception e) {
                HealthDayLog.e(TAG, "===successSyncTrainList error===" + e.toString());
            }
            // Runs even after a failure, so a cleared list is drawn as empty.
            mTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Draws one row for each EnvoyModel in the list it is given. That list is the fragment's own
     * envoyModelList, so the fragment's changes show up after notifyDataSetChanged.
     */
    class TaskAdapter extends BaseAdapter {
        List<EnvoyModel> envoyModelList;
        String serviceCenterPlaceStr;
        String serviceNumManStr;
        MyOnClickListener mMyOnClickListener;
        String[] sexArray;

        /**
         * Reads strings and resources through the fragment and its activity, so it must be built
         * while the fragment is attached, as it is in onCreateView.
         */
        public TaskAdapter(List<EnvoyModel> envoyModelList) {
            this.envoyModelList = envoyModelList;
            serviceCenterPlaceStr = EnvoyMineFragment.this.getString(R.string.service_center_place);
            serviceNumManStr = getActivity().getString(R.string.service_num_man);
            mMyOnClickListener = new MyOnClickListener();
            sexArray = EnvoyMineFragment.this.getResources().getStringArray(R.array.wearer_sex_array);
        }

        public int getCount() {
            return envoyModelList.size();
        }


        @Override
        public Object getItem(int position) {
            return envoyModelList.get(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused without a holder; every field and the call icon's tag are
            // set again below, and the photo or the default image is applied again as well.
            View view = convertView;
            if (view == null) {
                view = mFactory.inflate(R.layout.envoy_select_item, parent, false);
            }
            EnvoyModel entity = envoyModelList.get(position);
            TextView nameText = (TextView) view.findViewById(R.id.name_text);
            TextView ageText = (TextView) view.findViewById(R.id.age_text);
            TextView sexText = (TextView) view.findViewById(R.id.sex_text);
            RatingBar star = (RatingBar) view.findViewById(R.id.service_star);
            TextView envoy_service_num = (TextView) view.findViewById(R.id.envoy_service_num);
            TextView serviceAddress = (TextView) view.findViewById(R.id.service_address);
            ImageView iconImage = (ImageView) view.findViewById(R.id.img);
            ImageView callEnvoyImage = (ImageView) view.findViewById(R.id.call_envoy_img);

            // The tag carries this row's model to the shared click listener; it is set again on
            // each bind because views are recycled.
            callEnvoyImage.setTag(entity);
            callEnvoyImage.setOnClickListener(mMyOnClickListener);
            nameText.setText(entity.getFullname());
            String uri = entity.getPhoto();
            if(uri != null){
                ImageUtil.getInstance().loadImage(getActivity(), uri, iconImage);
            }else {
                iconImage.setImageResource(R.drawable.default_man_img);
            }
            ageText.setText("" + entity.getAge());
            // A sex value of 1 picks entry 1 of wearer_sex_array; any other value picks entry 0.
            sexText.setText(entity.getSex() ==1 ? sexArray[1] : sexArray[0]);
            // The score is divided by 20 for the rating bar, so a score of 90 gives a rating of
            // 4.5 and 100 gives 5.0.
            star.setRating(entity.getScore() / 20.0f);
            // serviceNumManStr is a format string from resources, and num fills its placeholder.
            envoy_service_num.setText(String.format(serviceNumManStr , entity.getNum()));
            serviceAddress.setText(serviceCenterPlaceStr + ": " + entity.getFulladdress());
            return view;
        }

        /**
         * One instance serves every row's call icon and finds its model in the clicked view's tag.
         * It asks for CALL_PHONE through PermissionUtil with code 101, then checks the grant at
         * once, without waiting for the user's answer; the click only goes on if the permission is
         * already held.
         */
        class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                String[] perms = {"android.permission.CALL_PHONE"};
                PermissionUtil.requestPermissions(EnvoyMineFragment.this.getContext(), perms, 101);
                if(!EasyPermissions.hasPermissions(EnvoyMineFragment.this.getContext(), perms)){
                    return;
                }
                EnvoyModel envoyModel = (EnvoyModel) v.getTag();
                if (envoyModel != null ) {
                    // ACTION_CALL places the call directly, which is why CALL_PHONE is checked
                    // first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + envoyModel.getPhone()));
                    startActivity(intent);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, which onItemClick then uses as an index into
            // envoyModelList.
            return position;
        }

    }


}
