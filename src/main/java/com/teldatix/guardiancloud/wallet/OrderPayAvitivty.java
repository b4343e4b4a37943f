/*
 * Runs the buy-and-pay screen for one goods item bound to a device: it reads an EvGoods and an
 * EnvoyModel from the launching Intent, looks up the member tied to the device's IMEI, and lets
 * the user pick either a quantity with a start day or a start and end time, depending on whether
 * cat_id is "4". Tapping pay posts an order to the mall server, and the returned order_sn is then
 * paid from the wallet balance, through a WeChat H5 page or through an Alipay H5 page, as chosen
 * in the radio group. The WeChat and Alipay pages are separate activities; when this screen
 * resumes with an order number or a pay way set, it asks a status endpoint whether the order is
 * paid, retrying two seconds after each unpaid or failed answer until ten requests have been
 * counted. One progress dialog field spans the whole chain and is dismissed by whichever step ends
 * it, or by onPause.
 */
package com.teldatix.guardiancloud.wallet;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.bean.MemberBean;
import com.teldatix.guardiancloud.envoy.EnvoyModel;
import com.teldatix.guardiancloud.envoy.EvGoods;
import com.teldatix.guardiancloud.healthdb.HealthControl;
import com.teldatix.guardiancloud.pay.H5PayDemoActivity;
import com.teldatix.guardiancloud.pay.PayDemoActivity;
import com.teldatix.guardiancloud.pay.WxH5PayActivity;
import com.teldatix.guardiancloud.util.ImageUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so onClick routes the date fields, the two quantity buttons and
 * the pay button; every network step is a HttpUtil.post whose AsyncHttpResponseHandler callbacks
 * read and write the same fields.
 */
public class OrderPayAvitivty extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "OrderPayAvitivty";
    private MemberBean memberBean;

    /**
     * Snapshot of the moment onCreate ran; startCalendar is cloned from it and it is not changed
     * afterwards.
     */
    private Calendar calendar;
    /**
     * Date-only format used when cat_id is "4", where the picker offers days only; sdfd adds hours
     * and minutes for every other category.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private View rl_buy_num;
    private View ll_date_picker_derive;
    private TextView tv_num;
    private TextView tv_base_date;
    private TextView tv_total;
    private TextView tv_derive_date;
    private WebView mWebView;
    private RadioGroup rg_pay_way;
    /**
     * Unit price parsed once from goods_price; priceTotal is only recomputed in calculateTotal,
     * and num starts at 1 and is kept at 1 or more by onClick.
     */
    private float price;
    private float priceTotal;
    private int num = 1;

    private EnvoyModel mEnvoyModel;
    private EvGoods mEvGoods;

    /**
     * Millisecond start and end sent to the server; the two Calendars are reused by the pickers as
     * their initial value and lower bound. endTime and endCalendar are only set in the non-"4"
     * branch of onCreate; for "4" the end is computed at pay time in checkOrderDateClash.
     */
    private long startTime;
    private Calendar startCalendar;
    private long endTime;
    private Calendar endCalendar;

    private String accountId;
    /**
     * Set when setUpOrder's reply succeeds; the status poll sends it and onResume uses it to
     * decide whether to poll.
     */
    private String mOrder_sn;
    /**
     * Created anew on each pay tap and null until the first one, which is why getAsyncNotifyUrl
     * and onPause test it before dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled by getAsyncNotifyUrl from the first list item; it stays null if the request fails or
     * the list is empty, and it is only read by payByAliPay.
     */
    private String notifyUrl;
    /**
     * Counts status requests sent by getOrderPayStatus; ckeckTimes stops retrying once it reaches
     * 10. It is only ever incremented, so the budget is shared by every onResume of this activity
     * instance.
     */
    private int checkPayStatusTimes = 0;

    /**
     * Created with the activity, so the delayed retry runnables run on the main thread; onDestroy
     * clears them.
     */
    private Handler handler = new Handler();
    /**
     * Handle of the latest status request, kept only so onDestroy can cancel it.
     */
    private RequestHandle payStatusRequest;
    private int payWay  = -1;//0是微信支付,1是阿里支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be present; the check runs before anything reads mEvGoods or
        // mEnvoyModel, so a bad launch ends before the layout is built.
        if (!(getIntent().hasExtra("EV_GOODS") && getIntent().hasExtra("EV_MODEL"))) {
            finish();
            return;
        }
        mEvGoods = (EvGoods) getIntent().getSerializableExtra("EV_GOODS");
        mEnvoyModel = (EnvoyModel) getIntent().getSerializableExtra("EV_MODEL");
        View viewActionBar = initActionbar(R.layout.custom_actionbar_layout);
        TextView tv_actionbarTitle  = (TextView) viewActionBar.findViewById(R.id.custom_actionbar_title);
        tv_actionbarTitle.setText("购买");
        ImageView iv_actionbarBack  = (ImageView) viewActionBar.findViewById(R.id.custom_actionbar_back);
        iv_actionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(R.layout.activity_order_pay_avitivty);
        ImageView iv_pic = findViewById(R.id.iv_pic);
        TextView tv_goods_name = findViewById(R.id.tv_goods_name);
        TextView tv_goods_price = findViewById(R.id.tv_goods_price);
        TextView tv_goods_company = findViewById(R.id.tv_goods_company);
        TextView tv_member_name = findViewById(R.id.tv_member_name);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rl_buy_num =  findViewById(R.id.rl_buy_num);
        ll_date_picker_derive =  findViewById(R.id.ll_date_picker_derive);
        tv_base_date = (TextView) findViewById(R.id.tv_base_date);
        tv_derive_date = (TextView) findViewById(R.id.tv_derive_date);
        rg_pay_way = (RadioGroup) findViewById(R.id.rg_pay_way);
        tv_total = (TextView) findViewById(R.id.tv_total);


        tv_base_date.setOnClickListener(this);
        tv_derive_date.setOnClickListener(this);
        findViewById(R.id.iv_sub).setOnClickListener(this);
        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.tv_pay).setOnClickListener(this);

        mWebView = (WebView) findViewById(R.id.webview_service_fqa);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // goods_desc is loaded as a URL; setting a WebViewClient keeps links that the page follows
        // inside this WebView, and the onReceivedError override only calls through to super.
        mWebView.loadUrl(mEvGoods.goods_desc);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        accountId = Util.getPrefKeyValue("userid", null);
        // Only the first member row for the IMEI is used; with no row the screen finishes, after
        // the layout and web page have already been set up.
        Cursor cursor = HealthControl.getInstance().getMembersByDevId(mEnvoyModel.getImei());
        if (cursor.moveToFirst()) {
            memberBean = new MemberBean(cursor);
            tv_member_name.setText(memberBean.getName());
        }  else {
            finish();
            return;
        }

        // Float.valueOf throws NumberFormatException if goods_price is not a number, while the
        // price label below shows the raw string.
        price = Float.valueOf(mEvGoods.goods_price);
        ImageUtil.getInstance().loadImage(this,mEvGoods.goods_pic, iv_pic);
        tv_goods_name.setText(mEvGoods.goods_name);
        tv_goods_price.setText("￥ "+ mEvGoods.goods_price);
        tv_goods_company.setText("× 1"+ mEvGoods.goods_company);

        calendar = Calendar.getInstance();
        startCalendar = (Calendar) calendar.clone();
        // For cat_id "4" the start is the next midnight: opened at 15:20, the hour, minute and
        // second are cleared and one day is added, giving 00:00:00 of the following day, and only
        // the quantity row is shown.
        if ("4".equals(mEvGoods.cat_id)) {
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.add(Calendar.DAY_OF_MONTH, 1);
            startTime = startCalendar.getTimeInMillis();
            rl_buy_num.setVisibility(View.VISIBLE);
            tv_num.setText(String.valueOf(num));
            tv_base_date.setText(sdf.format(startCalendar.getTime()));
        } else {
            ll_date_picker_derive.setVisibility(View.VISIBLE);
            // Other categories default to one hour from now with a six-hour span: opened at 15:20,
            // the start is 16:20 and the end 22:20, and the end-date row is shown instead of the
            // quantity row.
            startCalendar.add(Calendar.HOUR_OF_DAY, 1);
            tv_base_date.setText(sdfd.format(startCalendar.getTime()));
            startTime = startCalendar.getTimeInMillis();

            endCalendar = (Calendar) startCalendar.clone();
            endCalendar.add(Calendar.HOUR_OF_DAY, 6);
            tv_derive_date.setText(sdfd.format(endCalendar.getTime()));
            endTime = endCalendar.getTimeInMillis();
        }

        // The wallet option is preselected, so setUpOrder pays by balance unless the user changes
        // it.
        rg_pay_way.check(R.id.rb_wallet);

        // The total is shown before any tap, and the notify URL request starts in the background
        // right away.
        calculateTotal();
        getAsyncNotifyUrl();
    }

    private void calculateTotal() {
        // Example: a price of 9.9 and num 3 give about 29.7 as a float, which %.2f shows as 29.70.
        priceTotal = price * num;
        tv_total.setText("总计：￥ "+ String.format("%.2f",priceTotal));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_base_date) {
            showDateDialog();
        } else if (id == R.id.tv_derive_date) {
            showEndDateDialog();
        } else if (id == R.id.iv_sub) {
            // Keeps the quantity at 1 or more; iv_add has no matching upper check.
            if (num <= 1){
                return;
            }
            num -= 1;
            tv_num.setText(String.valueOf(num));
            calculateTotal();
        } else if (id == R.id.iv_add) {
            num += 1;
            tv_num.setText(String.valueOf(num));
            calculateTotal();
        } else if (id == R.id.tv_pay) {
            // Category "4" skips the time checks below; its end date is derived from the quantity
            // in checkOrderDateClash.
            if ("4".equals(mEvGoods.cat_id)) {
                progressDialog = ProgressDialog.show(this, "", "加载中...");
                checkOrderDateClash(startTime);
            } else {
                Calendar c = Calendar.getInstance();
                //开始时间须在当前时间30分钟之后
                long nowTime = c.getTimeInMillis();
                // The start must lie more than 30 minutes (1,800,000 ms) ahead. With the 16:20
                // default from a 15:20 opening, a tap at 15:51 fails because 16:20 is not after
                // 15:51 plus 30 minutes, which is 16:21.
                if (startTime <= (nowTime + 30 * 60 * 1000)) {
                    showToast("请将开始时间预留至离现在至少30分钟后");
                    return;
                }
                // The start and end pickers are independent, so a later start can pass the end;
                // this is where that case is caught.
                if (endTime <= startTime) {
                    showToast("请将结束时间设置于开始时间之后");
                    return;
                }
                // The progress dialog is only shown after validation, so a rejected time produces
                // just a toast.
                progressDialog = ProgressDialog.show(this, "", "加载中...");
                setUpOrder(startTime, endTime);
            }
        }
    }

    private void showDateDialog() {
        // Resyncs startCalendar with the current choice, so the picker opens on it and uses it as
        // the lowest selectable time. The local endCalendar hides the field; Calendar.set(year,
        // month, day) with zero-based month 1 gives the first of February three years on, keeping
        // the current time of day.
        startCalendar.setTimeInMillis(startTime);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(startCalendar.get(Calendar.YEAR) + 3 , 1, 1);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The label format follows the picker type chosen below, date only for "4" and
                // date with time otherwise.
                if ("4".equals(mEvGoods.cat_id)) {
                    tv_base_date.setText(sdf.format(date));
                } else  {
                    tv_base_date.setText(sdfd.format(date));
                }
                startTime = date.getTime();
            }
        })
                .setType("4".equals(mEvGoods.cat_id) ? TimePickerView.Type.YEAR_MONTH_DAY : TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("请选择服务开始时间")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setDate(startCalendar)
                .setRangDate(startCalendar, endCalendar)
                .setLabel("年","月","日","时","分", "")
                .build();
        pvTime.show();
    }

    private void showEndDateDialog() {
        // Relies on endCalendar from onCreate's non-"4" branch; the selectable range runs from the
        // current end to 30 days after it.
        endCalendar.setTimeInMillis(endTime);
        Calendar edCalendar = (Calendar) endCalendar.clone();
        edCalendar.add(Calendar.DAY_OF_MONTH , 30);
        TimePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The new end is not compared with the start here; onClick checks that when pay is
                // tapped.
                tv_derive_date.setText(sdfd.format(date));
                endTime = date.getTime();
            }
        })
                .setType(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN)
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("请选择服务结束时间")
                .setOutSideCancelable(false)
                .isCyclic(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setCancelColor(Color.BLACK)
                .setDate(endCalendar)
                .setRangDate(endCalendar, edCalendar)
                .setLabel("年","月","日","时","分", "")
                .build();
        pvTime.show();
    }

    /*下单*/
    private void setUpOrder(long startTime, long endtime) {
        HealthDayLog.i(TAG, "setUpOrder()");
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("goods_sn", mEvGoods.goods_sn);
            jsonBody.put("n", String.valueOf(num));//数量
            jsonBody.put("envoyuid", mEnvoyModel.getId());
            jsonBody.put("account", mEnvoyModel.getAccount());
            jsonBody.put("imei", mEnvoyModel.getImei());
            jsonBody.put("starttime", String.valueOf(startTime));
            jsonBody.put("endtime", String.valueOf(endtime));
            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==setUpOrder=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, "==make json data error==>"+e.toString()) ;
            // The dialog shown by onClick is closed on each early return, since no reply will
            // arrive to close it.
            progressDialog.dismiss();
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, "==make StringEntity error==>"+e.toString()) ;
            progressDialog.dismiss();
            return;
        }
        HealthDayLog.i(TAG, "==setUpOrder==post======>") ;
        HttpUtil.post(OrderPayAvitivty.this, "https://manage.mall.example/mall/apk/m1/evorder.php", entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        // Only a non-empty body is parsed; a getString or getJSONObject on a
                        // missing key throws JSONException, which the catch turns into a toast and
                        // a closed dialog.
                        if (bytes.length > 0) {
                            String response = new String(bytes);
                            HealthDayLog.i(TAG, "==setUpOrder==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // On success the progress dialog is left open on purpose: each
                                // payment step below closes it when it finishes or hands off to
                                // another screen.
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    String order_sn = json_body.getString("order_sn");
                                    String money = json_body.getString("money");
                                    String money_discount = json_body.getString("money_discount");
                                    String order_amount = json_body.getString("order_amount");
                                    mOrder_sn = order_sn;
                                    // The pay way is read from the radio group when the reply
                                    // arrives, not when pay was tapped.
                                    int checkedPayWayId = rg_pay_way.getCheckedRadioButtonId();
                                    if (checkedPayWayId == R.id.rb_wallet) {//余额支付
                                        payByWallet(order_sn);
                                    } else if(checkedPayWayId == R.id.rb_wxpay) {//微信支付
                                        payByWxPay(order_sn);
                                    } else if (checkedPayWayId == R.id.rb_alipay) {
                                        setAlipayOrder(order_sn);
                                    }
                                } else if ("-1".equals(status)) {//当前时间段不能用
                                    progressDialog.dismiss();
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    String order_sn = json_body.getString("order_sn");
                                    String start = Util.formatDateTime(Long.parseLong(json_body.getString("starttime")), "yyyy-MM-dd");
                                    String end = Util.formatDateTime(Long.parseLong(json_body.getString("endtime")), "yyyy-MM-dd");
                                    String str = getString(R.string.already_has_confirm_order);
                                    showToast(String.format(str, start, end) + " 订单号：" + order_sn);
                                }  else {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                showToast(e.toString());
                                progressDialog.dismiss();
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        progressDialog.dismiss();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Second request of the Alipay path: sends the order_sn and, on status "1", passes the
     * returned out_trade_no to payByAliPayH5; any other status only closes the progress dialog.
     */
    private void setAlipayOrder(String order_sn) {
        HealthDayLog.i(TAG, "setAlipayOrder()");
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_sn", order_sn);
            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==setAlipayOrder=jsonData=>" + jsonData);
        } catch (JSONException e) {
            progressDialog.dismiss();
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            progressDialog.dismiss();
            return;
        }
        HealthDayLog.i(TAG, "==setAlipayOrder==post======>") ;
        HttpUtil.post(OrderPayAvitivty.this, "https://manage.mall.example/mall/apk/m1/alipayorder.php", entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        if (bytes.length > 0) {
                            String response = new String(bytes);
                            HealthDayLog.i(TAG, "==setAlipayOrder==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    String out_trade_no = json_body.getString("out_trade_no");
                                    payByAliPayH5(out_trade_no);
                                }  else {
                                    progressDialog.dismiss();
                                }
                            } catch (Exception e) {
                                showToast(e.toString());
                                progressDialog.dismiss();
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        progressDialog.dismiss();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * Pays the order from the wallet in one request; unlike the other steps, the reply itself
     * closes the progress dialog before anything is parsed, so every outcome below ends with it
     * closed.
     */
    private void payByWallet(String order_sn) {
        HealthDayLog.i(TAG, "payByWallet()");
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_sn", order_sn);
            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==payByWallet=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HttpUtil.post(OrderPayAvitivty.this, "https://manage.mall.example/mall/apk/m1/orderpay.php", entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        progressDialog.dismiss();
                        if (bytes.length > 0) {
                            String response = new String(bytes);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // Payment counts only when both the outer status and the body
                                // status are "1"; a body status of anything else shows a failure
                                // toast, while an outer status other than "1" shows nothing.
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    status = json_body.getString("status");
                                    if ("1".equals(status)) {
                                        showSuccessPay();
                                    } else {
                                        showToast("支付失败！");
                                    }

                                }
                            } catch (Exception e) {
                                showToast(e.toString());
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        progressDialog.dismiss();
                        showToast(R.string.network_connect_error_txt);

                    }
                });

    }

    /**
     * Asks the server to prepare a WeChat H5 payment for the order. partnerid, prepayid, noncestr,
     * timestamp, sign and url must all be present or getString throws into the catch; only url is
     * passed on, the rest are logged.
     */
    private void payByWxPay(String order_sn) {
        HealthDayLog.i(TAG, "payByWxPay()");
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_sn", order_sn);
            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==payByWxPay=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        HealthDayLog.i(TAG, "==payByWxPay==post======>") ;
        HttpUtil.post(OrderPayAvitivty.this, "https://manage.mall.example/mall/apk/m1/wxpayorder.php", entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        if (bytes.length > 0) {
                            String response = new String(bytes);
                            HealthDayLog.i(TAG, "==onSuccess====" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    status = json_body.getString("status");
                                    if ("1".equals(status)) {
                                        String partnerid = json_body.getString("partnerid");
                                        String prepayid = json_body.getString("prepayid");
                                        String noncestr = json_body.getString("noncestr");
                                        String timestamp = json_body.getString("timestamp");
                                        String sign = json_body.getString("sign");
                                        String url = json_body.getString("url");
                                        HealthDayLog.i(TAG, "=alipay_orderid=" + partnerid + ",=prepayid=" + prepayid + ",=noncestr=" + noncestr + ",=timestamp=" + timestamp + "=sign=" + sign + "=url=" + url);
                                        // The progress dialog stays up here; onPause closes it
                                        // once the WeChat page covers this screen, and onResume
                                        // then starts the status poll.
                                        gotoWxPay(url);
                                    } else {
                                        progressDialog.dismiss();
                                        showToast("创建订单失败！");
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    showToast("创建订单失败！");
                                }
                            } catch (Exception e) {
                                showToast(e.toString());
                                progressDialog.dismiss();
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        progressDialog.dismiss();
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    private void gotoWxPay(String h5_pay_url) {
        // payWay is set before the page opens, so the poll started by onResume on return uses the
        // WeChat status endpoint.
        payWay = 0;
        Intent intent2wxpay = new Intent();
        intent2wxpay.setClass(mContext, WxH5PayActivity.class);
        intent2wxpay.putExtra("URL", h5_pay_url);
        startActivity(intent2wxpay);
    }

    /**
     * Fetches the notify URL with only the base JSON, no body. It is started from onCreate and
     * runs alongside the user's choices; the result is stored in notifyUrl and no other step waits
     * for it.
     */
    private void getAsyncNotifyUrl() {
        String jsonData = null;
        try {
            jsonData = HealthDayApplication.getMallBaseJson(12345).toString();
            HealthDayLog.i(TAG, "==getAsyncNotifyUrl=jsonData=>" + jsonData) ;
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString()) ;
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString()) ;
            return;
        }
        HttpUtil.post(OrderPayAvitivty.this, "https://manage.mall.example/mall/apk/m1/notifyurl.php", entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        if (bytes.length > 0) {
                            HealthDayLog.i(TAG, "==onSuccess====" + new String(bytes));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                String status = jsonObject.getString("status");
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    JSONArray jsonArray = json_body.getJSONArray("list");
                                    // An empty list leaves notifyUrl unchanged, null unless an
                                    // earlier call set it.
                                    if (jsonArray.length() > 0) {
                                        JSONObject item= jsonArray.getJSONObject(0);
                                        notifyUrl = item.getString("url");
                                    }
                                }
                            } catch (Exception e) {
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                                // called from onCreate, before any progress dialog exists
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                e.printStackTrace();
                                showToast(R.string.data_parsing_exception);
                            }
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    /**
     * payWay is set to 1 here, so the status poll after returning uses the Alipay endpoint, also
     * after a WeChat attempt on this screen.
     */
    private void payByAliPayH5(String out_trade_no) {
        Intent intent = new Intent();
        intent.setClass(mContext, H5PayDemoActivity.class);
        intent.putExtra("OUT_TRADE_NO", out_trade_no);
        startActivity(intent);
        payWay = 1;
    }

    /**
     * Opens PayDemoActivity with the goods, the order number, the computed total and the fetched
     * notify URL, then sets payWay to 1 for the status poll on return.
     */
    private void payByAliPay(String order_sn) {
        Intent intent = new Intent();
        intent.setClass(mContext, PayDemoActivity.class);
        intent.putExtra("EV_GOODS", mEvGoods);
        intent.putExtra("ORDERID", order_sn);
        intent.putExtra("ORDERPRICE", priceTotal);
        intent.putExtra("NOTIFY_URL", notifyUrl);
        startActivity(intent);
        payWay = 1;
    }

    /**
     * Sends mOrder_sn to the status endpoint and either shows the success dialog or hands over to
     * ckeckTimes. If the body cannot be built it returns without counting a request or scheduling
     * a retry.
     */
    private void getOrderPayStatus() {
        JSONObject jsonObject = null;
        String jsonData = "";
        try {
            jsonObject = HealthDayApplication.getMallBaseJson(12345);
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("order_sn", mOrder_sn);
            jsonObject.put("body", jsonBody);
            jsonData = jsonObject.toString();
            HealthDayLog.i(TAG, "==getOrderPayStatus=jsonData=>" + jsonData);
        } catch (JSONException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            HealthDayLog.e(TAG, e.toString());
            return;
        }
        // Counted before sending, so the limit in ckeckTimes is a count of requests actually
        // posted.
        checkPayStatusTimes ++;
        // Only payWay 0 selects the WeChat status endpoint. Every other value queries the Alipay
        // status endpoint.
        payStatusRequest = HttpUtil.post(OrderPayAvitivty.this,(payWay == 0 ?  "https://manage.mall.example/mall/apk/m1/wxpayorderstatus.php" : "https://manage.mall.example/mall/apk/m1/alipayorderstatus.php"), entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        if (bytes.length > 0) {
                            HealthDayLog.i(TAG, "==onSuccess====" + new String(bytes));
                            try {
                                JSONObject jsonObject = new JSONObject(new String(bytes));
                                String status = jsonObject.getString("status");
                                // Paid only when the outer and body status are both "1"; every
                                // other outcome, including parse errors and network failures, goes
                                // to ckeckTimes for another try.
                                if ("1".equals(status)) {
                                    JSONObject json_body = jsonObject.getJSONObject("body");
                                    status = json_body.getString("status");
                                    if ("1".equals(status)) {
                                        progressDialog.dismiss();
                                        showSuccessPay();
                                    } else {
                                        ckeckTimes(mOrder_sn, payWay);
                                    }
                                } else {
                                    ckeckTimes(mOrder_sn, payWay);
                                }
                            } catch (Exception e) {
                                HealthDayLog.e(TAG, "========e1===" + e.toString());
                                ckeckTimes(mOrder_sn, payWay);
                                e.printStackTrace();
                                showToast(R.string.data_parsing_exception);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        HealthDayLog.i(TAG, "==onFailure====" + throwable.toString());
                        ckeckTimes(mOrder_sn, payWay);
                        showToast(R.string.network_connect_error_txt);
                    }
                });
    }

    private void ckeckTimes(final String order_sn, final int payWay) {
        // Trace: the first request makes the count 1 and each unpaid answer schedules another
        // after 2000 ms, so the tenth request leaves the count at 10, the test fails, and the user
        // gets the failure toast after ten requests and nine pauses of two seconds.
        if (checkPayStatusTimes < 10) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOrderPayStatus();
                }
            }, 2000);
        } else {
            progressDialog.dismiss();
            showToast("检查支付状态失败！");
        }
    }

    /**
     * Computes the end of a cat_id "4" order and then places it through setUpOrder; a clash with
     * an existing order comes back from the server as status "-1". Integer.parseInt throws if
     * goods_company_n is not a number.
     */
    public void checkOrderDateClash(final long startServiceTime) {
        int goodMonthDay = Integer.parseInt(mEvGoods.goods_company_n);
        HealthDayLog.i(TAG, "==orderListRequest=goodMonthDay=>" + goodMonthDay + "==num===" + num) ;
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(startServiceTime);
        calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
        calendarEnd.set(Calendar.MINUTE, 0);
        calendarEnd.set(Calendar.SECOND, 0);
        // The end is the start day's midnight plus goods_company_n days per unit: a start at
        // midnight of day D with goods_company_n 30 and num 2 gives midnight of day D plus 60.
        calendarEnd.add(Calendar.DAY_OF_MONTH, goodMonthDay * num);
        setUpOrder(startServiceTime, calendarEnd.getTimeInMillis());
    }

    /**
     * Only the OK button closes the screen; the order is already paid, so nothing else is cleaned
     * up here.
     */
    private void showSuccessPay() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("支付成功！");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns only when there is neither an order number nor a pay way, as on the first resume
        // after onCreate. Once setUpOrder has stored an order number, every later resume starts a
        // status request.
        if (TextUtils.isEmpty(mOrder_sn) && payWay < 0) {
            return;
        }
        getOrderPayStatus();
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends the status checks: the scheduled retry and the request in flight.
        handler.removeCallbacksAndMessages(null);
        if (payStatusRequest != null) {
            payStatusRequest.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the progress dialog whenever another screen, such as a payment page, covers this
        // one; it is null before the first pay tap.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
