/*
 * Shows a checkbox preference inside custom row and widget layouts, with the checkbox view driving
 * the checked state. onCreateView inflates the row and places the widget layout into the frame
 * with id android.R.id.widget_frame. onBindView then copies the enabled and checked state onto
 * those views and hooks the checkbox's change listener. It also sends a click accessibility event
 * when an earlier toggle requested one.
 */
package com.teldatix.custom.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Checkable;
import android.widget.CompoundButton;

import com.teldatix.guardiancloud.R;

public class HCheckPreference extends CheckBoxPreference {
	private int mLayoutResId;
	private int mWidgetLayoutResId;
	private boolean mShouldDisableView;
	private boolean mSendAccessibilityEventViewClickedType;
	private AccessibilityManager mAccessibilityManager;
	private Context mContext;

	public HCheckPreference(Context context, AttributeSet attrset, int defStyle) {
		super(context, attrset);
		
		
		// Custom layouts for the preference row and its checkbox widget.
		mLayoutResId = R.layout.hcustom_pref_common_top;
		mWidgetLayoutResId = R.layout.hcustom_checkbox_layout;
		
		// Makes onBindView apply the enabled state to the whole row tree.
		mShouldDisableView = true;
		mContext = context;
		
		mAccessibilityManager =
		(AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
	}

	public HCheckPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.checkBoxPreferenceStyle);
		
	}
	
	public HCheckPreference(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(mLayoutResId, parent, false);

		// A widget layout id of zero skips the widget; otherwise the widget is attached directly
		// into the frame.
		if (mWidgetLayoutResId != 0) {
			final ViewGroup widgetFrame = (ViewGroup) view
					.findViewById(android.R.id.widget_frame);
			layoutInflater.inflate(mWidgetLayoutResId, widgetFrame);
		}

		return view;
	}

	@Override
	protected void onBindView(View view) {
		view.setClickable(true);
		
		if (mShouldDisableView) {
			setEnabledStateOnViews(view, isEnabled());
		}
		
		View checkboxView = view.findViewById(android.R.id.checkbox);
		if (checkboxView != null && checkboxView instanceof Checkable) {
			((Checkable) checkboxView).setChecked(isChecked());
			
			// The cast requires the checkable view in the widget layout to be a SwitchButton; any
			// other Checkable throws ClassCastException here.
			SwitchButton checkbox = (SwitchButton) checkboxView;
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Marks an accessibility event to be sent on the next bind.
					mSendAccessibilityEventViewClickedType = true;
					// callChangeListener lets the preference's change listener veto the new value,
					// and setChecked then stores an accepted value.
					if (!callChangeListener(isChecked)) {
						// Listener rejected the change.
						return;
					}

					setChecked(isChecked);
				}
			});
			
			// The event is sent once per request, and only when accessibility is on and the
			// checkbox is enabled.
			if (mSendAccessibilityEventViewClickedType
					&& mAccessibilityManager.isEnabled() && checkboxView.isEnabled()) {
				mSendAccessibilityEventViewClickedType = false;
				checkboxView.sendAccessibilityEventUnchecked(
						AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED));
			}
			
		}
		
		super.onBindView(view);
	}
	
	/**
	 * Applies the enabled flag to the view and, recursively, to every descendant.
	 */
	private void setEnabledStateOnViews(View v, boolean enabled) {
		v.setEnabled(enabled);

		if (v instanceof ViewGroup) {
			final ViewGroup vg = (ViewGroup) v;
			for (int i = vg.getChildCount() - 1; i >= 0; i--) {
				setEnabledStateOnViews(vg.getChildAt(i), enabled);
			}
		}
	}
}
