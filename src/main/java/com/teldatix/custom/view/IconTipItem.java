/*
 * A relative-layout row with an icon, a tip line and a content line, filled in through updateView
 * from either resource ids or strings.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.R;

public class IconTipItem extends RelativeLayout {

	private Context mContext;
	private ImageView iconImageView;
	private TextView tipTextView;
	private TextView contentTextView;
	
	/**
	 * Inflates the layout into this view and keeps the three child views that updateView writes
	 * to.
	 */
	public IconTipItem(Context context) {
		super(context, null);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.icon_tip_item_layout, this);
		iconImageView = (ImageView) findViewById(R.id.imageview_icon);
		tipTextView = (TextView) findViewById(R.id.textview_tip);
		contentTextView = (TextView) findViewById(R.id.textview_content);
	}
	
	/**
	 * Inflates nothing and leaves the child view fields unset.
	 */
	public IconTipItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Takes string resource ids for the two texts; the String overload below takes the text
	 * itself. Both rely on the views found by the one-argument constructor.
	 */
	public void updateView(int iconRes, int tipId, int contentId) {
		iconImageView.setImageResource(iconRes);
		tipTextView.setText(tipId);
		contentTextView.setText(contentId);
	}
	
	public void updateView(int iconRes, String tipId, String contentId) {
		iconImageView.setImageResource(iconRes);
		tipTextView.setText(tipId);
		contentTextView.setText(contentId);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	
}
