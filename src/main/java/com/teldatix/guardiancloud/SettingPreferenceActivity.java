/*
 * Runs the settings screen built from a preference XML: a heart-rate range, a temperature range, a
 * location mode list, a warning sound picked from system notification ringtones, and the app
 * version. The two range entries share one dialog built by showRangeDialog, which keeps its values
 * in Util preferences and shows temperatures as integer tenths with one decimal. The click
 * listeners set upperStr/lowerStr before opening that dialog, and the update methods reuse the
 * upper/lower fields as scratch values. Every summary is rebuilt in onResume, and the sound
 * preference goes out to the system picker and comes back through onActivityResult.
 */
package com.teldatix.guardiancloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingPreferenceActivity extends PreferenceActivity {
  private static final String TAG = "SettingPreferenceActivity";
  
  /**
   * The request code and the dialog ids share the value 1 but are compared in separate places, so
   * they never clash.
   */
  private static final int REQUEST_CODE_PICK_RINGTONE = 1;
  private static final int DIALOG_ID_HR = 1;
  private static final int DIALOG_ID_TE = 2;
  
  Preference mUserManagerPre;
  ListPreference locationModePrefenence;
  
  Preference mHrPreference;
  Preference mTePreference;

  /**
   * Label formats for the range dialog, set by the preference click listeners just before
   * showRangeDialog formats its seek bar labels with them.
   */
  String upperStr;
  String lowerStr;
  /**
   * Scratch values written by updateHrRangeSummary and updateTeRangeSummary each time they run, so
   * they hold whichever range was refreshed last.
   */
  int upper;
  int lower;
  String mHrRangeSummary;
  String mTeRangeSummary;
  
  Preference mWarnPreference;
  /**
   * Last sound URI read or picked; null after Silent or Default is chosen.
   */
  private String mRingtoneUri = null;


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
    
  @Override
  public void onCreate(Bundle icicle) {
    Log.i(TAG, "onCreate(), Create setting activity UI");
    super.onCreate(icicle);
    addPreferencesFromResource(R.xml.setting_layout);
    
    // getActionBar can return null, for example under a theme without an action bar, so it is
    // checked first.
    if(getActionBar()!=null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
      getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.holo_dark_blue));
    }

    mUserManagerPre = findPreference("switch_user_id_preference");

    mHrPreference = findPreference("heartbeat_range_preference");
    Preference.OnPreferenceClickListener hrClickListener = new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        upperStr = getString(R.string.heart_rate_range_upper);
        lowerStr = getString(R.string.heart_rate_range_lower);
        showRangeDialog(DIALOG_ID_HR);
        return true;
      }
    };
    mHrPreference.setOnPreferenceClickListener(hrClickListener);
    
    mTePreference = findPreference("temperature_range_preference");
    Preference.OnPreferenceClickListener teClickListener = new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        upperStr = getString(R.string.temperature_range_upper);
        lowerStr = getString(R.string.temperature_range_lower);
        showRangeDialog(DIALOG_ID_TE);
        return true;
      }
    };
    mTePreference.setOnPreferenceClickListener(teClickListener);

    
    mHrRangeSummary = getString(R.string.heartbeat_range_preference_summary);
    mTeRangeSummary = getString(R.string.temperature_range_preference_summary);
    
    locationModePrefenence = (ListPreference) findPreference("location_mode_preference");
    Preference.OnPreferenceChangeListener locationChangeListener = new Preference.OnPreferenceChangeListener() {

      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        String Entry = (String) newValue;
        final int action = Integer.valueOf(Entry);
        // Parses the chosen value as an int and writes back its decimal form, so a non-numeric
        // value throws NumberFormatException. Setting the value before getEntry makes the summary
        // show the new entry, and returning true lets the preference store it too.
        locationModePrefenence.setValue(Integer.toString(action));
        locationModePrefenence.setSummary(locationModePrefenence.getEntry());
      
        return true;
      }
    };
    locationModePrefenence.setOnPreferenceChangeListener(locationChangeListener);
    
    mWarnPreference = findPreference("warnning_sound_preference");
    Preference.OnPreferenceClickListener warnClickListener = new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        doPickRingtone();        
        return true;
      }
    };
    mWarnPreference.setOnPreferenceClickListener(warnClickListener);
    
    Preference p = findPreference("current_version_preference");
    // The summary shows versionName and versionCode together.
    p.setSummary(getCurrentVersion());
  }
  
  /**
   * Opens the system ringtone picker for notification sounds, offering Silent but no Default
   * entry.
   */
  private void doPickRingtone() {
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    
    // Hide the 'Default' entry
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
    // Show only notification sounds
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone_dialog_title)); 
    // Show 'Silent'
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
    
    // The stored sound defaults to the system notification ringtone, or "" if there is none; a
    // non-empty value is passed as the existing URI so the picker opens with it selected.
    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    mRingtoneUri = Util.getPrefKeyValue("warnning_sound_preference", defaultUri != null ? defaultUri.toString() : "");
    if (mRingtoneUri != null && mRingtoneUri.length() > 0) {
      intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingtoneUri));
    }
    
    Log.i("tom","====mRingtoneUri=="+mRingtoneUri); 
    startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
  }
  
  @Override  
  public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    Log.i("tom","====resultCode=="+resultCode); 
    // Only RESULT_OK for the ringtone request is handled; cancelling leaves the stored sound
    // untouched.
    if (resultCode == RESULT_OK) {  
      switch (requestCode) { 
          case REQUEST_CODE_PICK_RINGTONE:            
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);  
            handleRingtonePicked(uri);  
            break;          
      }  
    }
  }
  
  private void handleRingtonePicked(Uri pickedUri) {
    // Choosing Silent returns a null URI. Both that and a default-ringtone URI are stored as an
    // empty string and shown with a blank summary.
    if (pickedUri == null || RingtoneManager.isDefault(pickedUri)) {
      mRingtoneUri = null;
      Util.setPrefKeyValue("warnning_sound_preference", "");
      mWarnPreference.setSummary("");
    } else {
      mRingtoneUri = pickedUri.toString();
      Log.i("tom","==h==mRingtoneUri=="+mRingtoneUri); 
      Util.setPrefKeyValue("warnning_sound_preference", mRingtoneUri);
      // Any other pick is stored as its URI string and the summary shows the ringtone's title.
      Ringtone tone = RingtoneManager.getRingtone(this, pickedUri);
      mWarnPreference.setSummary(tone.getTitle(this));
    }    
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy()");
    super.onDestroy();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // All summaries are rebuilt on every resume, so values changed elsewhere appear when the user
    // returns.
    updateHrRangeSummary();
    updateTeRangeSummary();
    locationModePrefenence.setSummary(locationModePrefenence.getEntry());
    updateWarnSoundSummary();
  }
  
  @Override
  protected void onStart() {
    Log.i(TAG, "onStart(), SettingActivity starts!");
    super.onStart();
  }

  private void updateWarnSoundSummary() {
    // 确定默认响铃
    Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
    String defaultQuantityRingtone = defaultUri != null ? defaultUri.toString() : "";
    // Uses the same default as doPickRingtone, so the summary names the sound the picker would
    // preselect; an empty value leaves the summary blank.
    String ringtoneUri = Util.getPrefKeyValue("warnning_sound_preference", defaultQuantityRingtone);
    if (ringtoneUri != null && ringtoneUri.length() > 0) {
      Ringtone tone = RingtoneManager.getRingtone(this, Uri.parse(ringtoneUri));  
      String name = tone.getTitle(this);  
      mWarnPreference.setSummary(name);
    } else {
      mWarnPreference.setSummary("");
    }
  }
  
  private void updateHrRangeSummary() {
    // Heart-rate bounds are whole numbers, defaulting to 50 and 200. The smaller value is always
    // printed first, and equal values take the else branch, which prints the same pair.
    upper = Util.getPrefKeyValue("heartbeat_upper", 200);
    lower = Util.getPrefKeyValue("heartbeat_lower", 50);
    
    if (upper > lower) {
      mHrPreference.setSummary(String.format(mHrRangeSummary, lower, upper));
    } else {
      mHrPreference.setSummary(String.format(mHrRangeSummary, upper, lower));
    }
  }

  private void updateTeRangeSummary() {
    // Temperatures are stored as integer tenths, so the defaults 300 and 380 print as 30.0 and
    // 38.0; the smaller value again comes first.
    upper = Util.getPrefKeyValue("temperature_upper", 380);
    lower = Util.getPrefKeyValue("temperature_lower", 300);
    
    if (upper > lower) {
      mTePreference.setSummary(String.format(mTeRangeSummary, String.format("%.1f", ((float)lower)/10.0f), String.format("%.1f", ((float)upper)/10.0f)));
    } else {
      mTePreference.setSummary(String.format(mTeRangeSummary, String.format("%.1f", ((float)upper)/10.0f), String.format("%.1f", ((float)lower)/10.0f)));
    }
  }
  
  /**
   * Builds a new dialog on each call, for heart rate or temperature depending on id. The seek bars
   * hold the raw stored values and the labels show them through upperStr and lowerStr.
   */
  private void showRangeDialog(final int id) {
    View rootView = View.inflate(SettingPreferenceActivity.this, R.layout.set_range_layout, null);

    final TextView upperTxt = (TextView) rootView.findViewById(R.id.upper_limit_txt);
    final TextView lowerTxt = (TextView) rootView.findViewById(R.id.lower_limit_txt);
    final SeekBar upperSb = (SeekBar) rootView.findViewById(R.id.upper_limit_sb);
    final SeekBar lowerSb = (SeekBar) rootView.findViewById(R.id.lower_limit_sb);

    upperSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Heart rate is shown as the integer progress; temperature divides it by 10, so 375 shows
        // as 37.5.
        if (id == DIALOG_ID_HR) {
          upperTxt.setText(String.format(upperStr, progress));
        } else {
          upperTxt.setText(String.format(upperStr, String.format("%.1f", (float)progress/10.0f)));
        }
      }
    });
    
    lowerSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        
      }
      
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (id == DIALOG_ID_HR) {
          lowerTxt.setText(String.format(lowerStr, progress));
        } else {
          lowerTxt.setText(String.format(lowerStr, String.format("%.1f", (float)progress/10.0f)));
        }
      }
    });
    
    // setMax comes before setProgress so stored values above SeekBar's default maximum of 100,
    // such as the 200 heart-rate default, are not clamped. Changing the progress also fires the
    // listeners above, which fills in the labels.
    if (id == DIALOG_ID_HR) {
      upperSb.setMax(200);
      lowerSb.setMax(200);
      int upper = Util.getPrefKeyValue("heartbeat_upper", 200);
      int lower = Util.getPrefKeyValue("heartbeat_lower", 50);
      upperSb.setProgress(upper);
      lowerSb.setProgress(lower);
    } else {
      // A maximum of 400 tenths lets the temperature bars reach 40.0.
      upperSb.setMax(400);
      lowerSb.setMax(400);
      int upper = Util.getPrefKeyValue("temperature_upper", 380);
      int lower = Util.getPrefKeyValue("temperature_lower", 300);
      upperSb.setProgress(upper);
      lowerSb.setProgress(lower);
    }
    
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    
    if (id == DIALOG_ID_HR) {
      builder.setTitle(R.string.heartbeat_range_preference_title);
    } else {
      builder.setTitle(R.string.temperature_range_preference_title);
    }
    builder.setView(rootView);
    
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    
    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Saves on OK; Cancel discards the seek bar positions.
              dialog.dismiss();

              // a reversed range is stored swapped
              if (upperSb.getProgress() >= lowerSb.getProgress()) {
                // An upper bar of 60 with a lower bar of 120 is saved as upper 120 and lower 60.
                // The summary is refreshed at once because closing the dialog does not trigger
                // onResume.
                if (id == DIALOG_ID_HR) {
                  Util.setPrefKeyValue("heartbeat_upper", upperSb.getProgress());
                  Util.setPrefKeyValue("heartbeat_lower", lowerSb.getProgress());
                  updateHrRangeSummary();
                } else {
                  Util.setPrefKeyValue("temperature_upper", upperSb.getProgress());
                  Util.setPrefKeyValue("temperature_lower", lowerSb.getProgress());
                  updateTeRangeSummary();
                }
              } else {
                if (id == DIALOG_ID_HR) {
                  Util.setPrefKeyValue("heartbeat_upper", lowerSb.getProgress());
                  Util.setPrefKeyValue("heartbeat_lower", upperSb.getProgress());
                  updateHrRangeSummary();
                } else {
                  Util.setPrefKeyValue("temperature_upper", lowerSb.getProgress());
                  Util.setPrefKeyValue("temperature_lower", upperSb.getProgress());
                  updateTeRangeSummary();
                }
              }
            }
         });
    builder.create().show();
  }
  
  /**
   * Returns "versionName (versionCode)", for example "1.2 (5)"; if the package lookup fails it
   * returns " (0)" from the initial values.
   */
  private String getCurrentVersion(){
    String strVersion = "";
    int intVersion = 0;
    try {
        strVersion = getPackageManager().getPackageInfo(
        getPackageName(), 0).versionName;
        intVersion = getPackageManager().getPackageInfo(
        getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    return strVersion + " (" + intVersion + ")";
  }
}
