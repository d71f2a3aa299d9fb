/*
 * Walks the user to vendor-specific auto-start and power-management settings. The screen shows
 * brand-dependent guide buttons, and their links open in a custom tab. Unless purchased, it loads
 * native and medium-rectangle ads through three ad helpers that share the same placeholder and
 * shimmer views. On a Vivo Oreo MR1 device it opens the vivo guide directly, shows a toast and
 * finishes. Clicks go through one shared listener. openAutoStartSettings tries a chain of vendor
 * intents, and showGuideMessage starts GuildActivity 500 ms later with a short explanation of what
 * to do on the settings screen.
 */
package com.lornerex.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lornerex.R;
import com.facebook.ads.NativeAdLayout;

import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;
import app.utils.ToastHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InitSettingActivity extends FragmentActivity {
  /**
   * Both URLs are set only in onCreate's brand branches; brands not listed there leave them null.
   */
  public String guideUrl;
  public String secondaryGuideUrl;
  public ViewGroup autoStartButton;
  public ViewGroup powerManagerButton;
  public ViewGroup primaryGuideButton;
  public ViewGroup secondaryGuideButton;
  public TextView primaryLabel;
  public TextView secondaryLabel;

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
  public void onBackPressed() {
    super.onBackPressed();
    ActivityTransitions.applyExitTransition(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_init_setting);

    // When purchased, the ad layout is hidden and no ad helper is called.
    if (!MainActivity.purchased) {
      NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
      ViewGroup shimmerNativeAd = findViewById(R.id.shimmer_container_main);
      ViewGroup fanMediumNativeAd = findViewById(R.id.native_ad_medium_fan);
      ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_view_container);
      FacebookAdHelper.loadNativeAd(this, nativeAdLayout, shimmerNativeAd, fanMediumNativeAd, shimmerLayout);
      // The Facebook and native helpers get the same medium container and shimmer layout, so
      // whichever fills them decides what is shown.
      NativeAdHelper.loadNativeAdWithShimmer(this, shimmerNativeAd, fanMediumNativeAd, shimmerLayout);

      // StartApp receives the shimmer layout in a list so that it can handle the placeholder along
      // with the medium container.
      List<View> shimmerStartMraid = new ArrayList<View>();
      shimmerStartMraid.add(shimmerLayout);
      StartAppHelper.loadMrec(this, fanMediumNativeAd, shimmerStartMraid);

    } else {
      findViewById(R.id.start_io_medium_ad_layout).setVisibility(ViewGroup.GONE);
    }

    // finish() only schedules the close, so the rest of onCreate still runs on this device.
    if (SystemUtils.isVivoOreoMr1()) {
      SystemUtils.openCustomTab(this, "https://guide.example/setup-guide/vivo");
      ToastHelper.showToastWithDuration(this, getString(R.string.vivo_auto_start_tip), Toast.LENGTH_LONG);
      finish();
    }

    // The back button's listener is set only here; the other views are wired again below through
    // their fields.
    findViewById(R.id.btn_back).setOnClickListener(clickListener);
    findViewById(R.id.btn_auto_start).setOnClickListener(clickListener);
    findViewById(R.id.btn_power_manager).setOnClickListener(clickListener);

    autoStartButton = findViewById(R.id.btn_auto_start);
    powerManagerButton = findViewById(R.id.btn_power_manager);
    primaryGuideButton = findViewById(R.id.btn_guide_primary);
    secondaryGuideButton = findViewById(R.id.btn_guide_secondary);

    autoStartButton.setOnClickListener(clickListener);
    powerManagerButton.setOnClickListener(clickListener);
    primaryGuideButton.setOnClickListener(clickListener);
    secondaryGuideButton.setOnClickListener(clickListener);

    primaryLabel = findViewById(R.id.tv_guide_primary);
    secondaryLabel = findViewById(R.id.tv_guide_secondary);

    // The power manager button stays hidden for every brand except OPPO on API 26 or lower.
    powerManagerButton.setVisibility(View.GONE);

    // Brands are compared ignoring case, and the first match wins. Xiaomi and Vivo get one guide,
    // while Huawei and older OPPO get a primary and a secondary guide. Any other brand gets no
    // URL.
    if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
      primaryGuideButton.setVisibility(View.VISIBLE);
      secondaryGuideButton.setVisibility(View.GONE);
      guideUrl = "https://guide.example/setup-guide/xiaomi-device";
      primaryLabel.setText(getString(R.string.guide_xiaomi));
    } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
      primaryGuideButton.setVisibility(View.VISIBLE);
      secondaryGuideButton.setVisibility(View.VISIBLE);
      guideUrl = "https://guide.example/setup-guide/huawei-emui-4";
      secondaryGuideUrl = "https://guide.example/setup-guide/huawei-emui-3";
      primaryLabel.setText(getString(R.string.guide_huawei_emui));
      secondaryLabel.setText(getString(R.string.guide_huawei_emui_old));
    } else if (Build.BRAND.equalsIgnoreCase("OPPO") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
      powerManagerButton.setVisibility(View.VISIBLE);
      primaryGuideButton.setVisibility(View.VISIBLE);
      secondaryGuideButton.setVisibility(View.VISIBLE);
      guideUrl = "https://guide.example/setup-guide/oppo-coloros-3-0";
      secondaryGuideUrl = "https://guide.example/setup-guide/oppo-coloros-2-0";
      primaryLabel.setText(getString(R.string.oppo_coloros_3));
      secondaryLabel.setText(getString(R.string.oppo_coloros_2));
    } else if (Build.BRAND.equalsIgnoreCase("Vivo")) {
      primaryGuideButton.setVisibility(View.VISIBLE);
      secondaryGuideButton.setVisibility(View.GONE);
      guideUrl = "https://guide.example/setup-guide/vivo";
      primaryLabel.setText(getString(R.string.guide_vivo));
    }

  }

  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_back:
          finish();
          break;

        case R.id.btn_auto_start:
          openAutoStartSettings();
          break;

        // The guide message follows startActivity inside the try, so it is shown only when the
        // ColorOS power manager actually opened.
        case R.id.btn_power_manager:
          try {
            Intent intent = new Intent("com.coloros.action.powermanager");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showGuideMessage(R.string.oppo_power_manager_guide);
          } catch (ActivityNotFoundException ignored) {
          }
          break;

        case R.id.btn_guide_primary:
          // Guards against brands that set no URL in onCreate.
          if (guideUrl != null) {
            SystemUtils.openCustomTab(InitSettingActivity.this, guideUrl);
          }
          break;

        case R.id.btn_guide_secondary:
          if (secondaryGuideUrl != null) {
            SystemUtils.openCustomTab(InitSettingActivity.this, secondaryGuideUrl);
          }
          break;
      }
    }
  };

  /**
   * Xiaomi, Huawei and OPPO are matched on Build.BRAND, while Samsung, vivo and Honor are matched
   * on Build.MANUFACTURER. A device matching none of these gets no intent and no guide message.
   */
  public void openAutoStartSettings() {
    if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
      try {
        // Xiaomi tries the MIUI auto-start component; any exception falls back to the general
        // Settings screen. No guide message is shown for Xiaomi.
        Intent intent = new Intent("miui.intent.action.LICENSE_MANAGER");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
        try {
          Intent intent = new Intent(Settings.ACTION_SETTINGS);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

    } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
      try {
        // The action is limited to the Huawei system manager package. If it cannot be resolved,
        // the package's launcher intent is tried, and that intent is null when the package is not
        // installed.
        Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        intent.setPackage("com.huawei.systemmanager");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        try {
          Intent intent = getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
          if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }
        } catch (ActivityNotFoundException ex) {
          ex.printStackTrace();
        }
      }
      // This sits outside both try blocks, so the Huawei guide is shown even when neither intent
      // opened.
      showGuideMessage(R.string.huawei_boot_manager_guide);

    } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
      // Two known OPPO security components are tried in turn. Each one shows its own guide message
      // only when its startActivity succeeded, and if both fail nothing is shown.
      try {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        showGuideMessage(R.string.oppo_advanced_system_manager_guide);
      } catch (ActivityNotFoundException e) {
        try {
          Intent intent = new Intent(Intent.ACTION_MAIN);
          intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
          showGuideMessage(R.string.oppo_advanced_system_manager_guide_2);
        } catch (ActivityNotFoundException ignored) {
        }
      }

    } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
      // Samsung tries the memory manager activity first, then the launcher intent of the
      // device-care package. The guide message below is shown either way.
      try {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.memorymanager", "com.samsung.memorymanager.RamActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        try {
          Intent intent = getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
          if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
          }
        } catch (ActivityNotFoundException ex) {
          ex.printStackTrace();
        }
      }
      showGuideMessage(R.string.samung_auto_start_manager_guide);
    } else if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    } else if ("Honor".equalsIgnoreCase(Build.MANUFACTURER)) {
      Intent intent = new Intent();
      intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * The message is delayed 500 ms, so GuildActivity is started after the settings screen launched
   * just before it. The Handler is bound to the calling thread's looper, which is the main thread
   * when this runs from a click.
   */
  public final void showGuideMessage(final int messageResId) {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(InitSettingActivity.this, GuildActivity.class);
        // The message resource is resolved when the task runs and passed as the extra that
        // GuildActivity requires; without it, that screen finishes at once.
        intent.putExtra("message_extra", getString(messageResId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }

      }
    }, 500L);
  }
}
