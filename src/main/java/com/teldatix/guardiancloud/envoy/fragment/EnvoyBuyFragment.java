/*
 * Shows one envoy's profile, taken from the Serializable "EnvoyModel" argument, and lists the
 * goods that envoy offers, each with a buy button that opens the payment screen. onCreateView
 * fills the profile views, binds EvGoodsAdapter to mEvGoodsList and then calls getEvGoods.
 * getEvGoods posts the envoy id as JSON; when the reply has status "1" and a positive count, it
 * parses each list entry into an EvGoods, appends it and refreshes the adapter. The request handle
 * is kept so onDestroy can cancel a pending post. A buy click writes useImei into the shared model
 * before passing the goods item and the model to OrderPayAvitivty.
 */
package com.teldatix.guardiancloud.envoy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.envoy.EnvoyOrder;
import com.teldatix.guardiancloud.envoy.EvGoods;
import com.teldatix.guardiancloud.fragment.BaseFragment;
import com.teldatix.guardiancloud.service.HealthDayService;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.teldatix.guardiancloud.wallet.OrderPayAvitivty;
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

public class EnvoyBuyFragment extends BaseFragment {
    private static final String TAG = "EnvoyBuyFragment";

    /**
     * Handle of the goods request in flight; onDestroy cancels it and then clears it.
     */
    RequestHandle mRequestHandle;
    EnvoyModel mEnvoyModel;

    String accountId;
    /**
     * useImei starts as the model's IMEI and falls back to the current user's IMEI when empty; it
     * is the value written back into the model when an item is bought.
     */
    String useImei = null, imeienddate = null;

    List<EnvoyOrder> envoyOrderList = new ArrayList<EnvoyOrder>();
    String serviceNumManStr;

    ImageView headImg, addImg, delImg;
    TextView envoy_name, envoy_sex, envoy_age, envoy_service_num,
            community_txt, monthTxt, degree_edu_txt,
            nation_txt, work_study_unit_txt, interests_txt,
            special_skill_txt, native_place_txt, gotoPayTxt,
            serviceStartTimeTxt, serviceEndTimeTxt, moneyTxt;
    Spinner memberSp;
    RatingBar service_star;

    private static float PRICE;

    private ListView lv_ev_goods;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Read from preferences under "userid", null when no value is stored.
        accountId = Util.getPrefKeyValue("userid", null);

        Bundle mBundle = getArguments();
        mEnvoyModel = new EnvoyModel();
        // Without arguments the host activity is finished and no view is returned; with arguments
        // the blank model above is replaced, so the bundle must hold a non-null "EnvoyModel",
        // because its getters are called straight away.
        if(mBundle != null){
            mEnvoyModel = (EnvoyModel) mBundle.getSerializable("EnvoyModel");
            useImei = mEnvoyModel.getImei();
            imeienddate = mEnvoyModel.getImeienddate();

            HealthDayLog.i(TAG, "===mEnvoyModel=="+mEnvoyModel);
        }else{
            getActivity().finish();
            return null;
        }

        // 若无效使用设备号，则获取当前默认使用设备号
        if(TextUtils.isEmpty(useImei)){
            useImei = HealthDayService.getInstance().getCurrentUser().getImei();
        }

        serviceNumManStr = getActivity().getString(R.string.service_num_man);

        View v = inflater.inflate(R.layout.fragment_envoy_buy, null);

        headImg = (ImageView) v.findViewById(R.id.img);
        String photoUrl = mEnvoyModel.getPhoto();
        // Only a null URL shows the default picture; any other string, empty included, goes to the
        // image loader.
        if(photoUrl != null){
            ImageUtil.getInstance().loadImage(getActivity(), photoUrl, headImg);
        }else{
            headImg.setImageResource(R.drawable.default_man_img);
        }

        envoy_name = (TextView) v.findViewById(R.id.envoy_name);
        envoy_name.setText(mEnvoyModel.getFullname());

        envoy_sex = (TextView) v.findViewById(R.id.envoy_sex);
        String[] sexArray = getResources().getStringArray(R.array.wearer_sex_array);
        // getSex is used as an index into wearer_sex_array, so it must lie within that array's
        // bounds.
        envoy_sex.setText(sexArray[mEnvoyModel.getSex()]);

        envoy_age = (TextView) v.findViewById(R.id.envoy_age);
        String ageStr = getString(R.string.age_info_txt);
        // age_info_txt is a format string whose placeholder is filled with the envoy's age.
        envoy_age.setText(String.format(ageStr, mEnvoyModel.getAge()));

        service_star = (RatingBar)v.findViewById(R.id.service_star);
        // The score is divided by 20 to fit the rating bar, e.g. a score of 80 shows 4 stars.
        service_star.setRating(mEnvoyModel.getScore()/20);

        envoy_service_num = (TextView) v.findViewById(R.id.envoy_service_num);
        envoy_service_num.setText(String.format(serviceNumManStr, mEnvoyModel.getNum()));

        community_txt = (TextView) v.findViewById(R.id.community_txt);
        community_txt.setText(mEnvoyModel.getFulladdress());

        lv_ev_goods = (ListView) v.findViewById(R.id.lv_ev_goods);
        // The adapter is also kept in evGoodsAdapter, because the response callback notifies it
        // after filling the list.
        lv_ev_goods.setAdapter(evGoodsAdapter = new EvGoodsAdapter());

        // mHandler must be created before getEvGoods runs, since that method sends a message on it
        // before posting.
        mHandler = new MyHandler(getActivity());

        // 商品
        getEvGoods();

        return v;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HealthDayLog.i(TAG, "onCreate ======>");
    }

    @Override
    public void onDestroy() {
        HealthDayLog.d(TAG,"-->onDestroy");
        // cancel(true) allows a running request to be interrupted; nulling the handle keeps a
        // later call from cancelling it again.
        if(mRequestHandle != null){
            mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
        super.onDestroy();;
    }

    private void getEvGoods(){

        // Old items are dropped first so a repeated call does not duplicate them; the adapter is
        // not notified until a successful response arrives.
        mEvGoodsList.clear();

        HealthDayLog.i(TAG, "getEvGoods(), "+mEnvoyModel.account);
        JSONObject jsonObject = null;
        try{
            // The base envelope is built and a body holding only the envoy id is attached under
            // "body"; any JSON error returns before anything is sent.
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject body = new JSONObject();
            body.put("id", mEnvoyModel.id);
            jsonObject.put("body", body);
        }catch(JSONException e){
            HealthDayLog.e(TAG, "==make json data error=="+"==>"+e.toString());
            return;
        }

        String jsonData = jsonObject.toString();
        HealthDayLog.i(TAG, "==getEvGoods=jsonData=>"+jsonData);

        StringEntity entity = null;
        try{
            // The body is sent as UTF-8; if that encoding cannot be created, the method returns
            // without sending.
            entity = new StringEntity(jsonData, "UTF-8");
        }catch(UnsupportedEncodingException e){
            HealthDayLog.e(TAG, "==make StringEntity error=="+"==>"+e.toString());
            return;
        }

        HealthDayLog.i(TAG, "==priceRequest==post======>");

        // Message 1 is sent before the post and message 2 in each callback, so every start is
        // paired with one finish.
        mHandler.sendEmptyMessage(1);
        mRequestHandle = HttpUtil.post(getActivity(), "https://mall-server.example/mall/apk/m1/evgoods.php", entity, "application/json", new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                mHandler.sendEmptyMessage(2);
                // An empty body is ignored: no items are added and no toast is shown.
                if(responseBody.length>0){
                    String result = new String(responseBody);
                    HealthDayLog.i(TAG, "==onSuccess===="+result);
                    try{
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        // Success is the string "1". When the count c is zero or less, the list
                        // stays empty and the adapter is not refreshed.
                        if("1".equals(status)){
                            JSONObject body = object.getJSONObject("body");
                            int c = body.getInt("c");
                            if(c > 0){
                                JSONArray list = body.getJSONArray("list");
                                for(int i=0; i<list.length(); i++){
                                    // Each field is read with getString, so a missing key throws;
                                    // that ends the loop, skips the refresh below and shows the
                                    // exception text as a toast.
                                    JSONObject json = list.getJSONObject(i);
                                    EvGoods ev = new EvGoods();
                                    ev.goods_sn = json.getString("goods_sn");
                                    ev.goods_name = json.getString("goods_name");
                                    ev.goods_desc_type = json.getString("goods_desc_type");
                                    ev.goods_desc = json.getString("goods_desc");
                                    ev.goods_pic = json.getString("goods_pic");
                                    ev.market_price = json.getString("market_price");
                                    ev.goods_price = json.getString("goods_price");
                                    ev.provider_name = json.getString("provider_name");
                                    ev.provider_type = json.getString("provider_type");
                                    ev.goods_company = json.getString("goods_company");// 计量单位
                                    ev.goods_company_n = json.getString("goods_company_n");
                                    ev.goods_company_per = json.getString("goods_company_per");
                                    ev.cat_id = json.getString("cat_id");// 分类

                                    mEvGoodsList.add(ev);
                                }
                                evGoodsAdapter.notifyDataSetChanged();
                                // Runs after the notify so the list view's height is worked out
                                // from the rows just added.
                                Util.setListViewHeightBasedOnChildren(lv_ev_goods);
                            }
                        }
                    }catch(Exception e1){
                        showToast(e1.toString());
                        HealthDayLog.e(TAG, "========e1==="+e1.toString());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                HealthDayLog.i(TAG, "==onFailure===="+error.toString());
                // A failed request also sends the finishing message, then shows the network error
                // text.
                mHandler.sendEmptyMessage(2);

                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    /**
     * Written only by getEvGoods and read by the adapter; as a field initializer it exists from
     * construction, before onCreateView binds the adapter.
     */
    private ArrayList<EvGoods> mEvGoodsList = new ArrayList<EvGoods>();

    EvGoodsAdapter evGoodsAdapter;

    private class EvGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mEvGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mEvGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable when the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated only when no view is recycled; its child views are cached in a
            // ViewHolder stored as the tag, and reused rows take them back from the tag.
            if(convertView == null){
                convertView = View.inflate(EnvoyBuyFragment.this.getActivity(), R.layout.item_ev_goods, null);
                holder = new ViewHolder();
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
                holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
                holder.tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            final EvGoods evGoods = mEvGoodsList.get(position);
            ImageUtil.getInstance().loadImage(EnvoyBuyFragment.this.getActivity(), evGoods.goods_pic, holder.iv_pic);
            holder.tv_goods_name.setText(evGoods.goods_name);
            // Price, the "元/" unit and goods_company are joined, e.g. price "30" and unit "hour"
            // give "30元/hour".
            holder.tv_goods_price.setText(evGoods.goods_price + "元/" + evGoods.goods_company);

            // A fresh listener is set on every bind and captures this row's final evGoods, so a
            // recycled view buys the item it now shows.
            holder.tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OrderPayAvitivty.class);
                    intent.putExtra("EV_GOODS", evGoods);
                    // The IMEI resolved in onCreateView is written into the shared model before
                    // the model is put into the intent.
                    mEnvoyModel.setImei(useImei);
                    intent.putExtra("EV_MODEL", mEnvoyModel);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView iv_pic;
            TextView tv_goods_name;
            TextView tv_goods_price;
            TextView tv_buy;
        }
    }
}
