/*
 * Lets the user choose which action runs on one click, double click and long press of the floating
 * control. The screen shows each gesture's current choice by reading a stored action id from the
 * application and looking it up in ActionItems. Tapping a row opens an ItemSelectDialog. The
 * picked item's action is then stored, the row's label is updated, and LorneRexService is told to
 * reload that gesture. The activity picks its locale in attachBaseContext from the static
 * SplashActivity.language, which is read from preferences only once. Users who have not purchased
 * also see a store button with a running shine animation.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.service.LorneRexService;

import app.dialog.ItemSelectDialog;
import app.items.ActionItems;
import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.SystemUtils;

import java.util.HashMap;
import java.util.Locale;

public class GestureSettingActivity extends AppCompatActivity {
  public TextView oneClickText;
  public TextView doubleClickText;
  public TextView longPressText;
  public LorneRexApplication lorneRexApp;
  public ViewGroup homeButton;
  /**
   * Keys 1, 2 and 3 map to the localized names for one click, double click and long press; the map
   * is filled in onCreate.
   */
  public HashMap<Integer, String> labels = new HashMap<>();

  @Override
  public void attachBaseContext(Context newBase) {
    // The locale override is applied only on API 26 and up; older versions attach the base context
    // unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Resources res = newBase.getResources();
      Configuration config = res.getConfiguration();
      // SplashActivity.language is a static shared by all activities, so only the first one to
      // attach reads the preference, which defaults to an empty string.
      if (SplashActivity.language == null) {
        SplashActivity.language =
          PreferenceStore.getInstance(newBase).getString("key_language", "");
      }
      // "zh" and "zh-rTW" map to explicit Chinese locales. Any other stored value is passed
      // straight through as a language code; none keeps the device's.
      if (SplashActivity.language.equals("zh")) {
        config.setLocale(Locale.SIMPLIFIED_CHINESE);
        newBase = newBase.createConfigurationContext(config);
      } else if (SplashActivity.language.equals("zh-rTW")) {
        config.setLocale(Locale.TRADITIONAL_CHINESE);
        newBase = newBase.createConfigurationContext(config);
      } else if (!SplashActivity.language.isEmpty()) {
        config.setLocale(new Locale(SplashActivity.language));
        newBase = newBase.createConfigurationContext(config);
      }
    }
    super.attachBaseContext(newBase);
  }

  /**
   * Sends a gesture update to the service only when MainActivity.serviceRunning is set and the
   * overlay permission is granted. Otherwise the intent is dropped, but the new value has already
   * been stored by the caller.
   */
  public void sendServiceAction(String action) {
    if (MainActivity.serviceRunning && SystemUtils.canDrawOverlays(this)) {
      Intent intent = new Intent(this, LorneRexService.class);
      intent.setAction(action);
      startService(intent);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // super.onBackPressed finishes the activity first, and the exit transition is applied to that
    // finish.
    ActivityTransitions.applyExitTransition(this);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_gesture_settings);
    this.lorneRexApp = (LorneRexApplication) getApplicationContext();

    this.homeButton = findViewById(R.id.btn_home);
    homeButton.setOnClickListener(clickListener);
    if (!MainActivity.purchased) {
      homeButton.setVisibility(ViewGroup.VISIBLE);

      ImageView shineImg = findViewById(R.id.shine_anim);
      // The shine_anim view's drawable must be an AnimationDrawable, or this cast throws.
      AnimationDrawable animation = (AnimationDrawable) shineImg.getDrawable();
      animation.start();
    } else {
      homeButton.setVisibility(ViewGroup.GONE);
    }

    labels.put(1, getString(R.string.one_click));
    labels.put(2, getString(R.string.double_click));
    labels.put(3, getString(R.string.long_press));
    findViewById(R.id.one_click).setOnClickListener(clickListener);
    findViewById(R.id.double_click).setOnClickListener(clickListener);
    findViewById(R.id.long_press).setOnClickListener(clickListener);
    findViewById(R.id.btn_back).setOnClickListener(clickListener);

    oneClickText = findViewById(R.id.one_click_item);
    doubleClickText = findViewById(R.id.double_click_item);
    longPressText = findViewById(R.id.long_press_item);

    // Each stored int is an action id looked up in ActionItems.getItemsById(). An id with no entry
    // gives null, so getName throws a NullPointerException, which is caught and closes the screen.
    // finish() does not return, so the rest of onCreate still runs.
    try {
      oneClickText.setText(ActionItems.getItemsById().get(lorneRexApp.getStoredInt("one_click"))
        .getName());
      doubleClickText.setText(ActionItems
        .getItemsById().get(lorneRexApp.getStoredInt("double_click"))
        .getName());
      longPressText.setText(ActionItems.getItemsById().get(lorneRexApp
        .getStoredInt("long_press"))
        .getName());
    } catch (NullPointerException e) {
      finish();
    }

    ((ImageView) findViewById(R.id.iv_one_click))
      .setColorFilter(getResources().getColor(R.color.item_back_icon), PorterDuff.Mode.MULTIPLY);
    ((ImageView) findViewById(R.id.iv_double_click))
      .setColorFilter(getResources().getColor(R.color.item_back_icon), PorterDuff.Mode.MULTIPLY);
    ((ImageView) findViewById(R.id.iv_long_press))
      .setColorFilter(getResources().getColor(R.color.item_back_icon), PorterDuff.Mode.MULTIPLY);
    updateViews();

    // Refreshes the shared static flag so that sendServiceAction checks the service's current
    // state, not the state left by another screen.
    MainActivity.serviceRunning = SystemUtils.isServiceRunning(this, LorneRexService.class);
  }

  public View.OnClickListener clickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      switch (v.getId()) {

        case R.id.btn_home:
          MainActivity.openBoosterStore(GestureSettingActivity.this);
          break;

        case R.id.one_click:
        case R.id.double_click:
        case R.id.long_press:
          // The clicked row's view id is passed to the dialog and comes back as the id argument of
          // onItemSelected, which picks the gesture to update.
          ItemSelectDialog dialog = new ItemSelectDialog(GestureSettingActivity.this, v.getId());
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
          });
          dialog.setListener(new ItemSelectDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(int id, int index) {
              // The index refers to the default item list, but the value stored is
              // item.getAction(). That is the key onCreate uses with getItemsById. For example,
              // picking index 2 stores the action of the third default item, not the number 2.
              ActionItem item = ActionItems.getDefaultItems().get(index);
              switch (id) {
                case R.id.one_click:
                  oneClickText.setText(item.getName());
                  lorneRexApp.putStoredInt("one_click", item.getAction());
                  // Each gesture has its own action string, so the service can reload only the
                  // gesture that changed.
                  sendServiceAction("com.lornerex.foregroundservice.action.update.oneclick");
                  break;
                case R.id.double_click:
                  doubleClickText.setText(item.getName());
                  lorneRexApp.putStoredInt("double_click", item.getAction());
                  sendServiceAction("com.lornerex.foregroundservice.action.update.doubleclick");
                  break;
                case R.id.long_press:
                  longPressText.setText(item.getName());
                  lorneRexApp.putStoredInt("long_press", item.getAction());
                  sendServiceAction("com.lornerex.foregroundservice.action.update.longclick");
                  break;
              }
            }
          });
          break;

        case R.id.btn_back: {
          // This button closes the screen itself, so the exit transition is applied here as well
          // as in onBackPressed.
          finish();
          ActivityTransitions.applyExitTransition(GestureSettingActivity.this);
          break;
        }
      }
    }
  };

  public void updateViews() {

  }
}
