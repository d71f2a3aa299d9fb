/*
 * Builds the settings and "more" screen: it inflates the layout, wires the night-mode and
 * lock-delay switches to their preference stores, and shows ads and upsell rows only while the app
 * is not purchased. One click listener and one checked-change listener serve every row, so tapping
 * a row flips its switch and the switch listener saves the change. Choosing a language saves the
 * code to both preference stores, rewrites the resource locale and restarts through the splash
 * activity. The activity must be assigned before any setup method runs, because each of them reads
 * the `activity` field.
 */
package com.lornerex.fragment.more;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.SplashActivity;
import com.facebook.ads.NativeAdLayout;

import app.core.dialog.AboutDialog;
import app.dialog.ExitConfirmDialog;
import app.dialog.RatingDialog;
import app.items.ActionItems;
import app.items.ControlCenterConfig;
import app.prefs.LockPreferences;
import app.prefs.PreferenceStore;
import app.utils.AdViewCleaner;
import app.utils.DeviceUtils;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.Locale;

public class MoreFragment extends Fragment {

    public MainActivity activity;
    public SwitchCompat nightModeSwitch, lockSwitch;
    public NativeAdLayout adLayout;
    public ViewGroup adContainer, bannerContainer, menuContainer, premiumContainer;
    public ShimmerLayout shimmerLayout;
    public TextView languageLabel;
    public View featureRow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // This cast must come before the setup calls below, which pass `activity` to the
        // preference singletons and the service helper.
        activity = (MainActivity) getActivity();
        TextView menuLangLabel = view.findViewById(R.id.menuLangLabel);
        menuContainer = view.findViewById(R.id.menu_about);

        initializeLanguage(menuLangLabel);
        setupLockSwitch(view);
        setupNightMode(view);
        bindClickListeners(view);
        featureRow = view.findViewById(R.id.featureRow);
        featureRow.setOnClickListener(clickListener);
        adLayout = view.findViewById(R.id.native_ad_layout);
        adContainer = view.findViewById(R.id.adContainer);
        bannerContainer = view.findViewById(R.id.bannerAdContainer);
        shimmerLayout = view.findViewById(R.id.shimmerLayout);
        languageLabel = view.findViewById(R.id.language_label);
        premiumContainer = view.findViewById(R.id.premiumFeatureContainer);
        // Setup ads
        if (!MainActivity.purchased) {
            FacebookAdHelper.loadNativeAd(activity, adLayout, adContainer, bannerContainer, shimmerLayout);
            NativeAdHelper.loadNativeAdWithShimmer(activity, adContainer, bannerContainer, shimmerLayout);
            ArrayList<ShimmerLayout> shimmerLayouts = new ArrayList<>();
            shimmerLayouts.add(shimmerLayout);
            StartAppHelper.loadMrec(activity, bannerContainer, shimmerLayouts);
            menuContainer.setVisibility(View.VISIBLE);
            featureRow.setVisibility(View.VISIBLE);
        } else {
            menuContainer.setVisibility(View.GONE);
            featureRow.setVisibility(View.GONE);
            premiumContainer.setVisibility(View.GONE);
        }
        // The activity's purchase listener is replaced on every view creation. An acknowledged
        // purchase tears down the ad views and hides the upsell rows, and a failed one shows them
        // again.
        activity.setPurchaseListener(new MainActivity.AcknowledgeListener() {
            @Override
            public void onAcknowledged(boolean acknowledged) {
                if (acknowledged) {
                    AdViewCleaner.cleanupAdViews(
                            adLayout, adContainer, bannerContainer, shimmerLayout,
                            languageLabel, premiumContainer
                    );
                    menuContainer.setVisibility(View.GONE);
                    featureRow.setVisibility(View.GONE);
                } else {
                    menuContainer.setVisibility(View.VISIBLE);
                    featureRow.setVisibility(View.VISIBLE);
                }

            }
        });

        return view;
    }

    private void initializeLanguage(TextView label) {
        // Puts an entry for the empty code, labelled with the localized default-language string,
        // on every call. The duplicate key simply overwrites, so the language dialog always lists
        // the default choice.
        ControlCenterConfig.languageNames.put("", getString(R.string.language_default));

        if (SplashActivity.language != "") {
            label.setText(ControlCenterConfig.languageNames.get(SplashActivity.language));
        } else {
            label.setText(getResources().getString(R.string.language_default));
        }
    }

    public final void setupNightMode(View view) {
        // The switch is checked before its listener is attached, so restoring the saved state does
        // not save it again or reapply the night mode.
        boolean isNight = PreferenceStore.getInstance(activity).getBoolean("night_mode", false);
        nightModeSwitch = view.findViewById(R.id.menu_night_mode_switch);
        nightModeSwitch.setChecked(isNight);
        nightModeSwitch.setOnCheckedChangeListener(checkedListener);
        view.findViewById(R.id.menu_night_mode).setOnClickListener(clickListener);
    }

    public final void setupLockSwitch(View view) {
        // The lock row appears only when the device is supported and the lock is available.
        // Otherwise the delay is forced off and the foreground service is told, so the service
        // does not keep an enabled setting the user can no longer see.
        if (!DeviceUtils.isLockUnsupported() && SystemUtils.isLockAvailable(activity)) {
            view.findViewById(R.id.lockSection).setVisibility(View.VISIBLE);
            boolean lockEnabled = LockPreferences.getInstance(activity).isLockDelayEnabled();
            lockSwitch = view.findViewById(R.id.menu_lock_switch);
            lockSwitch.setChecked(lockEnabled);
            lockSwitch.setOnCheckedChangeListener(checkedListener);
            view.findViewById(R.id.menu_lock).setOnClickListener(clickListener);
            view.findViewById(R.id.menu_lock_title).setOnClickListener(clickListener);
            ImageView iconView = view.findViewById(R.id.menu_lock_icon);
            // MULTIPLY tints the lock icon with the selected-page color while keeping its shape
            // and transparency.
            iconView.setColorFilter(getResources().getColor(R.color.onboardingPageSelected), android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            view.findViewById(R.id.lockSection).setVisibility(View.GONE);
            LockPreferences.getInstance(activity).setLockDelay(false);
            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.lockdelay");
        }
    }

    public final void bindClickListeners(View view) {
        view.findViewById(R.id.menu_language).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_about).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_rate).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_more).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.menu_privacy_policy).setOnClickListener(clickListener);
    }

    /**
     * One listener dispatches on view id. Toggle rows only flip their switch, which then runs
     * `checkedListener`, so saving happens in one place whether the row or the switch is tapped.
     */
    public View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.menu_lock:
            case R.id.menu_lock_title:
                // `lockSwitch` is assigned only in the branch of `setupLockSwitch` that also binds
                // these two rows, so this case cannot run while the field is unset.
                lockSwitch.setChecked(!lockSwitch.isChecked());
                break;
            case R.id.menu_night_mode:
                nightModeSwitch.setChecked(!nightModeSwitch.isChecked());
                break;
            case R.id.menu_more:
                Uri devPageUri = Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
                Intent intentDev = new Intent(Intent.ACTION_VIEW, devPageUri);
                startActivity(intentDev);
                break;
            case R.id.menu_language:
                showLanguageDialog();
                break;
            case R.id.menu_about:
                new AboutDialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar).show();
                break;
            case R.id.menu_exit:
                new ExitConfirmDialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
                activity.maybeShowAd();
                break;
            case R.id.menu_rate:
                showRatingDialog();
                break;
            case R.id.menu_privacy_policy:
                SystemUtils.openCustomTab(activity, "https://sites.google.com/view/sample-app/privacy-policy");
                break;
            // The feature row is shown only to non-purchased users, and tapping it asks the
            // activity to show its overlay container.
            case R.id.featureRow:
                activity.showOverlayContainer();
                break;
            default:
                break;
        }
    };

    public final void showRatingDialog() {
        new RatingDialog(activity, true);
    }

    /**
     * Runs both for direct taps on a switch and for the programmatic `setChecked` calls made by
     * row clicks.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) -> {
        int id = buttonView.getId();
        if (id == R.id.menu_night_mode_switch) {
            // The choice is saved asynchronously and then applied app-wide through
            // `setDefaultNightMode`, which makes AppCompat recreate running activities in the new
            // mode.
            PreferenceStore.getInstance(activity).putBooleanAsync("night_mode", isChecked);
            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else if (id == R.id.menu_lock_switch) {
            LockPreferences.getInstance(activity).setLockDelay(isChecked);
            // The same update action is sent after any change, so the foreground service re-reads
            // the lock-delay setting from `LockPreferences`.
            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.lockdelay");
        }
    };

    public void showLanguageDialog() {
        // The keys and the labels are both taken from the same map, so dialog position `which`
        // matches `keys.get(which)`. If the current language is not a key, `checkedIndex` is -1
        // and no item starts checked.
        ArrayList<String> keys = new ArrayList<>(ControlCenterConfig.languageNames.keySet());
        int checkedIndex = keys.indexOf(SplashActivity.language);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BaseAlertDialog);
        builder.setTitle(R.string.language);
        builder.setSingleChoiceItems(
                ControlCenterConfig.languageNames.values().toArray(new CharSequence[keys.size()]),
                checkedIndex,
                (dialog, which) -> {
                    dialog.dismiss();
                    // Tapping the item that is already checked only dismisses the dialog. For
                    // example, with keys ["", "en", "fr"] and the current language "fr", choosing
                    // position 0 saves "" and restarts.
                    if (which != checkedIndex) {
                        // The code is written to both preference stores, so each component that
                        // reads either one sees the new language.
                        LockPreferences.getInstance(activity).putString("key_language", keys.get(which));
                        PreferenceStore.getInstance(activity).putStringAsync("key_language", keys.get(which));
                        changeLanguage(keys.get(which), true);
                    }
                }
        );
        builder.create().show();
    }

    public final void changeLanguage(String code, boolean restartApp) {
        // The empty code skips building a locale and goes straight to the service notice and the
        // splash restart.
        if (code.equals("") && restartApp) {
            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.updatelanguage");
            startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
            return;
        }

        Locale locale = new Locale(code);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // Two codes are mapped to the platform's Chinese constants. Any other code becomes a plain
        // `Locale` with that language string, so "zh-rTW" would otherwise give a locale literally
        // named "zh-rtw".
        if (code.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (code.equals("zh-rTW")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else {
            config.locale = locale;
        }

        // The resources are updated before `ActionItems.initItems`, so the rebuilt items take
        // their text from the new locale.
        resources.updateConfiguration(config, dm);
        ActionItems.initItems(activity, resources);
        // With `restartApp` false, only the resources and action items change in place, and
        // neither the service nor the activity stack is touched.
        if (restartApp) {
            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.updatelanguage");
            startActivity(new Intent(activity, SplashActivity.class));
            activity.finish();
        }
    }
}
