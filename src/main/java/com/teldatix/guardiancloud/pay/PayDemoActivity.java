package com.teldatix.guardiancloud.pay;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // A fixed id, so a fragment restored after a configuration change finds its container.
        container.setId(android.R.id.widget_frame);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button payButton = new Button(this);
        payButton.setText(R.string.pay_demo_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        root.addView(payButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        mExternalFragment = (ExternalFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (mExternalFragment == null) {
            mExternalFragment = new ExternalFragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), mExternalFragment).commit();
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
