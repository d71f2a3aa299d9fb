/*
 * Hosts the app's three bottom-navigation tabs and ties them to ad display, billing state and a
 * foreground service. onCreate loads remote config and ads, reads the stored premium flag into the
 * static purchased field, builds the navigation, and switches to the booster tab for three launch
 * actions. It then starts billing, whose callbacks later overwrite purchased; onDestroy writes
 * that flag back to two stores. Static helpers let other screens open store listings, request the
 * overlay permission and send actions to LorneRexService, with serviceRunning as the shared gate.
 * A loading overlay replays its Lottie animation until shouldShowAds succeeds, then hides.
 */
package com.lornerex.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.R;
import com.lornerex.fragment.booster.BoosterFragment;
import com.lornerex.fragment.home.HomeFragment;
import com.lornerex.fragment.more.MoreFragment;
import com.lornerex.service.LorneRexDeviceAdminReceiver;
import com.lornerex.service.LorneRexService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.dialog.AutoStartDialog;
import app.core.dialog.DeviceAdminDialog;
import app.dialog.NativeAdDialog;
import app.core.dialog.UpdateDialog;
import app.prefs.PreferenceStore;
import app.ui.anim.ActivityTransitions;
import app.utils.BillingManager;
import app.utils.InterstitialAdHolder;
import app.utils.InterstitialAdManager;
import app.utils.CardInterstitialManager;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.RemoteConfigManager;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;
import app.utils.ToastHelper;

import ads.feed.AdManager;

import d.b.a.a.m_2;
import core.settings.SettingsStore;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements BillingManager.BillingListener {
    /**
     * Preference key for the premium flag; onCreate reads it and onDestroy writes it.
     */
    public static String PREMIUM_KEY = "is_premium";
    /**
     * Key of a launch counter that countLaunch raises from 0 to at most 2.
     */
    public static String LAUNCH_TIME_KEY = "lauch_time";
    /**
     * Request code under which requestOverlayPermission starts the system overlay-permission
     * screen.
     */
    public static int OVERLAY_REQUEST_CODE = 1234;
    /**
     * adCounter starts equal to adInterval, so the first maybeShowAd call lands on an ad
     * step (3 % 3 == 0).
     */
    public int adInterval = 3;
    public int adCounter = 3;
    /**
     * Set by a premium user's first back press and cleared 2100 ms later; a second press inside
     * that window finishes the activity.
     */
    public boolean backPressedOnce = false;
    /**
     * Loading overlay; while it is visible, back only hides it.
     */
    public ViewGroup overlayContainer;
    public LottieAnimationView animationView;
    public BillingManager billingHelper;
    /**
     * Static and shared across screens: the start and stop helpers set it, and
     * PanelSettingActivity sets it from the service's real state. sendServiceAction drops actions
     * while it is false.
     */
    public static boolean serviceRunning;
    /**
     * Action of the intent that launched this activity, kept statically; it is left unchanged when
     * the intent carries no action.
     */
    public static String lastAction;
    /**
     * Set by onProductsLoaded and null until then; onUpgradeAppButtonClicked passes it on as it
     * is.
     */
    public m_2 premiumProduct;
    /**
     * Single listener told of each premium-status report; setPurchaseListener replaces any earlier
     * one.
     */
    public AcknowledgeListener purchaseListener;
    /**
     * Static premium flag read by other screens; it gates ads, the exit behaviour of back and the
     * ad widgets in PanelSettingActivity.
     */
    public static boolean purchased;

    /**
     * Defaults for store package names. onCreate overwrites this one, BOOSTER_PACKAGE and
     * NEW_PACKAGE_NAME from remote config; ASSISTIVE_TOUCH_PACKAGE keeps its initial value.
     */
    public static String MORE_APP_NEW_VERSION = "com.att.swipe.assistivetouch";
    public static String BOOSTER_PACKAGE = "booster.optimizer.cleaner";
    public static String NEW_PACKAGE_NAME = "";
    public static String ASSISTIVE_TOUCH_PACKAGE = "com.att.swipe.assistivetouch";

    /**
     * Receives the same premium-status value that onPremiumStatus gets from billing.
     */
    public interface AcknowledgeListener {
        void onAcknowledged(boolean success);
    }

    /**
     * On API 26 and up, wraps the base context in one whose configuration carries the chosen
     * language. The language is read once from preferences into SplashActivity.language (default
     * empty) if not yet set. Below API 26 the base context is used unchanged.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Context context = newBase;
        Resources res;
        Configuration configuration;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            res = newBase.getResources();
            configuration = res.getConfiguration();
            if (SplashActivity.language==null) {
                SplashActivity.language = PreferenceStore.getInstance(newBase).getString("key_language", "");
            }
            // "zh" and "zh-rTW" map to the Chinese locale constants, because new Locale("zh-rTW")
            // would not carry a Taiwan region. Any other code goes straight into new Locale;
            // none chosen keeps the device's.
            if (SplashActivity.language.equals("zh")) {
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (SplashActivity.language.equals("zh-rTW")) {
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);
            } else if (!SplashActivity.language.isEmpty()) {
                configuration.setLocale(new Locale(SplashActivity.language));
            }
            // Resources looked up through the returned context resolve with the chosen locale.
            context = newBase.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
    }

    public static void openFragment(MainActivity mainActivity, Fragment fragment) {
        mainActivity.replaceFragment(fragment);
    }

    /**
     * Handles back in three cases. A visible overlay is hidden. A premium user must press twice
     * within about 2.1 s to finish. Everyone else gets a NativeAdDialog and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (overlayContainer.getVisibility()== View.VISIBLE){
            overlayContainer.setVisibility(View.GONE);
            return;
        }
        if (purchased){
            if (backPressedOnce) {
                if (purchased)
                    this.finish();
                return;
            }
            this.backPressedOnce = true;
            Snackbar.make(findViewById(R.id.main_layout), this.getString(R.string.prompt_exit), Snackbar.LENGTH_SHORT).show();
            // The Handler posts to this thread's looper, so the reset runs on the UI thread 2100
            // ms after the first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2100);
        }else {
            // For non-premium users back never finishes the activity here; only the dialog is
            // shown.
            new NativeAdDialog(this).show();
        }
    }

    /**
     * Must run after setContentView because it looks up views; onCreate calls it once the
     * navigation is set up.
     */
    public final void initViews() {
        animationView = findViewById(R.id.animation_btn_view);
        overlayContainer = findViewById(R.id.overlay_container_loading);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At each animation end shouldShowAds tries to show an interstitial. On success
                // the overlay hides; otherwise the animation replays and the overlay stays. For
                // premium users shouldShowAds returns true at once, so the overlay hides after one
                // run.
                if (shouldShowAds()){
                    getOverlayContainer(MainActivity.this).setVisibility(View.GONE);
                }else {
                    getAnimationView(MainActivity.this).playAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Static accessors used by the anonymous listener to reach the views.
     */
    public static LottieAnimationView getAnimationView(MainActivity mainActivity) {
        return mainActivity.animationView;
    }

    public static ViewGroup getOverlayContainer(MainActivity mainActivity) {
        return mainActivity.overlayContainer;
    }

    /**
     * Remote config must exist before the getConfig reads below, so it is initialised only when
     * still null. The ad list is parsed only when AdManager holds none. The premium flag is read
     * before any ad decision so the first launch uses the stored value until billing reports.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppHelper.initStartApp(this);
        NativeAdHelper.preloadAds(this);
        if (RemoteConfigManager.getInstance().getConfig()==null)
            RemoteConfigManager.initRemoteConfig(this);
        purchased = PreferenceStore.getInstance(this).getBoolean(PREMIUM_KEY,false);
        if (!AdManager.hasAds()){
            // The same parse-and-load step that shouldShowAds repeats; the second value sets the
            // card interstitial's timing.
            AdManager.parseAds(RemoteConfigManager.getInstance().getConfig().getString("ad_item_list"));
            CardInterstitialManager.loadInterstitial(this, RemoteConfigManager.getInstance().getConfig().getLong("ad_full_timeshow"));
        }
        InterstitialAdManager.loadInterstitial(this);
        InterstitialAdManager.requestInterstitial(this);
        FacebookAdHelper.destroyAd(this);
        setContentView(R.layout.activity_main);

        MORE_APP_NEW_VERSION = RemoteConfigManager.getInstance().getConfig().getString("more_app_new_version");
        BOOSTER_PACKAGE = RemoteConfigManager.getInstance().getConfig().getString("more_app_ad_sub");
        NEW_PACKAGE_NAME = RemoteConfigManager.getInstance().getConfig().getString("new_package_name");
        RemoteConfigManager.getInstance().getConfig().getBoolean("ad_flag");

        setSupportActionBar(findViewById(R.id.toolbar));
        BottomNavigationView bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_crazy_home:
                        HomeFragment homeFragment = new HomeFragment();
                        MainActivity.openFragment(MainActivity.this, homeFragment);
                        return true;
                    case R.id.action_crazy_boossting:
                        BoosterFragment boosterFragment = new BoosterFragment();
                        MainActivity.openFragment(MainActivity.this, boosterFragment);
                        return true;
                    case R.id.action_more_app:
                        MoreFragment moreFragment = new MoreFragment();
                        MainActivity.openFragment(MainActivity.this, moreFragment);
                        return true;
                    default:
                        return false;
                }
            }
        });
        // Selecting the item fires the listener, which places a HomeFragment; each tab change
        // creates a new fragment.
        bottomNavigationView.setSelectedItemId(R.id.action_crazy_home);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getAction()!=null){
                lastAction = intent.getAction();
                // Only these three actions switch to the booster tab, but any non-null action is
                // stored in lastAction.
                if (intent.getAction().equals("ACTION_BOOST") || intent.getAction().equals("ACTION_CLEAN") || intent.getAction().equals("ACTION_APP")) {
                    bottomNavigationView.setSelectedItemId(R.id.action_crazy_boossting);
                }
            }
        }
        initViews();
        // Until "isAccept" is stored as true, every launch opens the device-admin notice screen
        // over this one.
        if(!PreferenceStore.getInstance(this).getBoolean("isAccept", false)){
            showDeviceAdminNotice();
        }
        countLaunch(this);
        // Sends the user to the system write-settings screen when the app lacks that permission.
        if(!SystemUtils.canWriteSettings(this)) {
            SystemUtils.openWriteSettings(this);
        }
        // A non-empty package name from remote config shows the update dialog on every launch.
        if (NEW_PACKAGE_NAME!=null && NEW_PACKAGE_NAME!="" && !NEW_PACKAGE_NAME.isEmpty()){
            new UpdateDialog(this).show();
        }
        this.initBilling();
        // For non-premium users, the card interstitial is shown only when no held interstitial is
        // ready and showSecondInterstitial returns false.
        if (!purchased && !InterstitialAdHolder.isInterstitialReady() && !InterstitialAdManager.showSecondInterstitial()){
            CardInterstitialManager.showInterstitial(null);
        }
    }

    /**
     * Counts launches up to 2. When the stored value is 1, which is the second launch, it creates
     * an AutoStartDialog on the four listed brands. Example: the first launch reads 0 and writes
     * 1; the second reads 1, creates the dialog and writes 2; later launches read 2 and do
     * nothing.
     */
    public static void countLaunch(Activity activity){
        int counter =PreferenceStore.getInstance(activity).getInt(LAUNCH_TIME_KEY,0);
        if (counter == 1) {
            if (Build.BRAND.equalsIgnoreCase("Xiaomi") || Build.BRAND.equalsIgnoreCase("Huawei")
                    || Build.BRAND.equalsIgnoreCase("OPPO") || Build.BRAND.equalsIgnoreCase("Vivo")) {
                new AutoStartDialog(activity);
            }
        }
        if (counter < 2){
            PreferenceStore.getInstance(activity).putIntAsync(LAUNCH_TIME_KEY, ++counter);
        }
    }

    // Tries an ad on every adInterval-th call; on that step the counter only advances once an ad was shown
    public void maybeShowAd() {
        if (!purchased) {
            // Worked example with interval 3: counter 3 is an ad step. If no ad shows, it stays 3
            // and the next call tries again. If one shows, it becomes 4; then 4 and 5 just
            // advance, and 6 is the next try.
            if (adCounter % adInterval == 0) {
                if (shouldShowAds()) {
                    adCounter++;
                }
            } else {
                adCounter++;
            }
        }
    }

    /**
     * Tries three ad sources in order and returns true on the first that shows. Premium users get
     * true without any ad. The ad list is made ready first, as in onCreate.
     */
    public boolean shouldShowAds(){
        if (!AdManager.hasAds()){
            AdManager.parseAds(RemoteConfigManager.getInstance().getConfig().getString("ad_item_list"));
            CardInterstitialManager.loadInterstitial(this, RemoteConfigManager.getInstance().getConfig().getLong("ad_full_timeshow"));
        }
        if (purchased) return true;
        if (FacebookAdHelper.showInterstitialAd(null)){
            return true;
        }else if (InterstitialAdManager.showInterstitial(null)){
            return true;
        }else {
            return CardInterstitialManager.showInterstitial(null);
        }
    }

    public final void showDeviceAdminNotice() {
        startActivity(new Intent(this, DeviceAdminNoticeActivity.class));
    }
    /**
     * Deactivates this app's device-admin receiver, then creates a DeviceAdminDialog.
     */
    public void removeDeviceAdmin(){
        ComponentName componentName = new ComponentName(this, LorneRexDeviceAdminReceiver.class);
        DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        mDevicePolicyManager.removeActiveAdmin(componentName);
        new DeviceAdminDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    @Override
    public void onDestroy() {
        SettingsStore.getInstance(MainActivity.this).putBoolean(PREMIUM_KEY, purchased);
        PreferenceStore.getInstance(MainActivity.this).putBooleanAsync(PREMIUM_KEY, purchased);
        super.onDestroy();
    }

    /**
     * Passes this activity as both host and listener, so results arrive in onProductsLoaded and
     * onPremiumStatus.
     */
    public void initBilling() {
        billingHelper = new BillingManager(this, this, true);
        billingHelper.initBillingClient();
    }

    /**
     * Swaps the tab shown in container_body, which onRequestPermissionsResult later looks up. Each
     * swap is added to the back stack.
     */
    public final void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The View parameter is unused; it starts the purchase flow for whatever premiumProduct holds.
     */
    public void onUpgradeAppButtonClicked(View arg0) {
        billingHelper.launchPurchaseFlow(premiumProduct);
    }

    /**
     * Opens the store listing for ASSISTIVE_TOUCH_PACKAGE with ACTION_VIEW, then applies the slide
     * transition and a short toast.
     */
    public static void openAppStore(Activity activity){
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+ASSISTIVE_TOUCH_PACKAGE)));
        ActivityTransitions.applySlideTransition(activity);
        ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
    }

    /**
     * Same as openAppStore, but for the package set from "more_app_ad_sub".
     */
    public static void openBoosterStore(Activity activity){
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+BOOSTER_PACKAGE)));
        ActivityTransitions.applySlideTransition(activity);
        ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
    }


    /**
     * The result comes back to the given activity under OVERLAY_REQUEST_CODE. If no screen handles
     * the intent, the exception is logged and the toast is still shown.
     */
    @SuppressLint({"NewApi"})
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        ToastHelper.showToastWithDuration(activity, activity.getString(R.string.grant_permission), Toast.LENGTH_LONG);
    }

    /**
     * ACTION_DELETE with this app's package URI asks the system to uninstall the app.
     */
    public void uninstallApp(){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onProductsLoaded(List<m_2> skuDetailsResult) {
        for (m_2 skuDetails: skuDetailsResult){
            if(skuDetails.b().equals("premium")){
                premiumProduct = skuDetails;
            }
        }
    }

    @Override
    public void onPremiumStatus(boolean b) {
        purchased = b;
        if (purchaseListener!=null) purchaseListener.onAcknowledged(b);
    }

    /**
     * startService throws IllegalStateException when the app may not start background services,
     * and the catch retries as a foreground service. serviceRunning changes on either path.
     */
    public static void startForegroundService(Activity activity){
        Intent intent = new Intent(activity, LorneRexService.class);
        intent.setAction("com.lornerex.foregroundservice.action.startforeground");
        try {
            activity.startService(intent);
            serviceRunning = true;
        }catch (IllegalStateException e) {
            ContextCompat.startForegroundService(activity, intent);
            serviceRunning = true;
        }
    }

    /**
     * Unlike the start and stop helpers, this does nothing while serviceRunning is false; it uses
     * the same foreground fallback.
     */
    public static void sendServiceAction(Activity activity, String action){
        if (!serviceRunning) return;
        Intent intent = new Intent(activity, LorneRexService.class);
        intent.setAction(action);
        try {
            activity.startService(intent);
        }catch (IllegalStateException e) {
            ContextCompat.startForegroundService(activity, intent);
        }
    }

    /**
     * The stop request goes through startService as well, and serviceRunning becomes false on
     * either path.
     */
    public static void stopForegroundService(Activity activity){
        Intent intent = new Intent(activity, LorneRexService.class);
        intent.setAction("com.lornerex.foregroundservice.action.stopforeground");
        try {
            activity.startService(intent);
            serviceRunning = false;
        }catch (IllegalStateException e) {
            ContextCompat.startForegroundService(activity, intent);
            serviceRunning = false;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the listing for NEW_PACKAGE_NAME in its own task.
     */
    public void openNewAppStore(){
        Intent getVeryNewApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + NEW_PACKAGE_NAME));
        getVeryNewApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(getVeryNewApp);
    }

    /**
     * Returns true only when write-storage access is granted. Otherwise it stops the foreground
     * service, requests the permission under code 1000 and returns false; the answer reaches the
     * current tab through onRequestPermissionsResult.
     */
    public boolean checkStoragePermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            MainActivity.stopForegroundService(this);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000 /* request code */);
            return false;
        } else {
            return true;
        }
    }

    // The request above is the activity's; the tab shown in container_body handles its answer.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void setPurchaseListener(AcknowledgeListener listener){
        purchaseListener = listener;
    }

    /**
     * Shows the overlay and starts its animation; when the animation ends, the listener set in
     * initViews attempts an ad.
     */
    public void showOverlayContainer() {
        getOverlayContainer(MainActivity.this).setVisibility(View.VISIBLE);
        getAnimationView(MainActivity.this).playAnimation();
    }
}
