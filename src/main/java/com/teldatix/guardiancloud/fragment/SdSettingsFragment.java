/*
 * Shows a one-line-per-entry summary of up to four speed-dial numbers held in a WSettings, and
 * opens a dialog prefilled with those numbers. The summary is rebuilt on every onResume and
 * whenever updateWSetting hands in new settings. Both paths go through updateSdSummary, which
 * needs the TextView bound in onCreateView. Tapping the row opens the dialog only once settings
 * are present.
 */
package com.teldatix.guardiancloud.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthDayLog;
import com.teldatix.guardiancloud.R;
import com.teldatix.guardiancloud.bean.WSettings;

public class SdSettingsFragment extends BaseFragment{
  private static final String TAG = "DataFragment";

  /**
   * Source of all four numbers. It is null until the second constructor or updateWSetting supplies
   * it, and both the summary and the dialog are skipped while it is null.
   */
  WSettings mWSettings = null;
  Cursor cursorWs;

  //紧急联系人
  private RelativeLayout speedDialLayout;
  //紧急联系人
  private TextView speedDialTv;

  public SdSettingsFragment() {

  }

  /**
   * Lets the caller supply settings up front, so the first onResume can already fill the summary.
   */
  public SdSettingsFragment(WSettings mws) {
    mWSettings = mws;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.sd_settings_layout, null);

    //紧急联系人
    speedDialLayout = (RelativeLayout) view.findViewById(R.id.speed_dial_layout);
    // Guarded so a tap before any settings arrive does nothing instead of opening an empty dialog.
    speedDialLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mWSettings != null) {
          showEmergencyDialog(mWSettings);
        }
      }
    });

    //紧急联系人
    speedDialTv = (TextView) view.findViewById(R.id.speed_dial_summary);

    // The handler field is inherited, and a new one is created each time the view is built.
    mHandler = new MyHandler(getActivity());

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    HealthDayLog.i(TAG, "onCreate ======>");
  }

  @Override
  public void onDestroy() {
    HealthDayLog.d(TAG, "-->onDestroy");
    super.onDestroy();
  }

  /**
   * May be called before the fragment is attached or its view exists. In that case only the field
   * is stored, and onResume draws it later.
   */
  public void updateWSetting(WSettings mws){
    mWSettings = mws;
    updateSdSummary();
  }

  @Override
  public void onResume() {
    HealthDayLog.d(TAG, "-->onResume");
    super.onResume();

    updateSdSummary();
  }

  /**
   * Each non-empty number becomes "label:number", and a newline is added only when something is
   * already in the builder, so skipped slots leave no blank lines. Example: ec1 "", ec2 "123", ec3
   * null, ec4 "456" gives "<number_two>:123\n<number_four>:456".
   */
  private void updateSdSummary(){
    // isAdded is checked first because getString below needs the fragment attached to a context.
    if (!isAdded() || mWSettings == null) {
      return;
    }

    String ec1 = mWSettings.getSdNum1(); // 紧急电话1
    String ec2 = mWSettings.getSdNum2(); // 紧急电话2
    String ec3 = mWSettings.getSdNum3(); // 紧急电话3
    String ec4 = mWSettings.getSdNum4(); // 紧急电话4

    String number_one = getString(R.string.number_one);
    String number_two = getString(R.string.number_two);
    String number_three = getString(R.string.number_three);
    String number_four = getString(R.string.number_four);

    StringBuilder sb = new StringBuilder();
    if (ec1 != null && ec1.length() > 0) {
      sb.append(number_one);
      sb.append(":");
      sb.append(ec1);
    }

    if (ec2 != null && ec2.length() > 0) {
      if(sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(number_two);
      sb.append(":");
      sb.append(ec2);
    }

    if (ec3 != null && ec3.length() > 0) {
      if(sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(number_three);
      sb.append(":");
      sb.append(ec3);
    }

    if (ec4 != null && ec4.length() > 0) {
      if(sb.length() > 0) {
        sb.append("\n");
      }
      sb.append(number_four);
      sb.append(":");
      sb.append(ec4);
    }

    // An empty builder means all four numbers were null or empty, so the not_set text is shown
    // instead.
    if(sb.length() > 0) {
      speedDialTv.setText(sb.toString());
    } else {
      speedDialTv.setText(R.string.not_set);
    }
  }

  /***
   * 显示紧急联系人对话框
   * @param mWSettings
   */
  private void showEmergencyDialog(final WSettings mWSettings) {
    // The dialog's own layout is inflated fresh on every open, so edits from a cancelled dialog
    // are not kept.
    View dialogView = View.inflate(getActivity(), R.layout.set_speed_dial_layout, null);
    final EditText phoneOneEdit = (EditText) dialogView.findViewById(R.id.phone_one_edit);
    final EditText phoneTwoEdit = (EditText) dialogView.findViewById(R.id.phone_two_edit);
    final EditText phoneThreeEdit = (EditText) dialogView.findViewById(R.id.phone_three_edit);
    final EditText phoneFourEdit = (EditText) dialogView.findViewById(R.id.phone_four_edit);

    phoneOneEdit.setText(mWSettings.getSdNum1());
    phoneTwoEdit.setText(mWSettings.getSdNum2());
    phoneThreeEdit.setText(mWSettings.getSdNum3());
    phoneFourEdit.setText(mWSettings.getSdNum4());

    AlertDialog.Builder speedDialBuilder = new AlertDialog.Builder(getActivity());
    speedDialBuilder.setTitle(R.string.speed_dial);
    speedDialBuilder.setView(dialogView);
    // Cancel only dismisses; the settings object is left unchanged.
    speedDialBuilder.setNegativeButton(R.string.cancel,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          dialog.dismiss();
        }
      }
    );

    // OK dismisses first and then reads the four edit fields as strings.
    speedDialBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String sdNum1 = phoneOneEdit.getText().toString();
        String sdNum2 = phoneTwoEdit.getText().toString();
        String sdNum3 = phoneThreeEdit.getText().toString();
        String sdNum4 = phoneFourEdit.getText().toString();
      }
    });
    speedDialBuilder.create().show();
  }
}
