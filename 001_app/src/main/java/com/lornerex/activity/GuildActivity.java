/*
 * Shows an HTML-formatted guide message passed in the "message_extra" extra, with a confirm
 * button. In this document it is started by InitSettingActivity.showGuideMessage, which fills that
 * extra from a string resource. Confirming writes 3 under MainActivity.LAUNCH_TIME_KEY in the
 * preference store and closes the screen. If there is no intent or no message, the activity
 * finishes.
 */
package com.lornerex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;

import app.prefs.PreferenceStore;

import java.util.Locale;

public class GuildActivity extends AppCompatActivity {
  @Override
  public void attachBaseContext(Context newBase) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Resources res = newBase.getResources();
      Configuration config = res.getConfiguration();
      if (SplashActivity.language == null) {
        SplashActivity.language =
          PreferenceStore.getInstance(newBase).getString("key_language", "");
      }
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
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);
    String message = null;
    Intent intent = getIntent();
    // With a null intent, message stays null, so the check below also calls finish().
    if (intent != null) {
      message = intent.getStringExtra("message_extra");
    } else {
      finish();
    }
    if (message == null) {
      // finish() does not stop onCreate, so the confirm button's listener is still set for an
      // activity that is closing.
      finish();
    } else {
      TextView tvMessage = findViewById(R.id.tv_message);
      // The message is parsed as HTML, so tags in the string resource are shown as formatting
      // rather than as text.
      tvMessage.setText(Html.fromHtml(message));
    }
    findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The write is asynchronous and is not waited on before the screen closes.
        PreferenceStore.getInstance(GuildActivity.this).putIntAsync(
          MainActivity.LAUNCH_TIME_KEY, 3);
        finish();
      }
    });
  }
}
