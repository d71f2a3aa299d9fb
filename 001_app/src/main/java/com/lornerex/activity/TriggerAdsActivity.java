/*
 * Shows a result screen straight after creation: onCreate reads the optional "ram" extra, inflates
 * the layout, looks up the progress, ad-frame and two image views, wires two buttons to
 * clickListener and then calls showResultViews. showResultViews hides the progress area, reveals
 * the ad frame and starts zoom-and-fade animations on both images.
 */
package com.lornerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.lornerex.R;

public class TriggerAdsActivity extends AppCompatActivity {
    /**
     * False when the intent or its "ram" extra is absent; here it only triggers a log line.
     */
    public boolean fromRam;
    public ImageView topImage, bottomImage;
    public FrameLayout adFrame;
    public LinearLayout progressLayout;
    /**
     * Shared by the bar icon and the back button; any other id does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.barIconLayout:
                    TriggerAdsActivity.this.finish();
                    return;
                case R.id.backbt:
            	    // Back does not close the screen; it reruns showResultViews, which replays the
            	    // image animations.
            	    TriggerAdsActivity.showResult(TriggerAdsActivity.this);
                    return;
            }
        }
    };

	public static void showResult(TriggerAdsActivity triggerAdsActivity) {
		triggerAdsActivity.showResultViews();
	}

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fromRam = intent.getBooleanExtra("ram", false);
            if (fromRam) {
                Log.e("XXXXX", "RAMMMMMMMMM");
            }
        }
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_done);

        adFrame = findViewById(R.id.adFrame);
        progressLayout = findViewById(R.id.progressLayout);

        topImage = findViewById(R.id.topImage);
        bottomImage = findViewById(R.id.bottomImage);

        findViewById(R.id.barIconLayout).setOnClickListener(clickListener);
        findViewById(R.id.backbt).setOnClickListener(clickListener);

        showResultViews();
    }

    // Hook for filling the layout; does nothing here.
    public void setupLayout(Activity activity, LinearLayout layout){

    }

    /**
     * Needs the views looked up in onCreate; called before they are assigned, it would reach null
     * fields.
     */
    public final void showResultViews() {
        setupLayout(this, findViewById(R.id.layout));
        progressLayout.setVisibility(View.GONE);
        adFrame.setVisibility(View.VISIBLE);
        bottomImage.clearAnimation();
        bottomImage.clearAnimation();
        topImage.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.top_zoomin_fadeout_anim));
        bottomImage.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.bottom_zoomin_fadeout_anim));
    }

    public void finish() {
        super.finish();
        // Zero for both animations removes the closing transition.
        overridePendingTransition(0,0);
    }
}
