/*
 * Receives WeChat SDK payment results: the intent from onCreate or onNewIntent is handed to the
 * SDK, which calls back onResp. For a pay response, error code 0 posts an EventCenter with code
 * 215 through EventBusUtil and shows a success toast. Any other error code only logs and shows a
 * failure toast. The activity finishes after every response.
 */
package com.teldatix.guardiancloud.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.bean.EventCenter;
import com.teldatix.guardiancloud.util.EventBusUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // As in the login entry, signature checking is off for this API instance.
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
        HealthDayLog.i(TAG,"onReq: " + req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, resp.toString());
        // Responses of other command types are only logged, but they still finish the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if(resp.errCode == 0) {
                HealthDayLog.e(TAG, "支付成功");
                EventBusUtil.post(new EventCenter<>(215));
                Toast.makeText(this,"支付成功",Toast.LENGTH_SHORT).show();
            }else{
                HealthDayLog.e(TAG, "支付失败");
                Toast.makeText(this,"支付失败",Toast.LENGTH_SHORT).show();
            }
        }
        finish();
	}
}
