/*
 * Shows the user's fund log as a pull-to-refresh list fetched one page at a time, with endTime as
 * the paging cursor in milliseconds. Each request sends the cursor, and each good reply appends
 * its rows to data and moves the cursor to one second before the last row's time. Pulling down
 * empties the list and resets the cursor to now before fetching, while pulling up fetches from the
 * current cursor. DetailAdapter reads the same data list, so new rows appear after
 * notifyDataSetChanged in the reply handler.
 */
package com.teldatix.guardiancloud.wallet;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundDetailsActivity extends BaseActivity {
    private static final String TAG = "FundDetailsActivity";
    private PullToRefreshListView pull_listview;
    private DetailAdapter adapter;
    /**
     * Appended to by the reply handler and read by DetailAdapter; only a pull-down clears it.
     */
    private ArrayList<FundDetail> data = new ArrayList<>();
    private String accountId;
    /**
     * Cursor sent as "et": starts at the activity's creation time, is reset to now on pull-down
     * and is moved back after each page.
     */
    private long endTime = new Date().getTime();//分页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_details);
        ActionBar actionBar = getSupportActionBar();
        View customTitle = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView title = (TextView) customTitle.findViewById(R.id.custom_actionbar_title);
        title.setText(R.string.assets_details);//标题栏标题
        ImageView back = (ImageView) customTitle.findViewById(R.id.custom_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        actionBar.setCustomView(customTitle);
        actionBar.setCustomView(customTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);


        pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
        pull_listview.setVerticalScrollBarEnabled(true);
        pull_listview.setOnCreateContextMenuListener(this);
        adapter = new DetailAdapter();
        pull_listview.setAdapter(adapter);
        // BOTH enables pull-down and pull-up; getLoadingLayoutProxy(true, false) addresses the top
        // header and (false, true) the bottom footer, which is why each label is set twice.
        pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
        pull_listview.getLoadingLayoutProxy(true, false).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        pull_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        pull_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
        pull_listview.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_down_loading_pull_label));
        pull_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.pull_to_loading_loading_label));
        pull_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.pull_to_loading_release_label));
        pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the request empties the list at once, and
                // resetting the cursor to now makes the first page load again.
                data.clear();
                adapter.notifyDataSetChanged();
                endTime = new Date().getTime();
                getMoreFundDetails();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the cursor, so it fetches the page that follows the last row
                // shown.
                getMoreFundDetails();
            }
        });

        accountId = Util.getPrefKeyValue("userid", null);

        // First page on open, sent with endTime from creation.
        getMoreFundDetails();
    }

    //获取资金明细
    private void getMoreFundDetails() {
        HealthDayLog.i(TAG, "getFundDetails()");
        String param = null;
        try {
            JSONObject json = HealthDayApplication.getMallBaseJson(12345);

            JSONObject subJSon = new JSONObject();
            subJSon.put("et", String.valueOf(endTime));
            subJSon.put("c", "1");
            subJSon.put("t", "0");//all
            json.put("body", subJSon);

            param =  json.toString();
            HealthDayLog.i(TAG, "==getFundDetails==>" + param);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        StringEntity paramEntity;
        try {
            paramEntity = new StringEntity(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }

        HttpUtil.post(this, "https://mall-api.example/mall/apk/m1/useraccountloglist.php", paramEntity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The refresh indicator is stopped first so it also stops when the body cannot be
                // parsed.
                pull_listview.onRefreshComplete();
                HealthDayLog.i(TAG, "==onSuccess====" + new String(response));
                try {
                    JSONObject r = new JSONObject(new String(response));
                    JSONObject bodyObj = r.getJSONObject("body");
                    // The row count arrives as a string under body.c; a non-numeric value throws
                    // and ends in the parsing toast.
                    int count = Integer.valueOf(bodyObj.getString("c"));

                    // A count of zero or less appends nothing and leaves the cursor as it was, so
                    // another pull-up sends the same request.
                    if (count > 0) {//请求到数据
                        JSONArray jList = bodyObj.getJSONArray("list");
                        // The loop runs over the actual list length, not the reported count.
                        for (int i = 0; i < jList.length(); i++) {
                            JSONObject obj = jList.getJSONObject(i);
                            FundDetail mFundDetail = new FundDetail();
                            mFundDetail.log_id = obj.getString("log_id");
                            mFundDetail.user_money = obj.getString("user_money");//会员余额
                            mFundDetail.frozen_money = obj.getString("frozen_money");//冻结资金
                            mFundDetail.show_money = obj.getString("show_money");//显示资金
                            mFundDetail.rank_points = obj.getString("rank_points");//会员等级积分
                            mFundDetail.pay_points = obj.getString("pay_points");//会员消费积分
                            // A missing key or a non-numeric change_time throws here and ends the
                            // loop; rows added before it stay in data.
                            mFundDetail.change_time = Long.valueOf(obj.getString("change_time"));//时间
                            mFundDetail.change_desc = obj.getString("change_desc");//变更说明
                            mFundDetail.change_type = obj.getString("change_type");//变更类型

                            mFundDetail.is_pay = obj.getString("is_pay");
                            mFundDetail.status = obj.getString("status");
                            mFundDetail.pic = obj.getString("pic");

                            data.add(mFundDetail);
                        }
                        // The cursor moves to 1000 ms before the last row's time; e.g. a last
                        // change_time of 50000 makes the next et 49000, so the next page starts
                        // below that row.
                        endTime = data.get(data.size() - 1).change_time - 1000L;
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e1) {
                    HealthDayLog.e(TAG, "========e1===" + e1.toString());
                    showToast(R.string.data_parsing_exception);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                pull_listview.onRefreshComplete();
                HealthDayLog.i(TAG, "==onFailure====" + error.toString());
                showToast(R.string.network_connect_error_txt);
            }
        });
    }

    private class DetailAdapter extends BaseAdapter {
        /**
         * One formatter and one Date are reused by every getView call, since rows are built one at
         * a time on the UI thread.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date date = new Date();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row view is inflated only when no recycled one is given; the holder kept in its
            // tag saves the view lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_fund_detail, null);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FundDetail fundDetail = data.get(position);
            ImageUtil.getInstance().loadImage(FundDetailsActivity.this, fundDetail.pic, holder.iv_pic);
            holder.tv_desc.setText(fundDetail.change_desc);
            // Only withdrawal rows get a status label: "0" processing, "1" withdrawn, "-1" failed;
            // any other status leaves the text the reused view last had.
            if (FundDetail.TYPE_TO_CASH.equals(fundDetail.change_type)) {
                if ("0".equals(fundDetail.status)) {
                    holder.tv_status.setText("正在处理中");
                } else if ("1".equals(fundDetail.status)) {
                    holder.tv_status.setText("已提现");
                } else if ("-1".equals(fundDetail.status)) {
                    holder.tv_status.setText("提现不成功");
                }
            } else {
                // Other rows clear the label so a reused view shows no status from an earlier row.
                holder.tv_status.setText("");
            }
            // change_time is read as epoch milliseconds for the yyyy-MM-dd HH:mm label in the
            // device locale.
            date.setTime(fundDetail.change_time);
            holder.tv_time.setText(sdf.format(date));
            holder.tv_money.setText(fundDetail.show_money);
            // Only is_pay "1" is shown in black; any other value, null included, uses the income
            // colour.
            if ("1".equals(fundDetail.is_pay)) {//支出
                holder.tv_money.setTextColor(getResources().getColor(R.color.black));
            } else {
                holder.tv_money.setTextColor(getResources().getColor(R.color.income));
            }


            return convertView;
        }

        class ViewHolder {
            ImageView iv_pic;
            TextView tv_desc;
            TextView tv_status;
            TextView tv_time;
            TextView tv_money;
        }
    }
}
