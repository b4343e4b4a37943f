/*
 * Connects RechrageActivity's view fields to views found by id under a source view, and routes
 * tv_btn clicks to onViewClicked through ButterKnife's DebouncingOnClickListener, which drops a
 * repeat click arriving too soon after the last. unbind reverses this by nulling the fields and
 * the click listener.
 */
package com.teldatix.guardiancloud.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldatix.custom.view.CircleImageView;
import com.teldatix.guardiancloud.R;

public class RechrageActivity_ViewBinding implements Unbinder {
  private RechrageActivity target;

  private View tvBtn;

  public RechrageActivity_ViewBinding(RechrageActivity target) {
    // Searches from the window's decor view, so the layout must already be set on the activity
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public RechrageActivity_ViewBinding(final RechrageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when an id is missing or the view has another type; the quoted
    // field name goes into that error message.
    target.mHeadImg = Utils.findRequiredViewAsType(source, R.id.head_img, "field 'mHeadImg'", CircleImageView.class);
    target.mTvWatchName = Utils.findRequiredViewAsType(source, R.id.tv_watch_name, "field 'mTvWatchName'", TextView.class);
    target.mEtMoney = Utils.findRequiredViewAsType(source, R.id.et_money, "field 'mEtMoney'", EditText.class);
    target.mTvAlipay = Utils.findRequiredViewAsType(source, R.id.tv_alipay, "field 'mTvAlipay'", RadioButton.class);
    target.mTvWxpay = Utils.findRequiredViewAsType(source, R.id.tv_wxpay, "field 'mTvWxpay'", RadioButton.class);
    target.mRgMode = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'mRgMode'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_btn, "method 'onViewClicked'");
    // Kept so unbind can remove the click listener later.
    tvBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RechrageActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a second call to unbind fails at the check above instead of nulling fields
    // again.
    this.target = null;

    target.mHeadImg = null;
    target.mTvWatchName = null;
    target.mEtMoney = null;
    target.mTvAlipay = null;
    target.mTvWxpay = null;
    target.mRgMode = null;

    tvBtn.setOnClickListener(null);
    tvBtn = null;
  }
}
