/*
 * Shows the user's wallet balances and drives two money flows against a mall backend: recharging
 * through one of two payment pages, and withdrawing to a stored payout account. Every request
 * starts from HealthDayApplication.getMallBaseJson, puts its payload under "body", and posts it as
 * UTF-8 application/json through HttpUtil, with the reply handled on an AsyncHttpResponseHandler.
 * onCreate fetches notifyUrl once, and onResume refreshes the balance and the payout accounts each
 * time the screen comes to the front. Recharge is a chain of two requests that ends by opening a
 * payment activity. Withdrawal reads alipayAccount, wxpayAccount and currentPayAccount, which
 * getPayAccounts fills.
 */
package com.teldatix.guardiancloud.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.HealthDayApplication;
import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.HealthStoreActivity;
import com.teldatix.guardiancloud.HttpUtil;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.Util;
import com.teldatix.guardiancloud.pay.H5PayDemoActivity;
import com.teldatix.guardiancloud.pay.WxH5PayActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "WalletActivity";
	/**
	 * Pay-type codes passed from the recharge dialog's two buttons to recharge. Once the order
	 * number arrives, recharge calls setupAlipayOrder for 0 and setupWxpayOrder for 1.
	 */
	private static final int TYPE_ALIPAY = 0;
	private static final int TYPE_WXPAY = 1;
	private String accountId;
	/**
	 * Spinner for the recharge chain. recharge creates it, and whichever reply ends the chain
	 * dismisses it; onPause dismisses it if a payment activity was started while it still showed.
	 */
	private ProgressDialog progressDialog;
	private TextView tv_balance;
	private TextView tv_frozen_balance;
	private TextView tv_user_balance;
	private Dialog rechargeDialog ;
	private Dialog toCashDialog;
	/**
	 * Set only by getNotify, from the first list entry of a successful reply. While it is null or
	 * empty, the recharge button refuses to open its dialog.
	 */
	private String notifyUrl;

	/**
	 * Payout accounts from getPayAccounts, stored by pay_account_type "1" and "2".
	 * currentPayAccount is the account a withdrawal goes to, and tapping a row in the withdrawal
	 * dialog also changes it.
	 */
	private PayAccount alipayAccount;
	private PayAccount wxpayAccount;
	private PayAccount currentPayAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);

		ActionBar actionBar = getSupportActionBar();
		View customView = getLayoutInflater().inflate(R.layout.custom_actionbar_layout, null);
		TextView tv_title = (TextView) customView.findViewById(R.id.custom_actionbar_title);
		tv_title.setText(R.string.my_wallet);
		ImageView iv_back = (ImageView) customView.findViewById(R.id.custom_actionbar_back);
		iv_back.setOnClickListener(v -> finish());

		ImageView iv_actionbar_menu = (ImageView) customView.findViewById(R.id.custom_actionbar_img_menu);
		iv_actionbar_menu.setImageResource(R.drawable.wallet_setting);
		iv_actionbar_menu.setVisibility(View.VISIBLE);
		iv_actionbar_menu.setOnClickListener(v-> startActivity(new Intent(mContext, WalletSettingActivity.class)));

		// The second call attaches the same view with match-parent, centered layout params.
		// Setting DISPLAY_SHOW_CUSTOM as the only display option hides the standard title and home
		// views, so only the custom bar shows.
		actionBar.setCustomView(customView);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_frozen_balance = (TextView) findViewById(R.id.tv_frozen_balance);
		tv_user_balance = (TextView) findViewById(R.id.tv_user_balance);

		findViewById(R.id.ll_to_cash).setOnClickListener(this);
		findViewById(R.id.ll_rechrage).setOnClickListener(this);
		findViewById(R.id.ll_fund_detail).setOnClickListener(this);
		findViewById(R.id.ll_exchange).setOnClickListener(this);
		findViewById(R.id.tv_faq).setOnClickListener(this);

		accountId = Util.getPrefKeyValue("userid",null);

		/**获取合法URL*/
		getNotify();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_to_cash: {
				// Both accounts being null means getPayAccounts found none, has not answered yet,
				// or failed. In that case the user is sent to the settings screen to add one
				// instead of getting an empty dialog.
				if (alipayAccount == null && wxpayAccount == null) {
					showToast("暂无支付账户，请添加后操作");
					startActivity(new Intent(mContext, WalletSettingActivity.class));
					return;
				}
				showToCashDialog();
				break;
			}
			case R.id.ll_rechrage:
				// notifyUrl is filled by the asynchronous getNotify, so a tap before its reply, or
				// after a failed or empty reply, lands in this branch.
				if(notifyUrl == null || notifyUrl.isEmpty()){
					HealthDayLog.i(TAG,"notifyUrl == null || notifyUrl.length() == 0");
					showToast("页面错误，请重新进入") ;
				}else {
					showRechargeDialog();
				}

				break;
			case R.id.ll_fund_detail:
				startActivity(new Intent(this, FundDetailsActivity.class));
				break;
			case R.id.ll_exchange:
				startActivity(new Intent(this, HealthStoreActivity.class));
				break;
			case R.id.tv_faq:
				//常见问题
				Intent intent = new Intent(this, ShowHtmlActivity.class);
				// ShowHtmlActivity receives the page address and its title through the URL and
				// TITLE extras.
				intent.putExtra("URL", "https://manage.wallet-host.example/appx/wallet_FAQ.html");
				intent.putExtra("TITLE","常见问题");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the recharge dialog around one amount field and two pay buttons. Each button hands
	 * the amount text and its pay-type code to recharge.
	 */
	private void showRechargeDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_recharge,null);
		EditText et_money = (EditText) contentView.findViewById(R.id.et_money);
		// Returning null keeps the typed text, and returning "" drops it. Typing "." into an empty
		// field inserts "0." instead. Once the field holds a point, the filter measures the text
		// from the point onward: for "12.34" that is ".34", length 3, so every further insertion
		// is dropped. Deletions still go through, because their source is already empty.
		et_money.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
			if (source.equals(".") && dest.toString().isEmpty()) {
				return "0.";
			}
			if (dest.toString().contains(".")) {
				int index = dest.toString().indexOf(".");
				String out = dest.toString().substring(index);
				if (out.length() == 3) {
					return "";
				}
			}
			return null;
		}});

		// Both buttons read the amount when tapped, so the text present at that moment is what
		// gets sent.
		contentView.findViewById(R.id.tv_alipay).setOnClickListener(v-> recharge(et_money.getText().toString(),TYPE_ALIPAY));
		contentView.findViewById(R.id.tv_wxpay).setOnClickListener(v-> recharge(et_money.getText().toString(),TYPE_WXPAY));

		rechargeDialog = new AlertDialog.Builder(this).setView(contentView).create();
		rechargeDialog.setTitle(R.string.rechrage);
		// Outside taps leave the dialog open; recharge closes it once the amount passes its
		// checks.
		rechargeDialog.setCanceledOnTouchOutside(false);
		rechargeDialog.show();
	}

	/**
	 * Checks the amount, then asks the server for an order number for it and passes that number to
	 * the order request matching payType. The request carries the amount string as typed, not the
	 * parsed float.
	 */
	private void recharge(String money,final int payType){
		if(TextUtils.isEmpty(money)){
			showToast("请输入金额");
			return;
		}
		final float moneyValue = Float.parseFloat(money);
		// Zero in any spelling, such as "0", "0." or "0.00", parses to 0 and is refused here,
		// before any request is sent or any dialog changes.
		if(moneyValue == 0){
			showToast("输入的金额必须大于0.01元");
			return;
		}
		// The dialog closes and the spinner appears only after validation, so an invalid amount
		// leaves the dialog open for correction.
		rechargeDialog.dismiss();
		progressDialog = ProgressDialog.show(mContext,"","加载中...");
		HealthDayLog.i(TAG,"myAssetsRequest()");

		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("money",money);
			jsonObject.put("body",body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==recharge==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		// On success the spinner stays up, because the next request in the chain dismisses it.
		// Here only a parse error or a network failure dismisses it.
		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/recharge.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
				String order_sn;
				try {
					JSONObject rootObj = new JSONObject(new String(responseBody));
					JSONObject bodyObj = rootObj.getJSONObject("body");
					// The order number is read from body.order_sn. If that key is missing,
					// getString throws into the catch below, which ends the chain with a toast.
					order_sn = bodyObj.getString("order_sn");
					HealthDayLog.i(TAG,"===order_sn===" + order_sn);
					if(payType == TYPE_ALIPAY){
						setupAlipayOrder(order_sn,moneyValue);
					}else if(payType == TYPE_WXPAY){
						setupWxpayOrder(order_sn);
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG,"========e1===" + e1.toString());
					// Ending the chain here means neither order request will run, so the spinner
					// from recharge has to close now.
					progressDialog.dismiss();
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progressDialog.dismiss();
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Second step for TYPE_ALIPAY. It sends the order number and, when the reply's status is "1",
	 * opens H5PayDemoActivity with the returned out_trade_no. The finally block dismisses the
	 * spinner whatever the reply held.
	 */
	private void setupAlipayOrder(String order_sn, final float money){
		HealthDayLog.i(TAG,"setupAlipayOrder()");
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("order_sn",order_sn);
			jsonObject.put("body",body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==setupAlipayOrder==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/alipayorder.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
				String out_trade_no;
				try {
					JSONObject rootObj = new JSONObject(new String(responseBody));
					JSONObject bodyObj = rootObj.getJSONObject("body");
					// This reply carries status at the root object, while the wxpay order,
					// withdrawal and account replies keep it inside body.
					String status = rootObj.getString("status");
					if("1".equals(status)){
						out_trade_no = bodyObj.getString("out_trade_no");
						HealthDayLog.i(TAG,"===out_trade_no===" + out_trade_no);
						Intent intent = new Intent();
						intent.setClass(mContext,H5PayDemoActivity.class);
						intent.putExtra("OUT_TRADE_NO",out_trade_no);
						startActivity(intent);
					}else if("0".equals(status)) {
						HealthDayLog.i(TAG, "订单不存在");
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG,"========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				} finally {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				progressDialog.dismiss();
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Second step for TYPE_WXPAY. It sends the order number and, when body.status is "1", opens
	 * WxH5PayActivity with the returned url.
	 */
	private void setupWxpayOrder(String order_sn){
		HealthDayLog.i(TAG,"setupWxpayOrder()");
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("order_sn",order_sn);
			jsonObject.put("body",body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==setupWxpayOrder==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/wxpayorder.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
				String url;

				try {
					JSONObject rootObj = new JSONObject(new String(responseBody));
					JSONObject bodyObj = rootObj.getJSONObject("body");
					String  status = bodyObj.getString("status");

					if("1".equals(status)){
						String partnerid;
						String prepayid;
						String noncestr;
						String timestamp ;
						String sign ;
						// All six keys must be present, or getString throws and the catch shows
						// its toast. Only url is passed on; the other five values are only logged.
						url = bodyObj.getString("url");
						sign = bodyObj.getString("sign");
						timestamp = bodyObj.getString("timestamp");
						noncestr = bodyObj.getString("noncestr");
						prepayid = bodyObj.getString("prepayid");
						partnerid = bodyObj.getString("partnerid");
						HealthDayLog.i(TAG, "=alipay_orderid=" + partnerid + ",=prepayid=" + prepayid + ",=noncestr=" + noncestr + ",=timestamp=" + timestamp +
								"=sign=" +  sign + "=url=" + url);
						// The spinner is not dismissed on this path; onPause closes it when
						// WxH5PayActivity takes the foreground.
						gotoWxPay(url);
					}else if("0".equals(status)){
						progressDialog.dismiss();
						HealthDayLog.i(TAG,"订单不存在");
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG,"========e1===" + e1.toString());
					progressDialog.dismiss();
					showToast("网络出错，请重试！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				progressDialog.dismiss();
				showToast(R.string.network_connect_error_txt);
			}
		});


	}

	private void gotoWxPay(String url) {
		Intent intent = new Intent();
		intent.setClass(mContext,WxH5PayActivity.class);
		intent.putExtra("URL",url);
		startActivity(intent);
	}

	/**
	 * Builds the withdrawal dialog: a row for each stored account, a tick on the selected one, an
	 * amount field, and a submit button that calls toCash with currentPayAccount's account and
	 * type.
	 */
	private void showToCashDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.dialog_to_cash_type,null);
		View rl_alipay = contentView.findViewById(R.id.rl_alipay);
		TextView tv_alipay_nickname = (TextView) contentView.findViewById(R.id.tv_alipay_nickname);
		View divider_alipay = contentView.findViewById(R.id.divider_alipay);
		View iv_ali_check = contentView.findViewById(R.id.iv_ali_check);
		View rl_wxpay = contentView.findViewById(R.id.rl_wxpay);
		TextView tv_wxpay_nickname = (TextView) contentView.findViewById(R.id.tv_wxpay_nickname);
		View divider_wxpay = contentView.findViewById(R.id.divider_wxpay);
		View iv_wx_check = contentView.findViewById(R.id.iv_wx_check);

		HealthDayLog.i(TAG,"==alipayAccount====" +  alipayAccount + "===wxpayAccount==" + wxpayAccount);
		// A row is made visible and clickable only when its account exists. Tapping a row moves
		// the tick and sets currentPayAccount, which keeps its value after the dialog closes.
		if (alipayAccount != null ) {
			rl_alipay.setVisibility(View.VISIBLE);
			divider_alipay.setVisibility(View.VISIBLE);
			tv_alipay_nickname.setText(alipayAccount.nickname);
			rl_alipay.setOnClickListener(v-> {
				iv_wx_check.setVisibility(View.GONE);
				iv_ali_check.setVisibility(View.VISIBLE);
				currentPayAccount = alipayAccount;
			});
		}

		if (wxpayAccount != null) {
			rl_wxpay.setVisibility(View.VISIBLE);
			divider_wxpay.setVisibility(View.VISIBLE);
			tv_wxpay_nickname.setText(wxpayAccount.nickname);
			rl_wxpay.setOnClickListener(v-> {
				iv_wx_check.setVisibility(View.VISIBLE);
				iv_ali_check.setVisibility(View.GONE);
				currentPayAccount = wxpayAccount;
			});
		}

		EditText et_money = (EditText) contentView.findViewById(R.id.et_money);
		// Same amount filter as the recharge dialog: a point typed into an empty field becomes
		// "0.", and insertions stop once two characters follow the point.
		et_money.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
			if (source.equals(".") && dest.toString().isEmpty()) {
				return "0.";
			}
			if (dest.toString().contains(".")) {
				int index = dest.toString().indexOf(".");
				String out = dest.toString().substring(index);
				if (out.length() == 3) {
					return "";
				}
			}
			return null;
		}});

		TextView tv_btn = (TextView) contentView.findViewById(R.id.tv_btn);
		tv_btn.setOnClickListener(v-> {
			// This fires only when no row was tapped and getPayAccounts preselected no account
			// with status "1".
			if (currentPayAccount == null) {
				showToast("请选择提现账户");
				return;
			}
			toCash(et_money.getText().toString(), currentPayAccount.pay_account, currentPayAccount.pay_account_type);
		});

		// Preselects the tick from currentPayAccount, whether getPayAccounts or an earlier tap set
		// it. Type "1" ticks the first row and type "2" the second.
		if(currentPayAccount != null){
			if("1".equals(currentPayAccount.pay_account_type)){
				iv_ali_check.setVisibility(View.VISIBLE);
				iv_wx_check.setVisibility(View.GONE);
			}else if("2".equals(currentPayAccount.pay_account_type)){
				iv_ali_check.setVisibility(View.GONE);
				iv_wx_check.setVisibility(View.VISIBLE);
			}
		}

		toCashDialog = new AlertDialog.Builder(this).setTitle(R.string.to_cash_type).setView(contentView).create();
		toCashDialog.setCanceledOnTouchOutside(false);
		toCashDialog.show();
	}

	/**
	 * Applies the same empty and zero checks as recharge, then posts money, pay_account and
	 * pay_account_type. The reply's body.status picks the toast: "1" shows the success string, and
	 * "0" shows the server's msg.
	 */
	private void toCash(String money ,String account ,String type){
		if(TextUtils.isEmpty(money)){
			showToast("请输入金额");
			return;
		}

		final float moneyValue = Float.parseFloat(money);
		if(moneyValue == 0){
			showToast("输入的金额必须大于0.01元");
			return;
		}

		HealthDayLog.i(TAG,"toCash()");

		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			JSONObject body = new JSONObject();
			body.put("money",money);
			body.put("pay_account",account);
			body.put("pay_account_type",type);
			jsonObject.put("body",body);
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==toCash==>" + jsonData);
		} catch (JSONException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,e.toString());
			return;
		}
		// The base-class progress dialog goes up only after the request body is built, so the
		// early returns above never leave it showing.
		showProgressDialog();
		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/drawing.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The withdrawal dialog and the progress dialog close on success as well as on
				// failure, so every reply ends the attempt.
				toCashDialog.dismiss();
				dismissDialog();
				HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));

				try {
					JSONObject rootObj = new JSONObject(new String(responseBody));
					JSONObject bodyObj = rootObj.getJSONObject("body");
					String status = bodyObj.getString("status");
					if("1".equals(status)){
						showToast(getString(R.string.to_cash_success));
					}else if("0".equals(status)){
						showToast(bodyObj.getString("msg"));
					}

				} catch (Exception e1) {
					HealthDayLog.e(TAG,"========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				toCashDialog.dismiss();
				dismissDialog();
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Posts an empty body and writes the reply's balances into the three text views. An empty
	 * reply body is ignored, with no toast.
	 */
	public  void getBalance(){
		HealthDayLog.i(TAG,"getBalance()");
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			jsonObject.put("body","");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==getBalance=jsonData=>" + jsonData);
		} catch (JSONException e) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>" + e.toString());
			return;
		}

		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/usermoney.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(responseBody.length > 0){
					HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
					try {
						JSONObject rootObj = new JSONObject(new String(responseBody));
						JSONObject bodyObj = rootObj.getJSONObject("body");
						String user_money = bodyObj.getString("user_money");
						String frozen_money = bodyObj.getString("frozen_money");
						String rank_points = bodyObj.getString("rank_points");
						String pay_points = bodyObj.getString("pay_points");
						String gross_money = bodyObj.getString("gross_money");
						// gross_money is parsed and shown with two decimals after the currency
						// sign, so "12.5" becomes "￥12.50"; a non-numeric value throws into the
						// catch. The frozen and user amounts are shown exactly as sent.
						tv_balance.setText("￥" + String.format("%.2f",Float.valueOf(gross_money)));
						tv_frozen_balance.setText(frozen_money);
						tv_user_balance.setText(user_money);


					} catch (Exception e1) {
						HealthDayLog.e(TAG,"========e1===" + e1.toString());
						showToast(R.string.data_parsing_exception);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Reloads the payout accounts from body.list into PayAccount objects and keeps at most one
	 * account per type.
	 */
	private void getPayAccounts(){
		HealthDayLog.i(TAG,"getPayAccounts()");
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			jsonObject.put("body","");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==getBalance=jsonData=>" + jsonData);
		} catch (JSONException e) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>" + e.toString());
			return;
		}
		// Cleared before the request so that, until a successful reply arrives or after a failed
		// one, the withdrawal button finds no account and opens the settings screen.
		// currentPayAccount is cleared too, so only an account in the new reply can be used.
		alipayAccount = null;
		wxpayAccount = null;
		currentPayAccount = null;
		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/getpayaccont.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				HealthDayLog.i(TAG,"==onSuccess====" + new String(responseBody));
				try {
					JSONObject rootObj = new JSONObject(new String(responseBody));
					JSONObject bodyObj = rootObj.getJSONObject("body");
					String status = bodyObj.getString("status");
					if ("1".equals(status)) {
						JSONArray jsonArray = bodyObj.getJSONArray("list");

						// Each item must carry all seven keys, or getString throws and the rest of
						// the list is skipped; accounts set from earlier items remain. A later
						// item of the same type replaces an earlier one, and the last item with
						// status "1" becomes currentPayAccount. For example, with a type "1" item
						// and then a type "2" item, both status "1", the second is selected.
						for (int i = 0; i < jsonArray.length(); i++) {
							PayAccount payAccount;
							JSONObject item = jsonArray.getJSONObject(i);

							payAccount = new PayAccount();
							payAccount.pay_account = item.getString("pay_account");
							payAccount.pay_account_type = item.getString("pay_account_type");
							payAccount.nickname = item.getString("nickname");
							payAccount.pay_account_fullname = item.getString("pay_account_fullname");
							payAccount.pay_account_phone = item.getString("pay_account_phone");
							payAccount.remark = item.getString("remark");
							payAccount.status = item.getString("status");

							// Items whose type is neither "1" nor "2" are dropped.
							if ("1".equals(payAccount.pay_account_type)) {
								alipayAccount = payAccount;
								if ("1".equals(alipayAccount.status)) {
									currentPayAccount = alipayAccount;
								}
							} else if ("2".equals(payAccount.pay_account_type)) {
								wxpayAccount = payAccount;
								if ("1".equals(wxpayAccount.status)) {
									currentPayAccount = wxpayAccount;
								}
							}
						}
					}else if ("0".equals(status)) {
						alipayAccount = null;
						wxpayAccount = null;
					}
				} catch (Exception e1) {
					HealthDayLog.e(TAG,"========e1===" + e1.toString());
					showToast(R.string.data_parsing_exception);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG,"==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Fetches the value that enables the recharge button. With a root status of "1" and a
	 * non-empty body.list, notifyUrl becomes the first item's url; any other reply leaves it
	 * unchanged.
	 */
	private void getNotify() {
		String jsonData;
		try {
			JSONObject jsonObject = HealthDayApplication.getMallBaseJson(12345);
			jsonObject.put("body","");
			jsonData = jsonObject.toString();
			HealthDayLog.i(TAG,"==getBalance=jsonData=>" + jsonData);
		} catch (JSONException e) {
			progressDialog.dismiss();
			HealthDayLog.e(TAG,e.toString());
			return;
		}

		StringEntity entity;
		try {
			entity = new StringEntity(jsonData,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			HealthDayLog.e(TAG,"==make StringEntity error==>" + e.toString());
			return;
		}

		HttpUtil.post(this, "https://manage.wallet-host.example/mall/apk/m1/notifyurl.php", entity, "application/json", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody.length > 0) {
					HealthDayLog.i(TAG, "==onSuccess====" + new String(responseBody));
					try {
						JSONObject rootObj = new JSONObject(new String(responseBody));
						String status = rootObj.getString("status");
						if ("1".equals(status)) {
							JSONObject bodyObj = rootObj.getJSONObject("body");
							JSONArray jsonArray = bodyObj.getJSONArray("list");
							if (jsonArray.length() > 0) {
								JSONObject obj = jsonArray.getJSONObject(0);
								notifyUrl = obj.getString("url");
							}
						}
					} catch (Exception e1) {
						HealthDayLog.e(TAG, "========e1===" + e1.toString());
						e1.printStackTrace();
						showToast(R.string.data_parsing_exception);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				HealthDayLog.i(TAG, "==onFailure====" + error.toString());
				showToast(R.string.network_connect_error_txt);
			}
		});
	}

	/**
	 * Runs on first display and again each time the user returns, such as from the settings or
	 * payment screens, so the balance and accounts reflect changes made there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getBalance();
		getPayAccounts();
	}

	/**
	 * Closes the recharge spinner when the activity leaves the foreground, for example after a
	 * payment activity opens or when the user leaves mid-request.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(progressDialog != null)
			progressDialog.dismiss();
	}
}
