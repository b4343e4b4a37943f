/*
 * Connects WatchWalletActvity's balance field and its two clickable rows to the views in the
 * layout, then undoes this on unbind. The one-argument constructor uses the window's decor view as
 * the root to search. Each row gets a listener that forwards the tapped view to onViewClicked.
 * unbind nulls the field and removes both listeners, and a second call throws because target is
 * already null.
 */
package com.teldatix.guardiancloud.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldatix.guardiancloud.R;

public class WatchWalletActvity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind; null marks the bindings as already cleared.
   */
  private WatchWalletActvity target;

  /**
   * Kept so that unbind can remove the listener from the recharge row.
   */
  private View view7f0902b1;

  private View view7f0902ac;

  public WatchWalletActvity_ViewBinding(WatchWalletActvity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WatchWalletActvity_ViewBinding(final WatchWalletActvity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks tv_balance or it isn't a TextView, naming the field in the
    // message.
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_rechrage, "method 'onViewClicked'");
    view7f0902b1 = view;
    // DebouncingOnClickListener drops rapid repeated taps, so a double tap opens the next screen
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_fund_detail, "method 'onViewClicked'");
    view7f0902ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WatchWalletActvity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a repeated unbind fails at the check above.
    this.target = null;

    target.mTvBalance = null;

    view7f0902b1.setOnClickListener(null);
    view7f0902b1 = null;
    view7f0902ac.setOnClickListener(null);
    view7f0902ac = null;
  }
}
