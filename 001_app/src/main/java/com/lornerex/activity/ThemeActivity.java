/*
 * Lets the user pick an icon theme from a grid built from the application's theme icon list. A tap
 * stores the tapped position as the theme in two places: the "theme" result extra with RESULT_OK,
 * and directly on LorneRexApplication. The screen then closes with the same enter transition used
 * by back navigation.
 */
package com.lornerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;

import app.ui.anim.ActivityTransitions;
import app.adapter.ThemeGridAdapter;

public class ThemeActivity extends AppCompatActivity {

    public LorneRexApplication touchApp;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.applyEnterTransition(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        touchApp = (LorneRexApplication) getApplicationContext();
        setContentView(R.layout.activity_theme);
        GridView themeGrid = findViewById(R.id.theme_grid);
        // Passes 0 as the resource id. Grid positions index the list returned by getThemeIcons, so
        // position 2 selects its third entry.
        ThemeGridAdapter themeAdapter = new ThemeGridAdapter(this, 0, touchApp.getThemeIcons());
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("theme", position);
                // The result is set before finish so the caller receives it.
                ThemeActivity.this.setResult(RESULT_OK, result);
                ThemeActivity.this.getTouchApp().setIconTheme(position);
                ThemeActivity.this.finish();
                ActivityTransitions.applyEnterTransition(ThemeActivity.this);
            }
        });
    }



    private LorneRexApplication getTouchApp() {
        return touchApp;
    }
}
