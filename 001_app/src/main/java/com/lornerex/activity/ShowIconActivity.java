/*
 * Starts LorneRexService with the start-foreground action, but only when the app may draw
 * overlays. It finishes at once in both cases, so the activity shows no screen of its own.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lornerex.service.LorneRexService;

import app.utils.SystemUtils;

public class ShowIconActivity extends Activity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, LorneRexService.class);
        intent.setAction("com.lornerex.foregroundservice.action.startforeground");
        if (!SystemUtils.canDrawOverlays(this))
        {
          finish();
          return;
        }

        this.startService(intent);
        finish();
    }
}
