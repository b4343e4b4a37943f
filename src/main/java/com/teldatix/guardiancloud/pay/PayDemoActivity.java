package com.teldatix.guardiancloud.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.envoy.EvGoods;

/**
 * Alipay payment of an order: shows the goods (extra EV_GOODS) and the order's price (ORDERPRICE,
 * yuan) in an ExternalFragment, and its pay button opens the Alipay H5 cashier page for the order
 * (ORDERID as the trade number, NOTIFY_URL passed on), then closes this screen.
 */
public class PayDemoActivity extends AppCompatActivity {
    private ExternalFragment mExternalFragment;
    private EvGoods mEvGoods;
    private float mPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.pay_demo_title);
        }
        mEvGoods = (EvGoods) getIntent().getSerializableExtra("EV_GOODS");
        mPrice = getIntent().getFloatExtra("ORDERPRICE", 0f);

        setContentView(R.layout.pay_main);
        findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        mExternalFragment = (ExternalFragment) getSupportFragmentManager().findFragmentById(R.id.pay_external_frame);
        if (mExternalFragment == null) {
            mExternalFragment = new ExternalFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pay_external_frame, mExternalFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's views exist once the activity has started.
        mExternalFragment.updateTextInfo(mEvGoods == null ? "" : mEvGoods.goods_name,
                mEvGoods == null ? "" : mEvGoods.goods_desc, mPrice);
    }

    private void pay() {
        Intent intent = new Intent(this, H5PayDemoActivity.class);
        intent.putExtra("OUT_TRADE_NO", getIntent().getStringExtra("ORDERID"));
        intent.putExtra("NOTIFY_URL", getIntent().getStringExtra("NOTIFY_URL"));
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
