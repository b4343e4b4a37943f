/*
 * Tabbed host screen that swaps an envoy fragment and an order-list fragment into R.id.content as
 * the radio group changes, and retitles the action bar to match. Every tab switch builds a new
 * fragment instance and replaces the current one. The class also exposes the public static
 * envoyModelMap and envoyModelList; onCreate replaces the list with an empty one each time it
 * runs.
 */
package com.teldatix.guardiancloud.envoy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.teldatix.guardiancloud.BaseActivity;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.envoy.fragment.EnvoyMineFragment;
import com.teldatix.guardiancloud.envoy.fragment.EnvoyOrderFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyEnvoyActivity extends BaseActivity {
    private static final String TAG = "MyEnvoyActivity";
    TextView mABTitle;
    EnvoyMineFragment mEnvoyMineFragment = null;
    EnvoyOrderFragment mEnvoyOrderFragment = null;
    private RadioGroup radioGroup;
    private FragmentManager fragmentManager;
    /**
     * Static, so its contents outlive any single instance of this screen; 10 is only the initial
     * capacity.
     */
    public static HashMap<String, EnvoyModel> envoyModelMap = new HashMap<String, EnvoyModel>(10);
    public static List<EnvoyModel> envoyModelList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.envoy_mine_order_layout);

        fragmentManager = getSupportFragmentManager();
        View mActionBar = this.initActionbar(R.layout.custom_actionbar_layout);
        mABTitle = (TextView)mActionBar.findViewById(R.id.custom_actionbar_title);
        mABTitle.setText(R.string.order_list);

        mABTitle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        ImageView custom_actionbar_back = (ImageView) mActionBar.findViewById(R.id.custom_actionbar_back);

        custom_actionbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A new empty list replaces whatever an earlier instance left, while envoyModelMap is not
        // cleared here.
        envoyModelList = new ArrayList<EnvoyModel>();

        radioGroup = (RadioGroup) this.findViewById(R.id.rg_tab);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check creates a new fragment instead of reusing the stored field, so the
                // previous tab's fragment state is not kept. An id matching neither tab commits an
                // empty transaction.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (checkedId == R.id.radiobtn_tab_envoy) {
                    mEnvoyMineFragment = new EnvoyMineFragment();
                    ft.replace(R.id.content, mEnvoyMineFragment);
                    mABTitle.setText(R.string.my_envoy);
                } else if (checkedId == R.id.radiobtn_tab_order) {
                    mEnvoyOrderFragment = new EnvoyOrderFragment();
                    ft.replace(R.id.content, mEnvoyOrderFragment);
                    mABTitle.setText(R.string.order_list);
                }
                ft.commit();
            }
        });

        //默认显示首页
        RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radiobtn_tab_envoy);
        // Checking this button fires the listener above, so the envoy tab loads on start and its
        // my_envoy title replaces the order_list title set earlier.
        radioButton.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
