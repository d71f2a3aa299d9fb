/*
 * Keeps a floating button on screen from a foreground service and opens a paged quick menu of
 * system shortcuts from it. onCreate builds the button, its gesture handlers and the menu,
 * registers receivers for recording and power events, and loads the action lists and look settings
 * from LorneRexApplication. onStartCommand then handles action strings sent by other screens: some
 * reread one setting and return, others reload the lists before the button is added again and the
 * menu rebuilt. Button gestures go to executeClickAction and menu items go to handleItemClick or
 * handleItemLongClick, which dispatch on integer action ids to ControllerManager helpers,
 * activities, or accessibility global actions through NavigationService. The flags
 * waitingShotScreen, skipRatingPrompt and isPowerDialogPending are set before the menu is
 * dismissed and read by its dismiss listener, which decides whether to show the button again, open
 * the power dialog or offer a rating.
 */
package com.lornerex.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.AllAppActivity;
import com.lornerex.activity.CleanDoneDialogActivity;
import com.lornerex.activity.HideIconActivity;
import com.lornerex.activity.MainActivity;
import com.lornerex.activity.RequestPermissionActivity;
import com.lornerex.activity.ScreenShotActivity;
import com.lornerex.activity.ShowIconActivity;
import com.lornerex.activity.SplashActivity;
import com.lornerex.datamodel.ActionItem;
import com.lornerex.datamodel.AppInfo;
import com.lornerex.datamodel.GestureListener;
import com.lornerex.screenrecording.activity.ScreenRecordRequestActivity;
import com.lornerex.view.floatingview.FloatingView;

import app.ui.anim.AnimationDialogListener;
import app.controls.ControllerManager;
import app.controls.ScreenLocker;
import app.dialog.ConfirmDialog;
import app.dialog.RatingDialog;
import app.items.ActionItems;
import app.items.ControlCenterConfig;
import app.menu.QuickMenuDialog;
import app.prefs.LockPreferences;
import app.recording.RecordingState;
import app.utils.ActionItemLogger;
import app.utils.DeviceUtils;
import app.utils.SystemUtils;
import app.utils.ToastHelper;
import app.core.window.floating.FloatingCallback;
import app.core.window.floating.WindowHelper;

import java.util.ArrayList;
import java.util.Locale;

public class LorneRexService extends Service implements FloatingCallback {

    /**
     * Tracks recording state from broadcasts. The start action sets RECORDING and passes true to
     * updateMuteItem. Any other action that arrives sets STOPPED, and with the filter built in
     * onCreate that can only be the stop action. takeScreenshot and the 1031 menu item read the
     * result through getScreenRecorderState.
     */
    public class ScreenRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
           if("com.assistivetouch.screenrecorder.services.action.startrecording".equals(intent.getAction())) {
               mControllerManager.updateMuteItem(true);
                mRecordState = RecordingState.RECORDING;
           }else{
                mControllerManager.updateMuteItem(false);
                mRecordState = RecordingState.STOPPED;
           }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. It stays null on an instance whose
     * onCreate stopped at the overlay check.
     */
    public ScreenRecordReceiver mScreenRecordReceiver;
    /**
     * Read in onCreate and again on the lockdelay action. It is used only on the path where
     * DeviceUtils.isAtLeastPie is false.
     */
    public boolean isLockDelayEnabled;
    public ControllerManager mControllerManager;
    public WindowManager mWindowManager;
    public DisplayMetrics metrics;

    /**
     * Exposed through getAnimSpeed. The animspeed action only rereads it and changes no view here.
     */
    public int mAnimationSpeedValue;
    /**
     * Derived as 0.9 * (stored alpha + 10) / 100, so a stored 50 gives 0.9 * 60 / 100 = 0.54 and a
     * stored 0 gives 0.09. It is always passed together with mSizeValue to updateSizeAndAlpha.
     */
    public float mAlphaValue;
    /**
     * Stored size plus 50, so a stored 30 gives a size value of 80.
     */
    public int mSizeValue;
    /**
     * Menu background color. createPopupMenu subtracts a fixed constant from it before setting it
     * on the background GradientDrawable.
     */
    public int mColorValue;

    /**
     * Created once by createPopupMenu. Later calls dismiss and reload this same object, so the
     * dismiss listener installed at creation stays in place for the life of the service.
     */
    public QuickMenuDialog mQuickMenuDialog;

    public Animation fadeOut;
    public AnimationDialogListener animationDialogListener;
    public LorneRexApplication mBaseApplication;
    /**
     * Built once by setupForegroundNotifications. onStartCommand posts this one, while
     * hideFloatingIcon and requestPermission post mNotificationBlur under the same id 101 in its
     * place.
     */
    public Notification mNotificationRunning;
    public Notification mNotificationBlur;
    /**
     * Container that holds mRootView and receives the tap and long-press listeners. It is placed
     * on screen through mWindowHelper.
     */
    public FloatingView mFloatingView;
    public FrameLayout mRootView;
    public ImageView mFloatImageView;
    /**
     * Created with this service as both the context and the FloatingCallback argument.
     */
    public WindowHelper mWindowHelper;
    /**
     * Layout parameters reused by every addView of the button. Alpha starts at 1.0 in onCreate.
     */
    public WindowHelper.ViewParams mViewParams;
    public ViewGroup mOverlayView = null;

    /**
     * Item lists for the menu pages. onCreate and the language and list actions replace them with
     * the application's lists. mFavorList is edited here one slot at a time and saved under
     * list_favor.
     */
    public ArrayList<ActionItem> mMainActions;
    public ArrayList<ActionItem> mSettingList;
    public ArrayList<ActionItem> mFavorList;

    /**
     * Action ids for tap, double tap and long press. They are read from the stored ints one_click,
     * double_click and long_press and passed to executeClickAction.
     */
    public int mOneClickAction;
    public int mDoubleClickAction;
    public int mLongClickAction;
    /**
     * True from a capture or permission request until the next menu dismissal, which consumes it.
     */
    public boolean waitingShotScreen;
    /**
     * Set by items that leave the menu for another screen, such as memory clean, the app picker
     * and the pending power dialog, so that the dismissal does not open a rating dialog.
     */
    public boolean skipRatingPrompt;
    // set when the menu should open the power dialog once it is dismissed
    public boolean isPowerDialogPending;
    /**
     * Starts STOPPED and changes only through ScreenRecordReceiver.
     */
    public RecordingState mRecordState;

    public LorneRexService() {
        // The click-action defaults apply only until onCreate reads the stored values. In
        // executeClickAction, 1026 shows the menu and 1027 runs hideFloatingIcon.
        new ArrayList<>(9);
        // These start empty with capacity hints. onCreate replaces all three with the
        // application's lists, but only if it gets past the overlay check.
        mMainActions = new ArrayList<>(6);
        mSettingList = new ArrayList<>(7);
        mFavorList = new ArrayList<>(9);
        mOneClickAction = 1026;
        // executeClickAction has no case for 1029, so a double tap does nothing until a stored
        // value replaces this default.
        mDoubleClickAction = 1029;
        mLongClickAction = 1027;
        waitingShotScreen = false;
        skipRatingPrompt = false;
        isPowerDialogPending = false;
        mRecordState = RecordingState.STOPPED;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The controller is created before the overlay check, so it exists even on an instance
        // that stops early. unloadFloatingViewImmediate, called from onDestroy, uses it.
        mControllerManager = new ControllerManager(this);

        // The locale is applied before the notifications are built, so their resource strings use
        // the chosen language.
        applyLanguage();
        // Both notifications must exist before onStartCommand calls startForeground, which it does
        // even when this method returns early.
        setupForegroundNotifications();

        // Without the overlay permission no view can be added, so the service stops before
        // inflating anything. Every field set below stays null, and onStartCommand detects that
        // through mBaseApplication.
        if (!SystemUtils.canDrawOverlays(this)) {
            stopSelf();
            return;
        }

        // The layout is inflated without a parent and then placed inside the FloatingView.
        mRootView = (FrameLayout)LayoutInflater.from(this).inflate(R.layout.layout_main, null, false);

        mFloatImageView = mRootView.findViewById(R.id.imgbutton);
        mFloatingView = new FloatingView(this);
        mFloatingView.addView(mRootView);

        // GestureListener tells single taps from double taps. Each handler reads its action field
        // at the moment of the gesture, so later updates from onStartCommand take effect without
        // rebuilding the listener.
        mFloatingView.setOnClickListener(new GestureListener(this) {

            @Override
            public void onViewDoubleClick(FloatingView view) {
                executeClickAction(mDoubleClickAction);
            }

            @Override
            public void onViewClick(FloatingView view) {
                executeClickAction(mOneClickAction);
            }
        });

        //handle holding
        mFloatingView.setOnLongPressListener(new FloatingView.LongPressListener() {
            @Override
            public void onLongPress(FloatingView view) {
                executeClickAction(mLongClickAction);
            }

        });

        mWindowHelper = new WindowHelper(this, this);

        mViewParams = new WindowHelper.ViewParams();
        mViewParams.alpha = 1.0f;

        fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animationDialogListener = new AnimationDialogListener();
        fadeOut.setAnimationListener(animationDialogListener);

        // The display metrics are read once here into metrics.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        // If the first addView throws, the helper is reset and the add is tried once more. An
        // exception from the second attempt is not caught and leaves onCreate.
        try {
            mWindowHelper.addView(mFloatingView, mViewParams);
            mFloatingView.setScale(1.0f);
        } catch (Exception e) {
            e.printStackTrace();
            mWindowHelper.reset();
            mWindowHelper.addView(mFloatingView, mViewParams);
            mFloatingView.setScale(1.0f);
        }

        // Registration sits inside a try, so a failure is only logged and startup continues
        // without recording updates.
        mScreenRecordReceiver = new ScreenRecordReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.assistivetouch.screenrecorder.services.action.startrecording");
            intentFilter.addAction("com.assistivetouch.screenrecorder.services.action.stoprecording");
            registerReceiver(mScreenRecordReceiver, intentFilter);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // Power plug events go to the shared PlugInControlReceiver instance, the same instance
        // that onDestroy unregisters.
        IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        registerReceiver(PlugInControlReceiver.getInstance(), powerFilter);

        // Lists and preferences are loaded only after the view is on screen. A non-null
        // mBaseApplication therefore marks an instance whose onCreate ran past the overlay check.
        mBaseApplication = (LorneRexApplication)getApplicationContext();
        mBaseApplication.loadLists();
        mMainActions = mBaseApplication.getMainActions();
        mFavorList = mBaseApplication.getFavoriteActions();
        mSettingList = mBaseApplication.getSettingActions();
        // The stored ints override the constructor defaults.
        mOneClickAction = mBaseApplication.getStoredInt("one_click");
        mDoubleClickAction = mBaseApplication.getStoredInt("double_click");
        mLongClickAction = mBaseApplication.getStoredInt("long_press");
        isLockDelayEnabled = LockPreferences.getInstance(this).isLockDelayEnabled();
        // The icon resource is taken from the theme icon list at the index of the chosen theme.
        mFloatImageView.setImageResource(mBaseApplication.getThemeIcons().get(mBaseApplication.getIconTheme()) );
        mAnimationSpeedValue = mBaseApplication.getAnim();
        mSizeValue = mBaseApplication.getSize() + 50;
        mAlphaValue = (0.9f * (mBaseApplication.getAlpha() + 10)) / 100;
        mColorValue = mBaseApplication.getMenuColor();
        // Size and opacity are always applied together, so the separate size and opacity actions
        // each pass along the other's current value.
        mFloatingView.updateSizeAndAlpha(mSizeValue, mAlphaValue);
        // The menu is built last because its constructor takes the three lists loaded just above.
        createPopupMenu();
    }

    @Override
    public void onDestroy () {

        // Favorites are saved only when onCreate got far enough to load them. This keeps slot
        // edits made by the favor action and by long presses.
        if(mBaseApplication != null)
        {
            ActionItemLogger.logActionItems("onDestroy",mFavorList);
            mBaseApplication.saveList("list_favor",mFavorList);
        }

        super.onDestroy();
        // Removes the button and releases the flashlight. It runs before mWindowHelper is cleared,
        // so the helper's reset still happens.
        unloadFloatingViewImmediate();
        // Clearing the helper makes the null checks in the dismiss listener and in
        // showQuickMenu skip window work after destruction.
        mWindowHelper = null;
        // This is wrapped because unregisterReceiver throws IllegalArgumentException for a
        // receiver that was never registered, which is the case when onCreate stopped early.
        try
        {
            unregisterReceiver(PlugInControlReceiver.getInstance());
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        try {
            // The recording receiver is unregistered the same way, but a failure here is dropped
            // without logging.
            unregisterReceiver(mScreenRecordReceiver);
        }catch (Exception e)
        {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Called before any return, so every start enters the foreground with the running
        // notification, including starts that stop right away.
        startForeground(101, mNotificationRunning);

        // An instance whose onCreate stopped at the overlay check has none of the views or lists
        // the actions below use, so it only stops.
        if (mBaseApplication == null) {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // Defaults to showing the icon when there is no intent or no extra. A sticky restart
        // delivers a null intent.
        boolean isShowIconMode= true;

        if (intent != null) {
            isShowIconMode = intent.getBooleanExtra(ControlCenterConfig.showIconKey, true);
        }

        // Most actions below reread one value and return at once. The language, lockdelay and list
        // actions fall through to the overlay check, the button add and the menu rebuild at the
        // end.
        if (intent != null && intent.getAction() != null) {
            // Stopping here also skips the overlay check and all view work.
            if (intent.getAction().equals("com.lornerex.foregroundservice.action.stopforeground")) {
                stopForeground(true);
                stopSelf();
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.updatelanguage")) {
                applyLanguage();
                mBaseApplication.loadLists();
                mMainActions = mBaseApplication.getMainActions();
                mFavorList = mBaseApplication.getFavoriteActions();
                mSettingList = mBaseApplication.getSettingActions();

            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.animspeed")) {
                // Only the stored speed is reread. It is read later through getAnimSpeed.
                mAnimationSpeedValue = mBaseApplication.getAnim();
                return START_STICKY;
            }
            else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.size")) {
                // The size is applied again with the current alpha. For example, a stored 30
                // becomes 80.
                mSizeValue = mBaseApplication.getSize() + 50;
                mFloatingView.updateSizeAndAlpha(mSizeValue, mAlphaValue);
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.opacity")) {
                // For example, a stored 40 gives 0.9 * 50 / 100 = 0.45, applied with the current
                // size.
                mAlphaValue = (0.9f * (mBaseApplication.getAlpha() + 10)) / 100;
                mFloatingView.updateSizeAndAlpha(mSizeValue, mAlphaValue);
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.color")) {
                // A color change goes through createPopupMenu because the background color is set
                // at the end of that method.
                mColorValue = mBaseApplication.getMenuColor();
                createPopupMenu();
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.icon")) {
                mFloatImageView.setImageResource(mBaseApplication.getThemeIcons().get(mBaseApplication.getIconTheme()) );
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.oneclick")) {
                mOneClickAction = mBaseApplication.getStoredInt("one_click");
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.doubleclick")) {
                mDoubleClickAction = mBaseApplication.getStoredInt("double_click");
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.longclick")) {
                mLongClickAction = mBaseApplication.getStoredInt("long_press");
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.favor")) {
                // Fills one favorites slot with the app chosen in the picker. The slot index comes
                // from the pos extra, default 0. The new item gets action id 2000 and the package
                // name, so a later tap in handleItemClick launches that app.
                AppInfo appInfo = intent.getParcelableExtra("add_app_key");
                int position = intent.getIntExtra("pos", 0);
                if (appInfo != null) {
                    Drawable icon = null;
                    try {
                        // If the package has no icon, the exception is logged, icon stays null and
                        // the slot is left unchanged below.
                        icon = getPackageManager().getApplicationIcon(appInfo.getPackageName());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (icon != null) {
                       // Remove followed by add at the same index keeps the list length and the
                       // order of the other slots. A pos outside the list throws
                       // IndexOutOfBoundsException.
                       mFavorList.remove(position);
                        mFavorList.add(position, new ActionItem(2000, appInfo.getName(),
                                icon, 1,appInfo.getPackageName()));
                        mQuickMenuDialog.refreshPage3();
                    }
                    // showQuickMenu opens the menu on page 1, so the switch to page 3 has to come
                    // after it for the user to land on favorites.
                    showQuickMenu();
                    mQuickMenuDialog.switchPage(3, true, -1);

                    mBaseApplication.saveList("list_favor",mFavorList);
                }
                return START_STICKY;
            } else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.lockdelay")) {
                // The lock-delay preference is the value passed to ScreenLocker.lockScreen.
                isLockDelayEnabled = LockPreferences.getInstance(this).isLockDelayEnabled();
            }
            else if (intent.getAction().equals("com.lornerex.foregroundservice.action.update.list")) {
                // All three lists are reloaded from storage. Like the language action, this falls
                // through to the common ending.
                mBaseApplication.loadLists();
                mMainActions = mBaseApplication.getMainActions();
                mFavorList = mBaseApplication.getFavoriteActions();
                mSettingList = mBaseApplication.getSettingActions();
            }

        }

        // The overlay permission can be revoked while the service runs, so it is checked again
        // before any addView.
        if(!SystemUtils.canDrawOverlays(this))
        {
            stopForeground(true);
            stopSelf();
            return START_STICKY;
        }

        // Uses the same add, reset and retry sequence as onCreate on every start that reaches this
        // point.
        if(isShowIconMode) {
            try {
                mWindowHelper.addView(mFloatingView, mViewParams);
                mFloatingView.setScale(1.0f);
            } catch (Exception e) {
                e.printStackTrace();
                mWindowHelper.reset();
                mWindowHelper.addView(mFloatingView, mViewParams);
                mFloatingView.setScale(1.0f);
            }
        }

        // Runs on every start that reaches here. For an existing menu it dismisses and reloads it.
        createPopupMenu();

        // In hidden-icon mode the view is added and the menu built first, then hideFloatingIcon
        // removes the view and switches to the blur notification.
        if(!isShowIconMode) {
            hideFloatingIcon();
        }

        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; no binding interface is offered.
        return null;
    }

    public int getAnimSpeed() {
        return mAnimationSpeedValue;
    }

    /**
     * Redraws the first two menu pages after checked states change. It does nothing before the
     * menu exists.
     */
    public void refreshPopup() {

        if (mQuickMenuDialog != null) {
            mQuickMenuDialog.refreshPages1And2();
        }
    }

    /**
     * The first call builds the menu from the three current lists and installs the dismiss
     * listener. Later calls only dismiss and reload the same menu. Either way the floating view is
     * given the menu and the menu background is recolored, which relies on that background being a
     * GradientDrawable for the cast.
     */
    public void createPopupMenu() {
        if (null == mQuickMenuDialog) {
            mQuickMenuDialog = new QuickMenuDialog(this, mMainActions, mSettingList, mFavorList);
            mQuickMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The order in this listener matters. A pending global action runs only after
                    // the menu is gone, and both flags are read here before they are cleared.
                    // waitingShotScreen is used up by one dismissal: it keeps the window helper
                    // from showing the views again and skips the rating prompt, then resets to false.
                    // skipRatingPrompt skips only the rating prompt and is always reset.
                    mQuickMenuDialog.onMenuStop();
                    if (isPowerDialogPending) {
                        executeGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                        isPowerDialogPending = false;
                    }
                    if (!waitingShotScreen) {
                        if (mWindowHelper != null) {
                            mWindowHelper.showViews();
                        }
                        if (!skipRatingPrompt) {
                            // The rating dialog also stays away while the menu's static
                            // skipNextShow flag is set or once the is_rate preference is true.
                            if (!QuickMenuDialog.skipNextShow && !LockPreferences.getInstance(LorneRexService.this).getBoolean("is_rate", false)) {
                                new RatingDialog(LorneRexService.this);
                            }
                        }
                    } else {
                        waitingShotScreen = false;
                    }
                    skipRatingPrompt = false;
                }
            });
        } else {
            mQuickMenuDialog.dismiss();
            mQuickMenuDialog.reloadMenu();
        }
        // Hands the menu to the floating view so the button can open it.
        mFloatingView.setPopup(mQuickMenuDialog);
        ((GradientDrawable) mQuickMenuDialog.getBackgroundView().getBackground()).setColor(mColorValue - 100663296);
    }


    /**
     * Reports whether this app's NavigationService is enabled. ACCESSIBILITY_ENABLED must read 1.
     * Then the colon-separated ENABLED_ACCESSIBILITY_SERVICES string is scanned for the package
     * name followed by "/com.lornerex.service.NavigationService", compared ignoring case. A
     * missing setting leaves the flag at 0, and a null service list gives false.
     */
    public boolean isAccessibilitySettingsOn() {
        int accessibilityEnabled = 0;
        final String service = getPackageName() + "/com.lornerex.service.NavigationService" ;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringColonSplitter.setString(settingValue);
                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Opens the system accessibility settings from the service context, which needs
     * FLAG_ACTIVITY_NEW_TASK, and shows a long toast asking the user to turn the service on.
     */
    public final void showAccessibilityAlert()
    {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        ToastHelper.showToastWithDuration(this,
                "Turn on accessibility for Assistive Touch  to use this function", Toast.LENGTH_LONG);
    }

    /**
     * Applies the language code saved under key_language to this service's resources. An empty
     * value keeps the current locale and skips ActionItems.initItems. "zh" maps to simplified
     * Chinese and "zh-rTW" to traditional Chinese. Any other code is used directly as a Locale
     * language, so "fr" gives new Locale("fr").
     */
    public final void applyLanguage() {
        String language = LockPreferences.getInstance(this).getString("key_language", "");
        if (!TextUtils.isEmpty(language)) {
            Locale locale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (language.equals("zh")) {
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            } else if (language.equals("zh-rTW")) {
                configuration.locale = Locale.TRADITIONAL_CHINESE;
            } else {
                configuration.locale = locale;
            }
            resources.updateConfiguration(configuration, displayMetrics);
            // The template items are given the updated resources only after the configuration
            // change has been applied.
            ActionItems.initItems(this, resources);
        }
    }

    /**
     * Dispatches a tap on a menu item by its action id. Items that leave the menu dismiss it
     * first. Ids 1001, 1003, 1011, 1014 and 1024 keep it open and switch to pages 2, 3, 1, 1 and
     * 5. Toggles such as wifi, bluetooth, rotation, flashlight, brightness and the volume ids act
     * in place with the menu still showing. A null item or an unknown id does nothing.
     */
    public void handleItemClick(View view,ActionItem actionItem,int pos) {
        if (actionItem == null) {
            return;
        }
        final int id = actionItem.getAction();
        switch (id) {
            case 1028: {
                mQuickMenuDialog.dismiss();
                Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cameraIntent);
                break;
            }
            // Favorite app slots carry id 2000 and a package name, both set by the favor action in
            // onStartCommand.
            case 2000:
                mQuickMenuDialog.dismiss();
                mControllerManager.getAppLauncher().launchApp(actionItem.getPackageName());
                break;
            case 1030:
                mQuickMenuDialog.dismiss();
                if(SystemUtils.isPackageInstalled(this,ControlCenterConfig.controlCenterPackage))
                {
                   SystemUtils.startConfiguredService(this);
                }
                else
                {
                    SystemUtils.openPlayStore(this);
                }
                break;
            // Without storage permission the permission flow runs instead, and nothing resumes
            // afterwards, so the user must tap again once it is granted.
            case 1031:
                if(!SystemUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    break;
                }

                mQuickMenuDialog.dismiss();

                if(getScreenRecorderState() == RecordingState.RECORDING)
                {
                    stopScreenRecord();
                }
                else
                {
                    startScreenRecord();
                }
                break;
            case 1000:
                mQuickMenuDialog.dismiss();
                mControllerManager.getHotspotHelper().open();
                break;
            case 1001:
                mQuickMenuDialog.setPage2AnimSlot(pos);
                mQuickMenuDialog.switchPage(2,false,pos);
                break;
            // From Pie on, the lock uses the accessibility global action. Older versions use
            // ScreenLocker with the cached delay preference.
            case 1002:
                mQuickMenuDialog.dismiss();
                if(DeviceUtils.isAtLeastPie()) {
                    executeGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                    break;
                }
                new ScreenLocker(this).lockScreen(isLockDelayEnabled);
                break;
            case 1003:
                mQuickMenuDialog.setPage3AnimSlot(pos);
                mQuickMenuDialog.switchPage(3, false, pos);
                break;
            case 1004:
                mQuickMenuDialog.dismiss();
                mControllerManager.getLocationHelper().openLocationSettings();
                break;
            case 1005:
                // Passing false to toggleWifi, toggleBluetooth and toggleRotation is the tap path.
                // updateUI passes true to every toggle when refreshing states.
                mControllerManager.toggleWifi(false);
                break;
            case 1006:
                mQuickMenuDialog.dismiss();
                mControllerManager.getAirplaneHelper().openSettings();
                break;
            case 1007:
                mControllerManager.toggleBluetooth(false);
                break;
            case 1008:
                mControllerManager.toggleRotation(false);
                break;
            case 1009:
                // skipRatingPrompt must be set before any dismiss below, because the dismiss
                // listener reads it.
                skipRatingPrompt = true;
                // Below Oreo the usage access check is skipped and the cleaner runs directly.
                if(DeviceUtils.isAtLeastOreo() && !SystemUtils.hasUsageStatsAccess(this))
                {
                    mQuickMenuDialog.dismiss();
                    new ConfirmDialog(this,true);
                    break;
                }
                mQuickMenuDialog.dismiss();
                startActivity(new Intent(this, CleanDoneDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                mControllerManager.getMemoryCleaner().clean();
                break;
            case 1010:
                // Without camera permission the flow goes through requestPermission, which also
                // dismisses the menu and hides the button.
                if(!SystemUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                    break;
                }

                // The flashlight's enabled flag is flipped before the toggle call. This path
                // passes false, while executeClickAction passes true for the same id.
                if(!mControllerManager.getFlashlight().isEnabled())
                    mControllerManager.getFlashlight().setEnabled(true);
                else
                    mControllerManager.getFlashlight().setEnabled(false);

                mControllerManager.toggleFlashlight(false);
                break;
            case 1011:
                mQuickMenuDialog.switchPage(1, false, pos);
                break;
            case 1012:
                // Ringer and volume changes need notification policy access. When it is missing,
                // the settings screen opens and the change is skipped.
                if (ensureNotificationPolicyAccess()) {
                    mControllerManager.getVolumeController().cycleRingerMode();
                    mControllerManager.refreshRingerMode();
                }
                break;
            case 1013: {
                // skipRatingPrompt keeps a rating dialog from covering the app picker. The picker
                // receives the slot as pos, and the favor action in onStartCommand reads a slot
                // from an extra of the same name.
                skipRatingPrompt = true;
                mQuickMenuDialog.dismiss();
                Intent intent= new Intent(this, AllAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pos", pos);
                startActivity(intent);
                break;
            }
            case 1014:
                mQuickMenuDialog.switchPage(1, false, pos);
                break;
            case 1015:
                if (ensureNotificationPolicyAccess()) {
                    mControllerManager.getVolumeController().increaseVolume();
                    mControllerManager.refreshRingerMode();
                }
                break;
            case 1016:
                if (ensureNotificationPolicyAccess()) {
                    mControllerManager.getVolumeController().decreaseVolume();
                    mControllerManager.refreshRingerMode();
                }
                break;
            case 1017:
                // The checked state comes from the toggle's result and is then copied to matching
                // items in both lists, and the open menu shows the new step.
                actionItem.setChecked(mControllerManager.getBrightnessHelper().cycleBrightness());
                // syncItemChecked runs after setChecked, so the copies take the new value, and
                // refreshPopup then redraws the pages that show them.
                syncItemChecked(actionItem);
                refreshPopup();
                break;
            case 1018:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1020: {
                mQuickMenuDialog.dismiss();
                Intent intent = new Intent(this, AllAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Same picker as 1013, but with the lauch_app extra set and no slot.
                intent.putExtra("lauch_app", true);
                startActivity(intent);
                break;
            }
            case 1021:
                // takeScreenshot dismisses the menu itself on the paths that need it, so no
                // dismiss happens here.
                takeScreenshot();
                break;
            case 1022:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                mQuickMenuDialog.dismiss();
                // From a menu item the power dialog is requested right after dismiss, without the
                // pending flag that executeClickAction uses.
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                break;
            case 1024:
                mQuickMenuDialog.onPageChangedHook(pos);
                mQuickMenuDialog.switchPage(5, false, pos);
                break;
            case 1025:
                mQuickMenuDialog.dismiss();
                mControllerManager.openSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Long-press version of handleItemClick; most cases open the settings screen behind a toggle.
     * item.getAction() is read without a null check, so the caller must pass a non-null item.
     */
    public void handleItemLongClick(View view, ActionItem item, int pos) {
        final int id = item.getAction();
        switch (id) {
            case 1000:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1001:
                mQuickMenuDialog.dismiss();
                mControllerManager.openDataUsageSettings();
                break;
            case 1025:
                mQuickMenuDialog.dismiss();
                mControllerManager.openSettings();
                break;
            case 1030:
                mQuickMenuDialog.dismiss();
                if(SystemUtils.isPackageInstalled(this,ControlCenterConfig.controlCenterPackage))
                {
                    mControllerManager.getAppLauncher().launchApp(ControlCenterConfig.controlCenterPackage);
                }
                else
                {
                    SystemUtils.openPlayStore(this);
                }
                break;
            case 2000:
                // Puts ActionItems.screenshotItem into the favorite's slot at the same index. It
                // then shows page 3 and saves list_favor, the reverse of the add path in
                // onStartCommand.
                mFavorList.remove(pos);
                mFavorList.add(pos, ActionItems.screenshotItem);
                mQuickMenuDialog.refreshPage3();
                mQuickMenuDialog.switchPage(3, true, -1);
                mBaseApplication.saveList("list_favor",mFavorList);
                break;
            case 1004:
                mQuickMenuDialog.dismiss();
                mControllerManager.getLocationHelper().openLocationSettings();
                break;
            case 1005:
                mQuickMenuDialog.dismiss();
                mControllerManager.getWifiHelper().openWifiSettings();
                break;
            case 1006:
                mQuickMenuDialog.dismiss();
                mControllerManager.getAirplaneHelper().openSettings();
                break;
            case 1007:
                mQuickMenuDialog.dismiss();
                mControllerManager.getBluetoothHelper().openSettings();
                break;
            case 1008:
            // Long presses on rotation and brightness both open the brightness helper's settings
            // screen.
            case 1017:
                mQuickMenuDialog.dismiss();
                mControllerManager.getBrightnessHelper().openSettings();
                break;
            case 1015:
                // Long press on the volume-up and volume-down ids sets maximum volume or mutes,
                // behind the same policy-access check as the taps.
                if (ensureNotificationPolicyAccess()) {
                    mControllerManager.getVolumeController().setMaxVolume();
                    mControllerManager.refreshRingerMode();
                }
                break;
            case 1016:
                if (ensureNotificationPolicyAccess()) {
                    mControllerManager.getVolumeController().muteVolume();
                    mControllerManager.refreshRingerMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies one item's checked state to every item equal to it in the settings and main lists, so
     * an item that appears on both pages shows one state. Equality is ActionItem.equals, null
     * slots are skipped and mFavorList is not touched.
     */
    public void syncItemChecked(ActionItem item) {

        for (ActionItem actionItem : mSettingList) {
            if (actionItem == null) {
                continue;
            }

            if (actionItem.equals(item)) {
                actionItem.setChecked(item.isChecked());
            }
        }

        for (ActionItem actionItem : mMainActions) {
            if (actionItem == null) {
                continue;
            }

            if (actionItem.equals(item)) {
                actionItem.setChecked(item.isChecked());
            }
         }
    }

    /**
     * All controller states are refreshed, then syncTemplateItemStates copies the shared template
     * items' checked states into both lists.
     */
    public void updateUI() {

        mControllerManager.refreshRingerMode();
        mControllerManager.toggleWifi(true);
        mControllerManager.toggleBluetooth(true);
        mControllerManager.toggleRotation(true);
        mControllerManager.toggleLocationSecondary(true);
        mControllerManager.toggleFlashlight(true);
        mControllerManager.toggleLocation(true);
        // Runs after all refresh calls, so the templates hold current states when they are copied.
        syncTemplateItemStates();

    }

    /**
     * For each non-null item in the settings and main lists that equals one of seven ActionItems
     * templates (lock, sound, gps, hotspot, mobile data, airplane, bluetooth), copies the
     * template's checked state. Other items keep theirs, and favorites are not synced. If the menu
     * exists, its first two pages are redrawn at the end.
     */
    public void syncTemplateItemStates() {

        for (ActionItem actionItem : mSettingList) {
            if (actionItem == null) {
                continue;
            }

            if (actionItem.equals(ActionItems.lockItem)) {
                actionItem.setChecked(ActionItems.lockItem.isChecked());
            }else if (actionItem.equals(ActionItems.soundItem)) {
                actionItem.setChecked(ActionItems.soundItem.isChecked());
            }else if (actionItem.equals(ActionItems.gpsItem)) {
                actionItem.setChecked(ActionItems.gpsItem.isChecked());
            }
             else if (actionItem.equals(ActionItems.hotspotItem)) {
                actionItem.setChecked(ActionItems.hotspotItem.isChecked());
            } else if (actionItem.equals(ActionItems.mobileDataItem)) {
                actionItem.setChecked(ActionItems.mobileDataItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.airplaneItem)) {
                actionItem.setChecked(ActionItems.airplaneItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.bluetoothItem)) {
                actionItem.setChecked(ActionItems.bluetoothItem.isChecked());
            }

        }

        for (ActionItem actionItem : mMainActions) {
            if (actionItem == null) {
                continue;
            }

            if (actionItem.equals(ActionItems.lockItem)) {
                actionItem.setChecked(ActionItems.lockItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.soundItem)) {
                actionItem.setChecked(ActionItems.soundItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.gpsItem)) {
                actionItem.setChecked(ActionItems.gpsItem.isChecked());
            }
             else if (actionItem.equals(ActionItems.hotspotItem)) {
                actionItem.setChecked(ActionItems.hotspotItem.isChecked());
            } else if (actionItem.equals(ActionItems.mobileDataItem)) {
                actionItem.setChecked(ActionItems.mobileDataItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.airplaneItem)) {
                actionItem.setChecked(ActionItems.airplaneItem.isChecked());
            }
            else if (actionItem.equals(ActionItems.bluetoothItem)) {
                actionItem.setChecked(ActionItems.bluetoothItem.isChecked());
            }

        }

         if(mQuickMenuDialog != null) {
            mQuickMenuDialog.refreshPages1And2();
        }

    }

    /**
     * Removes the button through unloadFloatingViewImmediate, hides the floating view and swaps
     * the foreground notification to the hidden-state one under the same id 101. A 50 ms vibration
     * confirms the change, through VibrationEffect from Oreo on and the older duration call before
     * it.
     */
    public void hideFloatingIcon() {
        unloadFloatingViewImmediate();
        mFloatingView.hide();
        startForeground(101, mNotificationBlur);
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(50);
        }

    }

    /**
     * Hands a runtime permission request to RequestPermissionActivity, because only an activity
     * can show the system prompt. The button is removed and the hidden notification posted first.
     * waitingShotScreen is set before the dismiss, so the dismiss listener neither shows the
     * button again nor offers a rating.
     */
    public final void requestPermission(String permission) {

        unloadFloatingViewImmediate();
        startForeground(101, mNotificationBlur);
        waitingShotScreen = true;
        Log.e("TEST", "requestPermission " + waitingShotScreen );
        mQuickMenuDialog.dismiss();
        Intent intent = new Intent(this,RequestPermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("permission_extra",permission);
        startActivity(intent);
    }


    /**
     * Opens the menu only when the app may write system settings; otherwise it opens that
     * permission screen and returns. A menu that is already showing is left alone. Before show,
     * updateUI refreshes toggle states and the menu is reset to page 1. The button views are
     * hidden while the menu is up, and the dismiss listener shows them again.
     */
    public void showQuickMenu() {
        if(!SystemUtils.canWriteSettings(this))
        {
            SystemUtils.openWriteSettings(this);
            return ;
        }
        if (mQuickMenuDialog != null && !mQuickMenuDialog.isShowing()) {

            updateUI();
            mQuickMenuDialog.switchPage(1, true, -1);
            try {
                mQuickMenuDialog.show();
                if (mWindowHelper != null) {
                    mWindowHelper.hideViews();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                // A BadTokenException means the menu window could not be attached, and the service
                // stops.
                stopSelf();
            }

        }
    }



    /**
     * Returns whether the caller may change ringer or volume. Below Marshmallow the answer is
     * always true. From Marshmallow on it is true only once notification policy access is granted.
     * Without access it dismisses the menu, opens the access settings and returns false. If no
     * activity handles that screen, it returns true and lets the caller try anyway.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean ensureNotificationPolicyAccess() {
        if (!DeviceUtils.isAtLeastMarshmallow()) {
            return true;
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mQuickMenuDialog.dismiss();

            try {
                startActivity(intent);
                return false;
            } catch (ActivityNotFoundException e) {

                return true;
            }
        }

        return true;
    }

    /**
     * Starts recording through ScreenRecordRequestActivity. REORDER_TO_FRONT brings an existing
     * instance forward instead of stacking a new one, and NEW_TASK is needed when starting from a
     * service.
     */
    public final void startScreenRecord()
    {
        Intent intent = new Intent(this, ScreenRecordRequestActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Stops recording by broadcast only. mRecordState changes later, when ScreenRecordReceiver
     * gets the stop action, not here.
     */
    public final void stopScreenRecord()
    {
        sendBroadcast(new Intent("com.team.assistivetouch.lornerex.action.STOP"));
     }

    /**
     * Called from onDestroy, hideFloatingIcon and requestPermission. mOverlayView is removed only
     * while overlay permission is still held. IllegalArgumentException from a view that is not
     * attached is caught.
     */
    public final void unloadFloatingViewImmediate() {
        if (mWindowHelper != null) {
            mWindowHelper.reset();
        }
        if (mOverlayView != null
                && SystemUtils.canDrawOverlays(this))
        {
            try {
                mWindowManager.removeView(mOverlayView);
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        // The flashlight is released and its state refreshed on every unload. This sits inside a
        // try so a flashlight error does not leave onDestroy, hideFloatingIcon or
        // requestPermission.
        try
        {
            mControllerManager.getFlashlight().release();
            mControllerManager.toggleFlashlight(true);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs the action id stored for a button gesture. It handles part of handleItemClick's ids,
     * plus the ids that open the menu and hide the button. Page-switching ids and unknown ids do
     * nothing. Several cases call dismiss even though the menu may not be showing when the gesture
     * fires.
     */
    public final void executeClickAction(int action) {
        switch (action) {
            case 1000:
                mQuickMenuDialog.dismiss();
                mControllerManager.getHotspotHelper().open();
                break;
            case 1002:
                mQuickMenuDialog.dismiss();
                if(DeviceUtils.isAtLeastPie()) {
                    executeGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                }
                else
                {
                    new ScreenLocker(this).lockScreen(isLockDelayEnabled);
                }
                break;
            case 1030:
                mQuickMenuDialog.dismiss();
                SystemUtils.startConfiguredService(this);
                break;
            case 1009:
                // The memory cleaner needs usage stats access. Without it, ConfirmDialog is shown
                // instead, with no version check and without setting skipRatingPrompt.
                if(!SystemUtils.hasUsageStatsAccess(this))
                {
                    new ConfirmDialog(this,true);
                }
                else {
                    startActivity(new Intent(this, CleanDoneDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    mControllerManager.getMemoryCleaner().clean();
                }
                break;
            case 1010:
                if(!SystemUtils.hasPermission(this, Manifest.permission.CAMERA)) {
                    requestPermission(Manifest.permission.CAMERA);
                    break;
                }

                if(!mControllerManager.getFlashlight().isEnabled())
                    mControllerManager.getFlashlight().setEnabled(true);
                else
                    mControllerManager.getFlashlight().setEnabled(false);

                mControllerManager.toggleFlashlight(true);
                break;
            case 1018:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case 1019:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
                break;
            case 1020: {
                mQuickMenuDialog.dismiss();
                Intent intent = new Intent(this, AllAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("lauch_app", true);
                startActivity(intent);
                break;
            }
            case 1021:
                takeScreenshot();
                break;
            case 1022:
                mQuickMenuDialog.dismiss();
                executeGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
                break;
            case 1023:
                // A closed menu fires no dismiss listener, so the power dialog opens at once.
                if (!mQuickMenuDialog.isShowing()) {
                    executeGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                    break;
                }
                // With the menu open, the power dialog waits for the dismiss listener to run it.
                // skipRatingPrompt keeps a rating dialog from opening alongside it.
                isPowerDialogPending = true;
                skipRatingPrompt = true;
                mQuickMenuDialog.dismiss();
                break;
            case 1026:
                showQuickMenu();
                break;
            case 1027:
                hideFloatingIcon();
                break;
            case 1028: {
                Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
                cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(cameraIntent);
                break;
            }
            default:
                break;
        }
    }

    public RecordingState getScreenRecorderState()
    {
        return mRecordState;
    }

    /**
     * Performs an accessibility global action through the static NavigationService.instance. The
     * service must be both enabled in settings and running; if either check fails, the
     * accessibility settings open with a hint toast. An exception from performGlobalAction shows a
     * short toast instead of propagating.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void executeGlobalAction(int action)
    {
        if(isAccessibilitySettingsOn()) {
            AccessibilityService instance = NavigationService.instance;
            if(instance != null)
            {
                try {
                    instance.performGlobalAction(action);
                }
                catch (Exception e)
                {
                    ToastHelper.showToastWithDuration(this, "Not support",
                            Toast.LENGTH_SHORT);
                }
            }
            else
            {
                showAccessibilityAlert();
            }
        }
        else
        {
            showAccessibilityAlert();
        }
    }

    /**
     * Refuses with a toast while recording. From Pie on, it uses the accessibility screenshot
     * action. Before Pie it needs storage permission and opens ScreenShotActivity.
     */
    public final void takeScreenshot()
    {
        if(getScreenRecorderState().equals(RecordingState.RECORDING)) {
            ToastHelper.showShortToast(this, getString(R.string.screenshot_while_recording));
            return ;
        }

        if(DeviceUtils.isAtLeastPie()) {
            // The menu is dismissed before the 600 ms delay below, so it has time to leave the
            // screen before the capture.
            mQuickMenuDialog.dismiss();

            if (isAccessibilitySettingsOn()) {
                if (NavigationService.instance != null) {
                    // The button turns transparent only when a capture follows. The dismiss
                    // listener runs after this method returns, so it still sees the flag.
                    mFloatingView.setAlphaNow();
                    waitingShotScreen = true;
                    // After 600 ms the capture runs, and then the button is added back with the
                    // usual reset and retry. The dismiss listener left it hidden because
                    // waitingShotScreen was set.
                    new Handler().postDelayed(new Runnable() {
                        @TargetApi(Build.VERSION_CODES.P)
                        @Override
                        public void run() {

                            try {
                                NavigationService.instance.performGlobalAction( AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                            } catch (Exception e) {
                                ToastHelper.showToastWithDuration(LorneRexService.this, "Not support",
                                        Toast.LENGTH_SHORT);
                            }

                            try {
                                mWindowHelper.addView(mFloatingView, mViewParams);
                                mFloatingView.setScale(1.0f);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                mWindowHelper.reset();
                                mWindowHelper.addView(mFloatingView, mViewParams);
                                mFloatingView.setScale(1.0f);
                            }

                        }
                    }, 600);
                } else {
                    showAccessibilityAlert();
                }
            } else {
                showAccessibilityAlert();
            }

            return ;
        }

        // Below Pie the capture goes through ScreenShotActivity and needs storage permission.
        // requestPermission dismisses the menu and removes the button itself.
        if(!SystemUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return ;
        }

        // The flag is set before dismiss so the listener keeps the button hidden while
        // ScreenShotActivity runs.
        waitingShotScreen = true;
        mQuickMenuDialog.dismiss();
        Intent intent = new Intent(this,ScreenShotActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public int getDoubleClickAction()
    {
        return mDoubleClickAction;
    }

    /**
     * Builds one of the two ongoing notifications: isRunning true for the normal state and false
     * for the hidden-button state. Both carry the boost, clean, hide and show actions in a custom
     * RemoteViews layout. The running variant links the open area to SplashActivity. The hidden
     * variant links the whole container to ShowIconActivity and changes the texts.
     */
    public final Notification buildNotification(boolean isRunning)
    {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Intent showIconIntent = new Intent(this, ShowIconActivity.class);
        showIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent showIconPIntent = PendingIntent.getActivity(this, 0,
                showIconIntent, 0);


        // Boost and clean both target MainActivity with request code 0. Their different actions
        // keep the two PendingIntents distinct, and FLAG_UPDATE_CURRENT refreshes a matching one.
        Intent boostIntent = new Intent(this, MainActivity.class);
        boostIntent.setAction("ACTION_BOOST");
        boostIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent boostPIntent = PendingIntent.getActivity(this, 0,
                boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cleanIntent = new Intent(this, MainActivity.class);
        cleanIntent.setAction("ACTION_CLEAN");
        cleanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent cleanPIntent = PendingIntent.getActivity(this, 0,
                cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Intent hideIconIntent = new Intent(this, HideIconActivity.class);
        hideIconIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent hideIconPIntent = PendingIntent.getActivity(this, 0,
                hideIconIntent, 0);


        // The logo is decoded from resources and scaled to the notification_icon_size dimension
        // for the large icon.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.logo_actionbar);

        // The channel id must match the one created in createChannel. From Oreo on, a notification
        // on a channel that was never created is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_02");

        notificationBuilder.setSmallIcon(R.drawable.ic_simple_logo);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MIN);
        notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, (int) getResources().getDimension(R.dimen.notification_icon_size), (int) getResources().getDimension(R.dimen.notification_icon_size), false));

        // Ongoing, so the user cannot swipe it away while the service holds the foreground.
        notificationBuilder.setOngoing(true);

        if (!isRunning) {
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + " in here");
            notificationBuilder.setContentText("Click here back to screen");
            notificationBuilder.setTicker(getResources().getString(R.string.app_name) + " in here");
        } else {
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + " is running");
            notificationBuilder.setTicker(getResources().getString(R.string.app_name) + " is running");
            notificationBuilder.setContentText("Notification keeps app always run properly");
        }

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

        remoteViews.setOnClickPendingIntent(R.id.rl_boost, boostPIntent);
        remoteViews.setOnClickPendingIntent(R.id.rl_clean, cleanPIntent);
        remoteViews.setOnClickPendingIntent(R.id.rl_hide, hideIconPIntent);
        remoteViews.setOnClickPendingIntent(R.id.rl_show, showIconPIntent);

        if (isRunning) {
            remoteViews.setOnClickPendingIntent(R.id.rl_open, openIntent);
            remoteViews.setTextViewText(R.id.txt_title, getResources().getString(R.string.app_name));
            remoteViews.setTextViewText(R.id.txt_des, "Touch to open");

        } else {
            remoteViews.setOnClickPendingIntent(R.id.rl_hide_container, showIconPIntent);
            remoteViews.setTextViewText(R.id.txt_title, getResources().getString(R.string.app_name) + " in here");
            remoteViews.setTextViewText(R.id.txt_des, "Tap here back to screen");
        }

        Notification notification = notificationBuilder.build();

        // The custom layout is set on contentView after build, replacing the standard content the
        // builder produced.
        notification.contentView = remoteViews;
        return notification;
    }


    /**
     * Creates the low-importance channel the notifications post to. For an id that already exists,
     * the system keeps most of the stored settings, so values such as lights and vibration apply
     * only when the channel is first created.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createChannel() {
        NotificationManager mNotificationManager
                = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String name = getString(R.string.app_name);

        // The user-visible description of the channel.
        String description = getString(R.string.app_name);


        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel("my_channel_02", name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        // A null sound keeps the channel silent.
        mChannel.setSound(null,null);
        // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature.
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mNotificationManager.createNotificationChannel(mChannel);
    }


    /**
     * On Oreo and later the channel must exist before anything is posted to it. Both variants are
     * built once here and reused by every startForeground call.
     */
    public final void setupForegroundNotifications()
    {
        if (DeviceUtils.isAtLeastOreo()) {
            createChannel();
        }
        mNotificationRunning = buildNotification(true);
        mNotificationBlur = buildNotification(false);
    }
}
