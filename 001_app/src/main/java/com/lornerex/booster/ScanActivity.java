/*
 * Binds to CleanerService when created, registers itself as the service's listener and starts a
 * scan unless one is already running or finished. It shows progress as a percentage. When the scan
 * completes, it stores each found cache item in the application-wide item cache and switches to a
 * done state with an OK button. The screen is left only through its buttons: OK returns RESULT_OK,
 * while cancel asks for confirmation and returns RESULT_CANCELED. Ads are loaded only for users
 * who have not purchased; otherwise the ad container is hidden.
 */
package com.lornerex.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.lornerex.LorneRexApplication;
import com.lornerex.activity.MainActivity;
import com.facebook.ads.NativeAdLayout;

import app.cleaner.CacheItem;
import app.utils.InterstitialAdManager;
import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;
import app.utils.StartAppHelper;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans junk caches through the bound {@link CleanerService}.
 */
public class ScanActivity extends AppCompatActivity implements CleanerService.CleanupListener {

	public TextView progressText;
	public TextView statusText;
	public CleanerService cleanerService;
	public TextView cancelButton;
	public TextView okButton;
	public LottieAnimationView animationView;

	/**
	 * Cancel opens a confirmation dialog rather than leaving at once; OK is shown only after the
	 * scan completes, so RESULT_OK follows a finished scan.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.cancel_button:
	            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(ScanActivity.this, R.style.AppTheme_Dark_Dialog);
	            alertDialog.setMessage(getString(R.string.scan_exit_confirm));
	            alertDialog.setNegativeButton(R.string.scan_exit_stop,
	                    new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							setResult(RESULT_CANCELED);
                            ScanActivity.this.finish();
							
						}
					});
	            // The "no" button has no listener, so it only closes the dialog and the scan
	            // continues.
	            alertDialog.setPositiveButton(android.R.string.no, null);
				alertDialog.setIconAttribute(android.R.attr.alertDialogIcon);
	            // show() can throw BadTokenException when the activity's window is no longer
	            // valid; the exception is logged and no dialog appears.
	            try {
	            	alertDialog.show();	
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
				break;
			case R.id.ok_button:
				setResult(RESULT_OK);
                finish();
				break;

			}
		}
	};

	/**
	 * Back is ignored, so the user must leave through the cancel dialog or the OK button and a
	 * result code is always set.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_1);

		progressText = findViewById(R.id.text_scanning_progress);
		statusText = findViewById(R.id.text_status);

        // BIND_AUTO_CREATE creates the service if needed; the listener is registered and the scan
        // started in onServiceConnected, not here.
        bindService(new Intent(this, CleanerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		cancelButton = findViewById(R.id.cancel_button);
		okButton = findViewById(R.id.ok_button);
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
		animationView = findViewById(R.id.check);

		if (!MainActivity.purchased) {
			NativeAdLayout nativeAdLayout = findViewById(R.id.nativeAdContainer);
			ViewGroup nativeAdContainer = findViewById(R.id.admob_unified_container2);
			ViewGroup nativeAdContainer_facebook = findViewById(R.id.nativeAdContainer_facebook);
			ShimmerLayout shimmerLayout = findViewById(R.id.masterShimmerLayout);

			FacebookAdHelper.loadNativeAd(this, nativeAdLayout, nativeAdContainer, nativeAdContainer_facebook, shimmerLayout);
			NativeAdHelper.loadNativeAdWithShimmer(this, nativeAdContainer, nativeAdContainer_facebook, shimmerLayout);

			List<ShimmerLayout> shimmerLayouts = new ArrayList<>();
			shimmerLayouts.add(shimmerLayout);
			StartAppHelper.loadMrec(this, nativeAdContainer_facebook, shimmerLayouts);
			InterstitialAdManager.loadInterstitialIfNeeded(this);
		}else {
			View adLayout = findViewById(R.id.admobContainer);
			adLayout.setVisibility(View.GONE);
		}

    }
	/**
	 * Unbinding here balances the bind in onCreate.
	 */
	@Override
	public void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public void onCleanStarted(Context context) {

	}

	@Override
	public void onProgressChanged(Context context, int progress, int total, int cacheSize) {
		// Multiplying before dividing keeps integer precision; for example, 7 of 20 gives 700 / 20
		// = 35%, while 7 / 20 * 100 would give 0.
		progressText.setText(progress * 100 / total + "%");
	}

	@Override
	public void onCleanCompleted(Context context) {

	}

	@Override
	public void onScanCompleted(Context context, List<CacheItem> result) {
		// Each result is stored under its package name in the application-wide cache, where other
		// screens can read it after this one closes.
		for(CacheItem item: result){
			LorneRexApplication.itemCache.put(item.getPackageName(), item);
		}
		// Swaps cancel for OK and replaces the progress text with the green done status and check
		// animation.
		cancelButton.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
		animationView.setVisibility(View.VISIBLE);
		animationView.playAnimation();

		statusText.setText(R.string.text_cleaner_done);
		statusText.setTextColor(getResources().getColor(R.color.md_green_500));
		progressText.setVisibility(View.GONE);
        findViewById(R.id.pending_file_name).setVisibility(View.GONE);
	}

	@Override
	public void onScanStopped(Context context) {

	}

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cleanerService = ((CleanerService.ServiceBinder)service).getService();
            cleanerService.setListener(ScanActivity.this);
            // The guard keeps a rebind from restarting a scan that is still running or already
            // finished; a finished scan's earlier results stay as they are.
            if(!cleanerService.isScanning() && !cleanerService.isFinished()) cleanerService.startScanning();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaching the listener stops the lost service from calling back into this activity.
            cleanerService.setListener(null);
            cleanerService = null;
        }
    };
}
