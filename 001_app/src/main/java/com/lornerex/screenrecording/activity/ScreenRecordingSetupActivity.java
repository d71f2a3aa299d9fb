/*
 * Settings screen for screen recording: it inflates the preferences from XML, binds each one to a
 * field, and shows its stored value as a summary. A change listener keeps those summaries current,
 * but it is registered only between onResume and onPause. Before asking for storage or audio
 * permission, it stops the recording service if the shared MainActivity.serviceRunning flag says
 * it is running. The permission result then restarts it. onPostCreate inserts a toolbar above the
 * preference list, and attachBaseContext applies a stored language on Android O and later.
 */
package com.lornerex.screenrecording.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.screenrecording.folderpicker.FolderChooser;
import com.lornerex.service.LorneRexService;

import app.prefs.PreferenceStore;
import app.recording.files.DoneCallback;
import app.utils.SystemUtils;
import app.ui.anim.ActivityTransitions;

import java.io.File;
import java.util.Locale;

/**
 * The preference fields below are null until initPreferences runs from onCreate; the listener and
 * permission callbacks use them without null checks.
 */
@TargetApi(21)
public class ScreenRecordingSetupActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener, DoneCallback {
  /**
   * Taken from the preference screen in initPreferences; buildFileName and getStringPref read it,
   * so neither may run before that assignment.
   */
  public SharedPreferences sharedPreferences;

  public FolderChooser folderPref;
  public ListPreference frameRatePref;
  public ListPreference bitratePref;
  public ListPreference fileNamePref;
  public EditTextPreference filePrefixPref;
  public CheckBoxPreference audioPref;


  @Override public void attachBaseContext(Context newBase) {
    Context context = newBase;
    // Below API 26 the base context is passed on unchanged, so the stored language has no effect
    // there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      Locale locale;

      Configuration configuration = newBase.getResources().getConfiguration();

      // The language is cached in a static field and read from PreferenceStore only when that
      // field is still null, with an empty default.
      if(SplashActivity.language == null)
        SplashActivity.language = PreferenceStore.getInstance(newBase).getString("key_language","");
      // "zh" and "zh-rTW" map to the simplified and traditional Chinese locales; any other code is
      // passed to Locale as it stands, and none chosen keeps the device's.
      if (SplashActivity.language.equals("zh"))
        locale = Locale.SIMPLIFIED_CHINESE;
      else if (SplashActivity.language.equals("zh-rTW"))
        locale = Locale.TRADITIONAL_CHINESE;
      else
        locale = SplashActivity.language.isEmpty() ? Locale.getDefault() : new Locale(SplashActivity.language);

      configuration.setLocale(locale);
      // Resources loaded through the returned context use the chosen locale; the activity sees it
      // only because this context is handed to super.
      context = newBase.createConfigurationContext(configuration);
    }

    super.attachBaseContext(context);

  }



  /**
   * Joins the prefix and the raw date pattern without formatting any date; with the defaults the
   * result is "recording_yyyyMMdd_hhmmss", used only as a summary.
   */
  public String buildFileName() {
    String dateFormat = sharedPreferences.getString(getString(R.string.file_format_key), "yyyyMMdd_hhmmss");
    String prefix = sharedPreferences.getString(getString(R.string.file_prefix_key), "recording");
    return prefix + "_" + dateFormat;


  }

  /**
   * Reads a string preference.
   */
  public final String getStringPref(String key, String defValue) {
    return sharedPreferences.getString(key, defValue);
  }

  @SuppressWarnings("deprecation") public final void initPreferences() {
    // The fallback folder is a "Screenrecorder" directory under the external storage root, used
    // for both the chooser's current folder and its summary.
    String defaultFolder = new File(Environment.getExternalStorageDirectory() +
                                        File.separator + "Screenrecorder").getPath();

    // Must come first, because every getStringPref call below reads this field.
    sharedPreferences = getPreferenceScreen().getSharedPreferences();
    folderPref = (FolderChooser) findPreference(getString(R.string.pref_folder_key));
    folderPref.setCurrentFolder(getStringPref(getString(R.string.pref_folder_key), defaultFolder));
    folderPref.setSummary(getStringPref(getString(R.string.pref_folder_key), defaultFolder));
    // The chooser reports back through onDone, which does nothing here.
    folderPref.setDoneCallback(this);
    frameRatePref = (ListPreference) findPreference(getString(R.string.pref_framerate_key));
    bitratePref = (ListPreference) findPreference(getString(R.string.pref_bitrate_key));
    frameRatePref.setSummary(getStringPref(getString(R.string.pref_framerate_key), "30"));
    // Bit rate
    float bitrateInMBits = toMbps(Integer.parseInt(getStringPref(getString(R.string.pref_bitrate_key), "7130317")));
    bitratePref.setSummary(bitrateInMBits + " Mbps");
    // File name
    fileNamePref = (ListPreference) findPreference(getString(R.string.file_format_key));
    filePrefixPref = (EditTextPreference) findPreference(getString(R.string.file_prefix_key));
    fileNamePref.setSummary(buildFileName());
    filePrefixPref.setSummary(getStringPref(getString(R.string.file_prefix_key), "recording"));
    // Audio recording
    audioPref = (CheckBoxPreference) findPreference(getString(R.string.pref_audio_key));
    // Manually update state if needed
    if (audioPref.isChecked()) enableAudio();
    // Storage permission
    requestStoragePermission();
  }

  public void enableAudio() {
    // Request audio recording permission if needed
    requestAudioPermission();
  }

  /**
   * Request codes let onRequestPermissionsResult tell the audio and storage prompts apart.
   */
  static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1001;

  public void requestAudioPermission() {
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

      // The service is stopped only when the permission is missing; the RECORD_AUDIO branch of
      // onRequestPermissionsResult starts it again whatever the answer.
      stopRecordingService();

      ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        PERMISSIONS_REQUEST_RECORD_AUDIO);
    }
  }

  static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1000;

  /**
   * Returns true only if the permission is already held. Otherwise it returns false at once after
   * showing a non-cancelable explanation, whose OK button opens the system prompt.
   */
  public boolean requestStoragePermission() {
    boolean hasPermission = true;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

      stopRecordingService();
      hasPermission = false;
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.title_permission));
      builder.setMessage(getString(R.string.message_permission));
      builder.setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Ask the system for the storage permission
          ActivityCompat.requestPermissions(ScreenRecordingSetupActivity.this,
                   new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                   PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
      });
      builder.setCancelable(false);
      builder.create().show();

    }
    return hasPermission;
  }

  /**
   * Choosing yes runs the whole request again, so a denial can repeat the explanation, prompt and
   * this dialog until the user grants or picks no.
   */
  public final void showStorageDeniedDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.title_permission_denied);
    builder.setMessage(R.string.message_permission_denied);
    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        requestStoragePermission();
      }
    });
    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Do nothing
      }
    });
    builder.setIconAttribute(android.R.attr.alertDialogIcon);
    builder.setCancelable(false);
    builder.create().show();
  }

  public void startRecordingService() {
    // The flag is set in onCreate from the real service state; when it is false neither start nor
    // stop sends an intent. stopRecordingService does not clear it, so a later start still fires.
    if (!MainActivity.serviceRunning) {
      return;
    }

    Intent intent = new Intent(this, LorneRexService.class);
    intent.setAction("com.lornerex.foregroundservice.action.startforeground");
    startService(intent);

  }

  public void stopRecordingService() {
    if (!MainActivity.serviceRunning) {
      return;
    }

    Intent intent = new Intent(this, LorneRexService.class);
    intent.setAction("com.lornerex.foregroundservice.action.stopforeground");
    startService(intent);
  }

  /**
   * Divides by 1024 × 1024 = 1048576, so the result is in binary megabits.
   */
  public final float toMbps(float bps) {
    return bps / (1024 * 1024);
  }


  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // The exit animation is applied after super has begun finishing the activity, matching the
    // toolbar's navigation click.
    ActivityTransitions.applyExitTransition(this);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The preferences must be inflated before initPreferences looks them up by key and casts them.
    addPreferencesFromResource(R.xml.scr_preferences);

    initPreferences();

    // Refreshed after initPreferences, so any stop request made during initPreferences uses the
    // flag's earlier static value.
    MainActivity.serviceRunning = SystemUtils.isServiceRunning(this, LorneRexService.class);


  }



  @Override public void onPause() {
    super.onPause();

    // Unregistering here means changes made while paused leave summaries stale until
    // initPreferences runs on the next creation.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    Toolbar toolbar;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Load the toolbar as a new root view
      View listView = findViewById(android.R.id.list);
      // Relies on the preference list sitting three levels below a LinearLayout in the activity's
      // layout; the toolbar is inserted at index 0 so it sits above the list.
      LinearLayout rootLayout = (LinearLayout) listView.getParent().getParent().getParent();
      toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, rootLayout, false);
      rootLayout.addView(toolbar, 0);
    }
    else {
      // Move current window content to a temporal view.
      ViewGroup contentView = findViewById(android.R.id.content);
      ListView listView = (ListView) contentView.getChildAt(0);
      // On older versions the list is detached, padded by the action bar height, re-added, and the
      // toolbar is added last so it is drawn on top.
      contentView.removeAllViews();
      // Load the toolbar as a window content
      toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar, contentView, false);
      // Push the window content down by the action bar height
      int paddingTop;
      TypedValue typedValue = new TypedValue();
      if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
        paddingTop = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
      }
      else {
        paddingTop = toolbar.getHeight();
      }
      listView.setPadding(0, paddingTop, 0, 0);
      // Add the window content again (it will be under the toolbar)
      contentView.addView(listView);
      // Add the toolbar on the top
      contentView.addView(toolbar);
    }
    // Configure the toolbar
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same exit sequence as back: finish, then the exit animation.
        finish();
        ActivityTransitions.applyExitTransition(ScreenRecordingSetupActivity.this);
      }
    });
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    switch (requestCode) {
      case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
        // The service is restarted before the result is examined, whether the permission was
        // granted or not. An empty result array leaves the folder preference's enabled state
        // unchanged.
        startRecordingService();
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
          folderPref.setEnabled(false);
          showStorageDeniedDialog();
        }
        else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          folderPref.setEnabled(true);
        }
        return;
      }
      case PERMISSIONS_REQUEST_RECORD_AUDIO: {
        startRecordingService();
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          audioPref.setChecked(true);
        }
        else {
          audioPref.setChecked(false);
        }
        return;
      }
      default:
        return;
    }
  }

  @Override public void onResume() {
    super.onResume();

    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

  }

  // OnSharedPreferenceChangeListener
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    Preference preference = findPreference(key);
    if (preference == null) {
      return;
    }

    // Dispatches on the title resource rather than the key, so each preference's XML title must
    // match one of these strings for its summary to update.
    switch (preference.getTitleRes()) {
      case R.string.pref_framerate_title:
        preference.setSummary(String.valueOf(getStringPref(getString(R.string.pref_framerate_key), "30")));
        break;
      case R.string.pref_bitrate_title:
        float bitrateInMBits = toMbps(Integer.parseInt(getStringPref(getString(R.string.pref_bitrate_key), "7130317")));
        preference.setSummary(bitrateInMBits + " Mbps");
        break;
      case R.string.file_format_title:
        preference.setSummary(buildFileName());
        break;
      // The prefix feeds buildFileName, so a prefix change also refreshes the file format summary.
      case R.string.file_prefix_title:
        EditTextPreference prefixPref = (EditTextPreference) preference;
        prefixPref.setSummary(prefixPref.getText());
        ListPreference fileFormatPref = (ListPreference) findPreference(getString(R.string.file_format_key));
        fileFormatPref.setSummary(buildFileName());
        break;
      case R.string.pref_folder_title:
        break;
      // Checking the box starts the permission request; unchecking it does nothing further.
      case R.string.pref_audio_title:
        CheckBoxPreference audioPref = (CheckBoxPreference) preference;
        if (audioPref.isChecked()) enableAudio();
        break;
      default:
        break;
    }

  }
  @Override
  public void onDone() {
  }
}
