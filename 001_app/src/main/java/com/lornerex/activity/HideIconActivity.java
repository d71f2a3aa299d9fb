/*
 * Starts LorneRexService with the start-foreground action and the show-icon extra set to false,
 * but only when the overlay permission is granted. It then closes at once without showing any UI.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.service.LorneRexService;

import app.items.ControlCenterConfig;
import app.utils.SystemUtils;

public class HideIconActivity extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = new Intent(this, LorneRexService.class);
    intent.setAction("com.lornerex.foregroundservice.action.startforeground");
    intent.putExtra(ControlCenterConfig.showIconKey, false);
    // The intent is built first but sent only with overlay permission; both paths finish the
    // activity.
    if (!SystemUtils.canDrawOverlays(this)) {
      finish();
      return;
    }
    startService(intent);
    finish();
  }
}
