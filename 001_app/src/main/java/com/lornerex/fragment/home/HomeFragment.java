/*
 * Builds the home screen of MainActivity and routes its switches and buttons to settings, dialogs,
 * other activities and a foreground service. onCreateView inflates the layout, caches the host
 * activity and application, then either starts the service or asks for overlay permission, and
 * attaches two shared listeners, switchListener and clickListener, that dispatch on view id.
 * Gesture actions, icon theme and menu color are stored through the application object and then
 * announced to the service with sendServiceAction action strings, so the service can reload them.
 * Ad loading and ad panels depend on MainActivity.purchased and on a purchase listener registered
 * with the activity. Every field is filled in onCreateView, so the listeners and helper methods
 * expect it to have run first.
 */
package com.lornerex.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.att.cardadlibrary.horizontal.HorizontalAdRecycleView;
import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.ChargeScreenDialog;
import com.lornerex.activity.DisplaySettingActivity;
import com.lornerex.activity.InitSettingActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.PanelSettingActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.DialogSelectListener;
import com.lornerex.screenrecorder.MainSettingActivity;
import com.facebook.ads.NativeAdLayout;

import ads.feed.AdManager;
import app.ui.anim.ActivityTransitions;
import app.controls.AppLauncher;
import app.dialog.AutoStartDialog;
import app.dialog.ConfirmDialog;
import app.dialog.GridPickerDialog;
import app.dialog.ItemPickerDialog;
import app.dialog.ItemSelectDialog;
import app.items.ActionItems;
import app.items.ControlCenterConfig;
import app.prefs.LockPreferences;
import app.utils.AdViewCleaner;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;
import app.utils.ToastHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    /**
     * Host activity cast from getActivity() in onCreateView; the cast throws if the fragment sits
     * in any other activity type, and the field is null until onCreateView runs.
     */
    public MainActivity activity;
    public SwitchCompat serviceSwitch;
    /**
     * Request code passed to startActivityForResult when the overlay settings screen is opened; it
     * is static and not final, so it is shared by all instances and can be reassigned.
     */
    public static int overlayRequestCode = 1234;
    public LorneRexApplication app;
    public TextView oneClickText;
    public TextView doubleClickText;
    public TextView longPressText;
    public SwitchCompat chargeSwitch;
    public RelativeLayout chargeLayout;
    public NativeAdLayout adLayout;
    public ViewGroup nativeAdContainer;
    public ViewGroup bannerContainer;
    public ShimmerLayout shimmerView;
    public ViewGroup bottomContainer;
    public TextView titleText;
    public View adHeader;
    public View watchAdItem;
    public View adSection;
    public ViewGroup settingsItem;

    /**
     * Dispatches on the id of the toggled view; in this file only serviceSwitch is given this
     * listener.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = (buttonView, isChecked) -> {
        switch (buttonView.getId()) {
            case R.id.switch_service:
                if (isChecked) {
                    // Without overlay permission the service is not started here: devices matching
                    // isVivoOreoMr1 get the switch reset and the setup guide, all others get the
                    // system overlay settings screen.
                    if (!SystemUtils.canDrawOverlays(activity)) {
                        if (SystemUtils.isVivoOreoMr1()) {
                            // setChecked(false) re-enters this listener with isChecked false,
                            // which calls stopForegroundService and maybeShowAd before the guide
                            // is shown.
                            serviceSwitch.setChecked(false);
                            showSetupGuide();
                        } else {
                            requestOverlayPermission();
                        }
                    } else {
                        MainActivity.startForegroundService(activity);
                    }
                } else {
                    MainActivity.stopForegroundService(activity);
                }
                // Runs after either branch, so every toggle of the service switch may show an ad.
                activity.maybeShowAd();
                break;
            case R.id.switch_lock_delay:
                // The preference is stored before the service is told to update, so the service
                // reads the new value.
                LockPreferences.getInstance(activity).setLockDelay(isChecked);
                MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.lockdelay");
                break;
            default:
                // do nothing
                break;
        }
    };

    /**
     * One click handler for every button wired in bindClickListeners, setupActionItems,
     * setupChargeSection, setupAdSection and onCreateView; each case is keyed by the clicked
     * view's id.
     */
    public View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.bt_rate_usHome:
                rateApp(activity);
                break;
            case R.id.bt_data_not_lost:
                new AutoStartDialog(activity);
                break;
            case R.id.bt_switch_theme:
                // The picked grid position becomes the icon theme and is stored either way; the
                // service is told to refresh only when overlay permission is held, otherwise the
                // permission screen opens.
                new GridPickerDialog(activity, android.R.style.Theme_Holo_Dialog_NoActionBar).setListener(position -> {
                    app.setIconTheme(position);
                    if (!SystemUtils.canDrawOverlays(activity)) {
                        requestOverlayPermission();
                    } else {
                        MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.icon");
                    }
                });
                // Runs as soon as the dialog is built, not after a pick, so an ad may appear even
                // if the user cancels the dialog.
                activity.maybeShowAd();
                break;
            case R.id.bt_switch_background:
                int color = app.getMenuColor();
                String tag = "Background Dialog " + color;
                new ItemPickerDialog(
                        activity,
                        android.R.style.Theme_Holo_Dialog_NoActionBar,
                        color)
                        .setListener(position -> {
                            // position indexes app.getColors(), so the dialog's entries must
                            // follow the order of that array.
                            app.setMenuColor(app.getColors()[position]);
                            if (!SystemUtils.canDrawOverlays(activity)) {
                                requestOverlayPermission();
                            } else {
                                MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.color");
                            }
                        });
                activity.maybeShowAd();
                break;
            case R.id.bt_switch_display_setting:
                startActivity(new Intent(activity, DisplaySettingActivity.class));
                ActivityTransitions.applySlideTransition(activity);
                activity.shouldShowAds();
                break;
            case R.id.bt_rate_usAdd:
                startActivity(new Intent(activity, InitSettingActivity.class));
                activity.shouldShowAds();
                break;
            case R.id.bt_more_apps_done:
                AppLauncher appLauncher = new AppLauncher(activity);
                // Launches the package named in ControlCenterConfig.controlCenterPackage through
                // AppLauncher.
                appLauncher.launchApp(ControlCenterConfig.controlCenterPackage);
                break;
            case R.id.bt_panel_setting:
                startActivity(new Intent(activity, PanelSettingActivity.class));
                ActivityTransitions.applySlideTransition(activity);
                activity.shouldShowAds();
                break;
            case R.id.bt_enable_recorder:
                // MainSettingActivity opens only when checkStoragePermission returns true;
                // otherwise nothing more happens in this case.
                if (activity.checkStoragePermission()) {
                    startActivity(new Intent(activity, MainSettingActivity.class));
                    ActivityTransitions.applySlideTransition(activity);
                    activity.shouldShowAds();
                }
                break;
            case R.id.layout_enable:
            case R.id.tv_enable:
                // Flipping the switch fires switchListener, so tapping the row or its label
                // behaves exactly like tapping the switch.
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
                break;
            case R.id.rl_charge_screen:
                // When enabled, turning it off needs confirmation: the negative DISABLE button
                // clears the preference and unchecks the switch, while the positive button,
                // labelled no, only closes the dialog. When disabled, one tap stores true and
                // opens ChargeScreenDialog.
                if (chargeSwitch.isChecked()) {
                    new AlertDialog.Builder(activity, R.style.AlertDialogStyle)
                            .setMessage(getString(R.string.title_charge_screen))
                            .setNegativeButton("DISABLE", (dialog, which) -> {
                                // No listener is attached to chargeSwitch in this file, so
                                // unchecking it only updates the display after the preference is
                                // cleared.
                                LockPreferences.getInstance(activity).setLockScreen(false);
                                chargeSwitch.setChecked(false);
                            })
                            .setPositiveButton(android.R.string.no, null)
                            .setIconAttribute(android.R.attr.alertDialogIcon).show();
                } else {
                    LockPreferences.getInstance(activity).setLockScreen(true);
                    startActivity(new Intent(activity, ChargeScreenDialog.class));
                }
                break;
            case R.id.bt_change_action_click_one_click:
            case R.id.bt_change_action_click_double_click:
            case R.id.bt_change_action_click_long_press:
                // The clicked button id is handed to the dialog and comes back as buttonId, so one
                // dialog class serves all three gestures.
                ItemSelectDialog selectDialog = new ItemSelectDialog(activity, view.getId());
                selectDialog.setOnDismissListener(dialog -> {

                });
                selectDialog.setListener((buttonId, position) -> {
                    // position indexes ActionItems.getDefaultItems(), while setupActionItems later
                    // reads names through getItemsById() keyed by the stored action, so each
                    // default item's action must be a key there.
                    ActionItem item = ActionItems.getDefaultItems().get(position);
                    // buttonId is the button id passed to the dialog constructor. It picks which
                    // gesture is stored and which service action is sent.
                    switch (buttonId) {
                        case R.id.bt_change_action_click_one_click:
                            oneClickText.setText(item.getName());
                            // Stores the item's action value, not the list position; for example
                            // picking position 2 stores getDefaultItems().get(2).getAction().
                            app.putStoredInt("one_click", item.getAction());
                            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.oneclick");
                            break;
                        case R.id.bt_change_action_click_double_click:
                            doubleClickText.setText(item.getName());
                            app.putStoredInt("double_click", item.getAction());
                            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.doubleclick");
                            break;
                        case R.id.bt_change_action_click_long_press:
                            longPressText.setText(item.getName());
                            app.putStoredInt("long_press", item.getAction());
                            MainActivity.sendServiceAction(activity, "com.lornerex.foregroundservice.action.update.longclick");
                            break;
                        default:
                            break;
                    }
                    // Runs after every pick, including an id that falls through to the default
                    // case.
                    activity.maybeShowAd();
                });
                break;
            case R.id.bt_restart_service:
                // The view kept in watchAdItem has this id, so tapping that item ends up here.
                activity.showOverlayContainer();
                break;
            case R.id.bt_more_apps:
                AdManager.openAdList(activity);
                break;
            default:
                // do nothing
                break;
        }
    };

    public HomeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        activity = (MainActivity) getActivity();
        // The application is taken from getActivity(), so this assumes the fragment is attached
        // when its view is created.
        app = ((LorneRexApplication) getActivity().getApplicationContext());
        // Incremented each time the view is created, not once per process.
        app.incrementLaunchCount();
        serviceSwitch = view.findViewById(R.id.switch_service);
        // These setChecked calls happen before switchListener is attached, so they fire nothing;
        // the service is started directly below when overlay permission is held.
        serviceSwitch.setChecked(true);
        if (!SystemUtils.canDrawOverlays(getActivity())) {
            serviceSwitch.setChecked(false);
            requestOverlayPermission();
        } else {
            MainActivity.startForegroundService(getActivity());
        }
        // Attached only after the launch checks, so from here on every toggle reaches
        // switchListener.
        serviceSwitch.setOnCheckedChangeListener(switchListener);
        bindClickListeners(view);
        setupChargeSection(view);
        setupActionItems(view);
        settingsItem = view.findViewById(R.id.bt_enable_recorder);
        settingsItem.setOnClickListener(clickListener);
        // On LOLLIPOP and later the recorder entry's parent and grandparent are shown; below that,
        // purchasers lose the whole grandparent group while others lose only the entry itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((View) settingsItem.getParent()).setVisibility(View.VISIBLE);
            ((View) settingsItem.getParent().getParent()).setVisibility(View.VISIBLE);
        } else {
            if (MainActivity.purchased) ((View) settingsItem.getParent().getParent()).setVisibility(View.GONE);
            else settingsItem.setVisibility(View.GONE);
        }
        adHeader = view.findViewById(R.id.lv_native_title);
        adLayout = view.findViewById(R.id.fb_native_ad);
        // Initialize the ads container

        nativeAdContainer = view.findViewById(R.id.ad_container);
        bannerContainer = view.findViewById(R.id.banner_container);
        shimmerView = view.findViewById(R.id.shimmer_view);
        titleText = view.findViewById(R.id.native_title);
        bottomContainer = view.findViewById(R.id.ll_native_bottom);

        showOemSettingsButton(view);

        // By now the earlier branch has already unchecked the switch for these devices, and
        // setChecked(false) on an unchecked switch fires no listener, so the effect is only the
        // setup guide.
        if (SystemUtils.isVivoOreoMr1() && !SystemUtils.canDrawOverlays(activity)) {
            serviceSwitch.setChecked(false);
            showSetupGuide();
        }

        watchAdItem = view.findViewById(R.id.bt_restart_service);
        watchAdItem.setOnClickListener(clickListener);
        adSection = view.findViewById(R.id.card_native_ad_container);

        // Non-purchasers get three ad loaders sharing the native container, banner container and
        // shimmer view, then the ad card section.
        if (!MainActivity.purchased) {
            FacebookAdHelper.loadNativeAd(
                    activity,
                    adLayout,
                    nativeAdContainer,
                    bannerContainer,
                    shimmerView
            );

            NativeAdHelper.loadNativeAdWithShimmer(
                    activity,
                    nativeAdContainer,
                    bannerContainer,
                    shimmerView
            );

            // StartAppHelper takes a list of views alongside the banner container; here the list
            // holds only the shimmer view.
            ArrayList<View> views = new ArrayList<>();
            views.add(shimmerView);
            StartAppHelper.loadMrec(
                    activity,
                    bannerContainer,
                    views
            );


            setupAdSection(view);
        }
        // Passing purchased as hide means premium users never see the ad header, ad card or
        // watch-ad item.
        applyPanelVisibility(MainActivity.purchased);
        // Receives each premium state change: true clears all ad views first, and both values then
        // go through applyPanelVisibility.
        activity.setPurchaseListener(isPremium -> {
            if (isPremium) {
                AdViewCleaner.cleanupAdViews(
                        adLayout,
                        nativeAdContainer,
                        bannerContainer,
                        shimmerView,
                        titleText,
                        bottomContainer
                );
            }
            applyPanelVisibility(isPremium);
        });
        return view;
    }

    public final void showOemSettingsButton(View view) {
        // Build.BRAND is compared case-insensitively with four brand names; a match shows the
        // bt_rate_usAdd button, which clickListener maps to InitSettingActivity. No branch hides
        // it, so for other brands the layout decides its visibility.
        String brand = Build.BRAND;

        if (brand.equalsIgnoreCase("Xiaomi")
                || brand.equalsIgnoreCase("Huawei")
                || brand.equalsIgnoreCase("OPPO")
                || brand.equalsIgnoreCase("Vivo")) {

            view.findViewById(R.id.bt_rate_usAdd).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1000 is handled. The service is started whenever the switch is on,
        // whatever the result; a grant in the first slot opens MainSettingActivity, and anything
        // else, including an empty result array, shows showPermissionDialog.
        if (requestCode == 1000) {
            if (serviceSwitch.isChecked()) {
                MainActivity.startForegroundService(activity);
            }

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(activity, MainSettingActivity.class));
            } else {
                showPermissionDialog();
            }
        }
    }

    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        // Targets this package's own overlay settings page; if no activity can handle it, the
        // exception is printed and the method carries on.
        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                Uri.parse("package:" + getActivity().getPackageName()));
        try {
            startActivityForResult(intent, HomeFragment.overlayRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // Shown whether or not the settings screen opened.
        ToastHelper.showToastWithDuration(getActivity(), getString(R.string.permision_need),
                Toast.LENGTH_LONG);
    }

    public final void setupActionItems(View view) {
        view.findViewById(R.id.bt_change_action_click_one_click).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_change_action_click_double_click).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_change_action_click_long_press).setOnClickListener(clickListener);
        oneClickText = view.findViewById(R.id.tv_one_click_action);
        doubleClickText = view.findViewById(R.id.tv_double_click_action);
        longPressText = view.findViewById(R.id.tv_long_press_click_action);

        // Each stored gesture value is looked up as a key of getItemsById(); those values are
        // written by the pick handler in clickListener.
        oneClickText.setText(ActionItems.getItemsById().get(app.getStoredInt("one_click")).getName());
        doubleClickText.setText(ActionItems.getItemsById().get(app.getStoredInt("double_click")).getName());
        longPressText.setText(ActionItems.getItemsById().get(app.getStoredInt("long_press")).getName());
    }

    public final void setupChargeSection(View view) {
        chargeLayout = view.findViewById(R.id.rl_charge_screen);
        chargeSwitch = view.findViewById(R.id.switch_charge_show);
        // Only the row gets the click listener; the switch inside it is set from preferences in
        // onResume.
        chargeLayout.setOnClickListener(clickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume so the switch reflects changes made in ChargeScreenDialog or
        // elsewhere; nothing fires because chargeSwitch has no listener here.
        chargeSwitch.setChecked(LockPreferences.getInstance(activity).isLockScreenEnabled());
    }

    public final void setupAdSection(View view) {
        // The ad card, its horizontal list and the more-apps button are set up only when
        // AdManager.hasAds() is true; otherwise the card is hidden.
        if (AdManager.hasAds()) {
            adSection.setVisibility(View.VISIBLE);
            HorizontalAdRecycleView adRecycleView = view.findViewById(R.id.ad_recycle);
            adRecycleView.loadData(activity);
            view.findViewById(R.id.bt_more_apps).setOnClickListener(clickListener);
        } else {
            adSection.setVisibility(View.GONE);
        }
    }

    public void rateApp(Activity activity) {
        // Opens two store views in a row, a search page and then the details page for
        // MainActivity.MORE_APP_NEW_VERSION, which lands on top; the slide transition and toast
        // follow the second.
        Intent searchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=easy%20touch&c=apps"));
        searchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(searchIntent);

        Intent detailsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.MORE_APP_NEW_VERSION));
        activity.startActivity(detailsIntent);
        ActivityTransitions.applySlideTransition(activity);
        ToastHelper.showToastWithDuration(activity, "Try new app & experience the difference", Toast.LENGTH_SHORT);
    }

    /**
     * The null check lets callers use this before onCreateView has set serviceSwitch; if the
     * switch was checked, the change runs switchListener and stops the service.
     */
    public void uncheckService() {
        if (serviceSwitch != null) {
            serviceSwitch.setChecked(false);
        }
    }

    public final void bindClickListeners(View view) {
        view.findViewById(R.id.layout_enable).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_rate_usAdd).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_panel_setting).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_switch_background).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_rate_usHome).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_switch_theme).setOnClickListener(clickListener);
        view.findViewById(R.id.bt_switch_display_setting).setOnClickListener(clickListener);
    }

    public final void showPermissionDialog() {
        // Not cancelable, so the user must answer: yes calls checkStoragePermission again, no only
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setTitle(R.string.need_permission_title);
        builder.setMessage(R.string.need_permission_storage);
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> {
            activity.checkStoragePermission();
        });
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> {

        });
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.setCancelable(false);
        builder.create().show();
    }

    public void showSetupGuide() {
        // The confirm dialog's two callbacks either uncheck the service or send the user to grant
        // overlay permission.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);

        confirmDialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onDecline() {
                // Declining unchecks the service switch, which stops the service if it was on.
                uncheckService();
            }

            @Override
            public void onProvidePermission() {
                // Devices matching isVivoOreoMr1 get a guide page in a custom tab plus a toast;
                // all other devices go through MainActivity's static overlay request rather than
                // this fragment's requestOverlayPermission.
                if (SystemUtils.isVivoOreoMr1()) {
                    SystemUtils.openCustomTab(activity, "https://docs.example/setup-guide/vivo");
                    ToastHelper.showToastWithDuration(activity, activity.getString(R.string.permision_need), Toast.LENGTH_LONG);
                } else {
                    MainActivity.requestOverlayPermission(activity);
                }
            }
        });

        confirmDialog.show();
    }

    /**
     * hide true hides the charge row, ad header, bottom ad area, ad card and watch-ad item. hide
     * false shows the header and watch-ad item, shows the ad card only when AdManager.hasAds() is
     * true, and leaves the bottom area as it is; the charge row is hidden in both cases.
     */
    public final void applyPanelVisibility(boolean hide) {

        if (hide) {
            chargeLayout.setVisibility(View.GONE);
            adHeader.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            adSection.setVisibility(View.GONE);
            watchAdItem.setVisibility(View.GONE);
        } else {
            chargeLayout.setVisibility(View.GONE);
            adHeader.setVisibility(View.VISIBLE);
            adSection.setVisibility(AdManager.hasAds() ? View.VISIBLE : View.GONE);
            watchAdItem.setVisibility(View.VISIBLE);
        }
    }


}
