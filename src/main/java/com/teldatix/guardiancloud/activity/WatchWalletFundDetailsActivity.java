/*
 * Lists a device's wallet records one page at a time. The "type" extra chooses the list: type 0,
 * the default, is the account log, and type 1 is the consumption log for the "time" extra. Pulling
 * down resets to page 1 and replaces the list, and pulling up asks for the next page and appends
 * it. PAGENUM is moved before each request and moved back when the page isn't delivered, so the
 * same page is asked for again. DetailAdapter shares the activity's list and shows each record's
 * description, formatted time and signed amount.
 */
package com.teldatix.guardiancloud.activity;

import android.content.Context;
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
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.WatchWalletFundDetailBean;
import com.teldatix.guardiancloud.http.BaseResponse;
import com.teldatix.guardiancloud.http.RequestCallback;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 老人钱包详情
 */
public class WatchWalletFundDetailsActivity extends BaseActivity {

    private PullToRefreshListView pull_listview;

    private DetailAdapter adapter;

    /**
     * The same instance is handed to DetailAdapter, so clearing or appending here is what the list
     * shows after notifyDataSetChanged.
     */
    private ArrayList<WatchWalletFundDetailBean> data = new ArrayList<>();

    /**
     * One-based page sent as pagenum; only the pull handlers and the rollback in the callbacks
     * change it.
     */
    private int PAGENUM = 1;

    private int PAGESIZE = 10;
    /**
     * Read from the "time" extra (0 if absent) and sent as both starttime and endtime for type 1.
     */
    private long query_consumption_time;

    private int type = 0;//0 资金流水 1 消费明细

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.watch_wallet_fund_detail);
        ActionBar actionBar = getSupportActionBar();
        View convertView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
        TextView title = (TextView) convertView.findViewById(R.id.custom_actionbar_title);
        // Default title; the intent check below replaces it for the consumption list.
        title.setText(R.string.assets_details);
        ImageView back = (ImageView) convertView.findViewById(R.id.custom_actionbar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setCustomView(convertView);
        actionBar.setCustomView(convertView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        if (getIntent() != null) {
            // Absent extras give type 0 and time 0, which selects the account log.
            type = getIntent().getIntExtra("type", 0);
            query_consumption_time = getIntent().getLongExtra("time", 0);
            if (type == 1) {
                title.setText(R.string.consumption_details);
            }
        }

        // initPullList sends the first request, so type and the query time must already be read
        // here.
        initPullList();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    private void initPullList() {
        pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
        pull_listview.setVerticalScrollBarEnabled(true);
        pull_listview.setOnCreateContextMenuListener(this);
        adapter = new DetailAdapter(this, data);
        pull_listview.setAdapter(adapter);
        // BOTH turns on pull-down refresh from the header and pull-up loading from the footer.
        pull_listview.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(true, false) addresses only the header labels; the (false, true)
        // calls below address only the footer.
        pull_listview.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载数据");
        pull_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        pull_listview.getLoadingLayoutProxy(true, false).setReleaseLabel("松开获取数据");

        pull_listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载数据");
        pull_listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pull_listview.getLoadingLayoutProxy(false, true).setReleaseLabel("松开获取数据");

        pull_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Going back to page 1 makes onSuccess clear the list before adding, so the reload
                // replaces the list instead of duplicating it.
                PAGENUM = 1;
                getWalletFundDatail();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request; if page 3 fails, the callback sets PAGENUM back to
                // 2 and the next pull-up asks for 3 again.
                PAGENUM++;
                getWalletFundDatail();
            }
        });
        getWalletFundDatail();
    }

    /**
     * Chooses the account log endpoint, or the consumption endpoint with the time bounds when type
     * is 1. The request sends did, uid, pagenum and pagesize, and both callbacks end the pull
     * animation.
     */
    public void getWalletFundDatail() {
        // The progress dialog is shown only for the first page; later pages rely on the footer's
        // loading label.
        if (PAGENUM == 1) {
            showProgressDialog();
        }
        RequestParams params = new RequestParams();
        params.put("did", mDid);
        params.put("uid", Util.getUID());
        params.put("pagenum", PAGENUM);
        params.put("pagesize", PAGESIZE);
        String api = "https://manage.wallet.example/moneyapi/v1/oldmoneyaccountlog.php";
        if (type == 1) {
            api = "https://manage.wallet.example/moneyapi/v1/oldmoneyconsumptionlog.php";
            params.put("starttime", query_consumption_time);
            params.put("endtime", query_consumption_time);
        }

        HttpUtil.php_post(api,
                params, new RequestCallback<BaseResponse<List<WatchWalletFundDetailBean>>>() {

                    @Override
                    public void onFailed(int statusCode) {
                        dismissDialog();
                        // Never lets the rollback go below page 1.
                        if (PAGENUM > 1) {
                            PAGENUM--;
                        }
                        // Ends the pull animation so that the list can be pulled again.
                        pull_listview.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(BaseResponse<List<WatchWalletFundDetailBean>> response) {
                        dismissDialog();
                        pull_listview.onRefreshComplete();
                        if (response != null) {
                            if (response.getCode() == 100) {
                                // Page 1 replaces the contents and later pages append, e.g. pages
                                // 1 and 2 of size 10 give 20 rows.
                                if (PAGENUM == 1) {
                                    data.clear();
                                }
                                // With code 100 but null data, page 1 leaves an empty list and a
                                // later page leaves the list as it was.
                                if (response.getData() != null) {
                                    data.addAll(response.getData());
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        // A page the server refuses (code other than 100) is asked for again on the next pull-up.
                        if (PAGENUM > 1) {
                            PAGENUM--;
                        }
                    }
                });
    }

    /**
     * Adapter over the activity's record list; it reads the same ArrayList, so it needs
     * notifyDataSetChanged after each change.
     */
    public class DetailAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<WatchWalletFundDetailBean> data;

        public DetailAdapter(Context mContext, ArrayList<WatchWalletFundDetailBean> data) {
            this.data = data;
            this.mContext = mContext;
        }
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
            // The position serves as the id, so ids are not tied to records across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder is stored as the row's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext, R.layout.item_watch_wallet_fund_detail, null);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WatchWalletFundDetailBean bean = data.get(position);
            holder.tv_desc.setText(bean.getChange_desc());
            holder.tv_time.setText(Util.formatDateTime(bean.getChange_time(),"yyyy-MM-dd HH:mm:ss"));


            // Types 0 and 41 get a "+" before getShowMoney(), and every other type gets "-".
            switch (bean.getChange_type()) {
                case 0:
                case 41:
                    holder.tv_money.setText("+" + bean.getShowMoney());
                    break;
                default:
                    holder.tv_money.setText("-" + bean.getShowMoney());
                    break;
            }
            // The colour depends only on type 0: type 41 shows "+" but gets the income colour,
            // like every "-" entry.
            if (bean.getChange_type() == 0) {
                holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.black));

            } else {
                holder.tv_money.setTextColor(mContext.getResources().getColor(R.color.income));
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_desc;
            TextView tv_time;
            TextView tv_money;
        }
    }
}
