/*
 * Shows memory and storage use as animated rings and percentages and routes the user into the
 * clean, boost and app-management screens. A background task reads RAM and disk figures, and its
 * result step fills the text views and starts the ring and counter animations; onResume reruns it
 * each time the screen comes back. Button clicks, broadcast actions and a pending
 * MainActivity.lastAction all lead into the same three flow methods. These check storage
 * permission and usage-stats access and may defer through request codes 1000, 1201 and 1202, whose
 * results are handled in the permission and activity-result callbacks. Ad views load unless
 * MainActivity.purchased is set, and a purchase callback removes them.
 */
package com.lornerex.fragment.booster;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.activity.MainActivity;
import com.lornerex.booster.AppManagerActivity;
import com.lornerex.booster.CleanUpStartActivity;
import com.lornerex.booster.PhoneBoostActivity;
import com.lornerex.booster.ScanActivity;
import com.facebook.ads.NativeAdLayout;
import com.jackandphantom.circularprogressbar.CircleProgressbar;

import app.dialog.ConfirmDialog;
import app.utils.AdViewCleaner;
import app.utils.DeviceUtils;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;
import app.utils.SystemUtils;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;

public class BoosterFragment extends Fragment {



    public NativeAdLayout adLayout;
    public ViewGroup adContainer, bannerContainer, shimmerContainer;
    public ShimmerLayout shimmerLayout;
    public TextView adHeadlineText;

    public CircleProgressbar memoryProgress, storageProgress;
    public TextView storageText, storagePercentText, memoryPercentText;
    public MainActivity activity;
    /**
     * Holds the id of the last clicked view, or the clean button id set by startCleanFlow, so the
     * permission callback knows whether a grant should continue the clean flow; 0 means no action
     * has been recorded yet.
     */
    public int pendingActionId = 0;

    public ViewGroup cleanButtonContainer, optimizeContainer;
    public TextView cleanButton;
    public TextView statusLabel, freedAmountText, freedUnitText, subtitleView, storagePercentLabel;
    public ImageView iconView;
    public View dividerView, separatorView, actionButton;

    // Receives clean, boost and app actions

    public ActionReceiver actionReceiver;

    /**
     * Matches the action string exactly and calls the same methods the buttons use, so a broadcast
     * and a tap behave the same way; any other action is ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_CLEAN")) {
                startCleanFlow();
            } else if (intent.getAction().equals("ACTION_BOOST")) {
                startBoostFlow();
            } else if (intent.getAction().equals("ACTION_APP")) {
                openAppManager();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1000 comes from hasStoragePermission. The flow continues only when the first result
        // is granted and the pending action is the clean button; a grant after any other action
        // does nothing further.
        switch (requestCode) {
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!SystemUtils.hasUsageStatsAccess(activity)) {
                        if (pendingActionId == R.id.btn_btnClean) {
                            // Unlike startCleanFlow, which passes CleanUpStartActivity here, this
                            // path hands ScanActivity to the usage-access request, still with code
                            // 1202.
                            SystemUtils.requestUsageAccess(activity, BoosterFragment.this, ScanActivity.class, 1202);
                        }
                    } else {
                        if (pendingActionId == R.id.btn_btnClean) {
                            // An empty item cache means no scan results exist yet, so ScanActivity
                            // runs first with code 1202 and onActivityResult opens the clean-up
                            // screen on RESULT_OK; otherwise the clean-up screen opens directly.
                            if (LorneRexApplication.itemCache.isEmpty()) {
                                startActivityForResult(new Intent(activity, ScanActivity.class), 1202);
                            } else {
                                activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                            }
                        }
                    }
                }
                break;
        }
    }

    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This is stored before the switch, so every click overwrites it, including the ad
            // button's click and clicks the switch does not handle.
            pendingActionId = view.getId();
            switch (view.getId()) {
                case R.id.animationView:
                    activity.showOverlayContainer();
                    break;


                case R.id.btn_Boost:
                    startBoostFlow();
                    break;


                case R.id.btn_btnClean:
                    startCleanFlow();
                    break;


                case R.id.btn_Apps:
                    openAppManager();
                    break;


                // This id belongs to the view held in cleanButton. The ad refresh and the hiding
                // of cleanButtonContainer run whether or not storage permission was already held.
                case R.id.widgetContainer:
                    if (hasStoragePermission()) {
                        if (SystemUtils.hasUsageStatsAccess(activity)) {
                            activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                        } else {
                            SystemUtils.requestUsageAccess(activity, BoosterFragment.this, CleanUpStartActivity.class, 1202);
                        }
                    }

                    refreshAdSection();
                    cleanButtonContainer.setVisibility(View.GONE);
                    break;

                case R.id.btn_CleanBoost:
                    // This acts only when storage permission is held, SystemUtils.isAtLeastOreo is
                    // true and usage access is missing; in every other case the click does nothing
                    // after the permission check.
                    if (hasStoragePermission()) {
                        if (SystemUtils.isAtLeastOreo() && !SystemUtils.hasUsageStatsAccess(activity)) {
                            SystemUtils.requestUsageAccess(activity, BoosterFragment.this, CleanUpStartActivity.class, 1202);
                        }
                    }
                    break;

            }


        }
    };

    /**
     * Used memory is total minus available, as a truncated integer percent. For example, totalMem
     * 4,000,000,000 and availMem 1,000,000,000 give 3,000,000,000 used, times 100 divided by the
     * total, which is 75. The multiply happens in long arithmetic.
     */
    public int getMemoryUsagePercent() {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        long usedMemory = memoryInfo.totalMem - memoryInfo.availMem;
        return (int) ((usedMemory * 100) / memoryInfo.totalMem);
    }

    /**
     * Reads both figures off the main thread; the result packs the memory percent in first and the
     * (used, total) storage bytes in second, which onPostExecute unpacks.
     */
    public class StorageInfoTask extends AsyncTask<Void, Void, Pair<Integer, Pair<Long, Long>>> {
        @Override
        public Pair<Integer, Pair<Long, Long>> doInBackground(Void... voids) {
            int memoryPercent = getMemoryUsagePercent();
            Pair<Long, Long> storagePair = getStorageUsage();
            return new Pair<>(memoryPercent, storagePair);
        }

        @Override
        public void onPostExecute(Pair<Integer, Pair<Long, Long>> result) {
            super.onPostExecute(result);
            long usedStorage = result.second.first;
            long totalStorage = result.second.second;

            storageText.setText(SystemUtils.formatSize(activity, usedStorage)
                    + " / " + SystemUtils.formatSize(activity, totalStorage));
            // Total minus used is the available space, split by formatSizePair into a number
            // string and a unit string for two separate views.
            Pair<String, String> pair = SystemUtils.formatSizePair(totalStorage - usedStorage);
            freedAmountText.setText(pair.first);
            freedUnitText.setText(pair.second);

            // For example, 48,000,000,000 bytes used of 64,000,000,000 gives 4,800,000,000,000 /
            // 64,000,000,000 = 75, truncated toward zero.
            int storagePercent = (int) (usedStorage * 100L / totalStorage);

            // The text counters and both rings each run for 1000 ms, so they finish together.
            animateValues(result.first, storagePercent);
            animateProgress(memoryProgress, null, result.first, 1000);
            animateProgress(storageProgress, null, storagePercent, 1000);

        }
    }

    /**
     * Resets the bar to 0, then animates its "progress" property to the target with deceleration;
     * the optional caller listener is added after the internal one that pins the final value.
     */
    public final void animateProgress(final CircleProgressbar progressBar, Animator.AnimatorListener listener, final float progress, int duration) {
        // With a single value, ObjectAnimator takes the start from the property's current value,
        // so this reset makes every run start from 0.
        progressBar.setProgress(0f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "progress",
                new float[]{progress});
        animator.setDuration(duration);
        animator.setStartDelay(0);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // make sure progress ends exactly at the target value
                progressBar.setProgress(progress);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (listener != null)
            animator.addListener(listener);

        animator.reverse();
        // Writes each frame's float to the bar directly as well as through the animated property.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress((float) valueAnimator.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1201 comes from the app-manager path and 1202 from the clean paths; only RESULT_OK moves
        // on, and any other code or result does nothing.
        if (requestCode == 1201 && resultCode == Activity.RESULT_OK) {
            activity.startActivity(new Intent(activity, AppManagerActivity.class));
        } else if (requestCode == 1202 && resultCode == Activity.RESULT_OK) {
            activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
        }
    }

    /**
     * Unlike the clean flow, this path checks only usage access, not storage permission, and scans
     * first when the item cache is empty.
     */
    public final void openAppManager() {
        if (!SystemUtils.hasUsageStatsAccess(activity)) {
            SystemUtils.requestUsageAccess(activity, BoosterFragment.this, ScanActivity.class, 1201);
        } else {
            if (LorneRexApplication.itemCache.isEmpty()) {
                startActivityForResult(new Intent(activity, ScanActivity.class), 1201);
            } else {
                activity.startActivity(new Intent(activity, AppManagerActivity.class));
            }
        }
    }

    public final void startCleanFlow() {
        // Setting this here lets a clean started by broadcast or by lastAction resume in the
        // permission callback after the user grants access.
        pendingActionId = R.id.btn_btnClean;

        // When permission is missing, hasStoragePermission has already issued the request, so this
        // returns and the code 1000 callback takes over.
        if (hasStoragePermission()) {

            if (!SystemUtils.hasUsageStatsAccess(activity)) {
                SystemUtils.requestUsageAccess(activity, BoosterFragment.this, CleanUpStartActivity.class, 1202);
            } else {
                if (LorneRexApplication.itemCache.isEmpty()) {
                    startActivityForResult(new Intent(activity, ScanActivity.class), 1202);
                } else {
                    activity.startActivity(new Intent(activity, CleanUpStartActivity.class));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume lets the figures reflect space freed in the clean or boost
        // screens after returning.
        loadStorageInfo();
    }

    public final void loadStorageInfo() {
        // Update storage and RAM info
        new StorageInfoTask().execute();
    }

    public final void refreshAdSection() {
        // Three ad helpers load into the same shared containers and shimmer views; for a purchased
        // user only the banner container is hidden.
        if (!MainActivity.purchased) {

            FacebookAdHelper.loadNativeAd(activity, adLayout, adContainer, shimmerContainer, shimmerLayout);
            NativeAdHelper.loadNativeAdWithShimmer(activity, adContainer, shimmerContainer, shimmerLayout);
            ArrayList<View> shimmerAdViews = new ArrayList<>();
            shimmerAdViews.add(shimmerLayout);
            StartAppHelper.loadMrec(activity, shimmerContainer, shimmerAdViews);


        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    public final void startBoostFlow() {
        // Without usage access, PhoneBoostActivity is handed to a ConfirmDialog built here instead
        // of being started directly.
        if (!SystemUtils.hasUsageStatsAccess(activity)) {
            new ConfirmDialog(activity, true, PhoneBoostActivity.class);
        } else {
            activity.startActivity(new Intent(activity, PhoneBoostActivity.class));
        }
    }

    /**
     * Measures the external storage path and falls back to the data directory when the StatFs
     * constructor throws IllegalArgumentException. Byte counts are blocks times block size, with a
     * cast to long before multiplying: 15,625,000 blocks of 4096 bytes is 64,000,000,000, far
     * beyond the int range.
     */
    public Pair<Long, Long> getStorageUsage() {
        // Always check external storage first
        StatFs stat;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (IllegalArgumentException e) {
            // Fallback to internal storage only if external unavailable
            stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        }

        long total = (long) stat.getBlockCount() * stat.getBlockSize();
        long available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
        long used = total - available;

        return new Pair<>(used, total);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so this host reference is set before the views use it
        // for dpToPx and the click handlers; the cast requires the host to be MainActivity.
        activity = (MainActivity) getActivity();
        actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CLEAN");
        intentFilter.addAction("ACTION_BOOST");
        intentFilter.addAction("ACTION_APP");
        // The receiver is registered here and unregistered in onDestroy, so it lives for the whole
        // fragment lifetime rather than the view's.
        activity.registerReceiver(actionReceiver, intentFilter);


        // A static pending action left by MainActivity is run once and then cleared, so recreating
        // the fragment does not repeat it; an unrecognised value is left in place.
        if (MainActivity.lastAction == null) {
            return;
        }
        if (MainActivity.lastAction.equals("ACTION_CLEAN")) {
            startCleanFlow(); // Perform the Clean action

            MainActivity.lastAction = null; // Clear after use
        } else if (MainActivity.lastAction.equals("ACTION_BOOST")) {
            startBoostFlow();
            MainActivity.lastAction = null; // Clear after use
        } else if (MainActivity.lastAction.equals("ACTION_APP")) {
            openAppManager();
            MainActivity.lastAction = null; // Clear after use
        }

    }

    /**
     * Has side effects when permission is missing: it stops the foreground service through
     * MainActivity and requests the permission with code 1000, then returns false so callers wait
     * for the callback.
     */
    public boolean hasStoragePermission() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            MainActivity.stopForegroundService(activity);
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1000
            );
            return false;
        } else {

            return true;
        }
    }


    /**
     * Counts the two percent labels up from 0 over 1000 ms; with Integer object values the
     * animated value is an Integer, so the text shows whole numbers.
     */
    public final void animateValues(int memoryPercent, int storagePercent) {
        ValueAnimator memoryAnimator = new ValueAnimator();
        memoryAnimator.setObjectValues(0, memoryPercent);
        memoryAnimator.setDuration(1000);
        memoryAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This will run every frame of the animation
                memoryPercentText.setText("" + animation.getAnimatedValue().toString());
            }
        });
        memoryAnimator.start();

        ValueAnimator storageAnimator = new ValueAnimator();
        storageAnimator.setObjectValues(0, storagePercent);
        storageAnimator.setDuration(1000);
        storageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // This will run every frame of the animation
                storagePercentText.setText("" + animation.getAnimatedValue().toString());
                // The storage percent appears in two views, and both are updated on every frame.
                storagePercentLabel.setText("" + animation.getAnimatedValue().toString());
            }
        });
        storageAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View hostView = inflater.inflate(R.layout.fragment_home_main, container, false);

        storageText = hostView.findViewById(R.id.memoryAndReport);
        memoryProgress = hostView.findViewById(R.id.cpu_temp);
        storageProgress = hostView.findViewById(R.id.storage_progress);

        // The memory ring gets half the 16 dp stroke and the storage ring the full stroke; if
        // dpToPx returns 48, the memory ring is 24 px wide and the storage ring 48 px.
        int storageThickness = DeviceUtils.dpToPx(activity, 16);
        memoryProgress.setBackgroundProgressWidth(storageThickness / 2);
        memoryProgress.setForegroundProgressWidth(storageThickness / 2);
        storageProgress.setBackgroundProgressWidth(storageThickness);
        storageProgress.setForegroundProgressWidth(storageThickness);

        storagePercentText = hostView.findViewById(R.id.storage_percentage);
        memoryPercentText = hostView.findViewById(R.id.memory_percentage);


        hostView.findViewById(R.id.btn_Boost).setOnClickListener(buttonClickListener);
        hostView.findViewById(R.id.btn_btnClean).setOnClickListener(buttonClickListener);
        hostView.findViewById(R.id.btn_Apps).setOnClickListener(buttonClickListener);

        cleanButtonContainer = hostView.findViewById(R.id.buttonContainer);
        freedAmountText = hostView.findViewById(R.id.freedAmount);
        freedUnitText = hostView.findViewById(R.id.freedUnit);
        storagePercentLabel = hostView.findViewById(R.id.storagePercent);

        optimizeContainer = hostView.findViewById(R.id.btn_CleanBoost);
        statusLabel = hostView.findViewById(R.id.statusText);
        iconView = hostView.findViewById(R.id.imgClick);
        subtitleView = hostView.findViewById(R.id.logo);
        dividerView = hostView.findViewById(R.id.installappTitle);
        separatorView = hostView.findViewById(R.id.installapp);
        // The view bound to widgetContainer is kept in cleanButton, so its click takes the
        // widgetContainer branch of the shared listener.
        cleanButton = hostView.findViewById(R.id.widgetContainer);


        optimizeContainer.setOnClickListener(buttonClickListener);
        cleanButton.setOnClickListener(buttonClickListener);
        adLayout = hostView.findViewById(R.id.nativeAdView);
        adContainer = hostView.findViewById(R.id.btnApps);
        shimmerContainer = hostView.findViewById(R.id.shimmerContainer);
        shimmerLayout = hostView.findViewById(R.id.shimmer_view_container);
        adHeadlineText = hostView.findViewById(R.id.btnClean);
        bannerContainer = hostView.findViewById(R.id.adLayout);

        actionButton = hostView.findViewById(R.id.animationView);
        actionButton.setOnClickListener(buttonClickListener);

        // Ads load as soon as the view exists, and the ad button's visibility starts from the
        // purchase flag before any purchase callback arrives.
        refreshAdSection();


        if (!MainActivity.purchased) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);


        }

        // A confirmed purchase removes all ad views and hides the ad button; a failed one shows
        // the button again.
        activity.setPurchaseListener(new MainActivity.AcknowledgeListener() {
            @Override
            public void onAcknowledged(boolean success) {
                if (success) {
                    AdViewCleaner.cleanupAdViews(adLayout,
                            adContainer,
                            shimmerContainer,
                            shimmerLayout,
                            adHeadlineText,
                            bannerContainer);

                    actionButton.setVisibility(View.GONE);

                } else {
                    actionButton.setVisibility(View.VISIBLE);

                }
            }
        });

        return hostView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failed unregister is only printed, so destroying the fragment always finishes.
        try {
            activity.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }
}
