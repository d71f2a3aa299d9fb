package com.lornerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.R;

import app.ui.anim.ActivityTransitions;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;

import java.util.Locale;

public class AdsFullActivity extends Activity implements View.OnClickListener {
    public TextView mHeaderText;
    public TextView mTextViewBack;
    public TextView mTitleText;
    public TextView mSubTitle;
    public ImageView mIconLeft;
    public ImageView mIconRight;
    public Activity mActivity = this;

    public void onClick(View view) {
        if (view.getId() == R.id.textViewBack) {
            finish();
        } else if (view.getId() == R.id.textViewContinue) {
            // Continue takes up the offer: the charging screen is turned on and this one closes.
            LockPreferences.getInstance(this).setLockScreen(true);
            finish();
        }
    }

    /**
     * The transition helper runs after super.finish(), both when either label is tapped and
     * whenever anything else calls finish().
     */
    public void finish() {
        super.finish();
        ActivityTransitions.applyEnterTransition(this);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Touches outside the window do not close it. Only the two labels or the back key leave
        // this screen.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.ads_full_new);
        initViews();
    }

    public final void initViews(){
        mHeaderText = findViewById(R.id.tv_header);
        mTextViewBack = findViewById(R.id.textViewBack);
        mTitleText = findViewById(R.id.textView);
        mSubTitle = findViewById(R.id.textViewSub);
        mIconLeft = findViewById(R.id.icl_1);
        mIconRight = findViewById(R.id.img_icon_chagelocker);
        findViewById(R.id.textViewBack).setOnClickListener(this);
        findViewById(R.id.textViewContinue).setOnClickListener(this);

    }

    @Override
    public void attachBaseContext(Context context) {
        Context newContext  = context;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            Configuration config = context.getResources().getConfiguration();
            // SplashActivity.language is static and shared, so the preference is read at most once
            // per process until something clears it.
            if (SplashActivity.language==null) {
                SplashActivity.language = PreferenceStore.getInstance(context).getString("key_language", "");
            }
            // "zh" and "zh-rTW" map to the Chinese locale constants. Any other value is passed as
            // a plain language code; none chosen keeps the device's.
            if(SplashActivity.language.equals("zh")){
                config.setLocale(Locale.SIMPLIFIED_CHINESE);
            }else if(SplashActivity.language.equals("zh-rTW")){
                config.setLocale(Locale.TRADITIONAL_CHINESE);
            }else if (!SplashActivity.language.isEmpty()) {
                config.setLocale(new Locale(SplashActivity.language));
            }

            newContext = context.createConfigurationContext(config);
        }
        super.attachBaseContext(newContext);
    }
}
