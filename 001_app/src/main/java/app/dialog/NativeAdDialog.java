/*
 * Shows a native ad inside a dialog with two buttons. Cancel only closes it; the other button
 * closes it and finishes the host activity. Two ad helpers are started one after the other on the
 * same containers and shimmer loading view. The constructor never calls show(), so the caller
 * must, and an outside touch closes the dialog without finishing the activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;
import com.facebook.ads.NativeAdLayout;

import io.supercharge.shimmerlayout.ShimmerLayout;

import app.utils.NativeAdHelper;
import app.utils.FacebookAdHelper;

public class NativeAdDialog extends Dialog {
  public Activity activity;

  public NativeAdDialog(Activity activity) {
    super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.activity = activity;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.ad_dialog);
    setCanceledOnTouchOutside(true);

    NativeAdLayout nativeAdLayout = findViewById(R.id.native_ad_container);
    ViewGroup adContainer = findViewById(R.id.native_ad_container_detail);
    ViewGroup loadingContainer = findViewById(R.id.native_ad_container_loading);
    ShimmerLayout loadingLayout = findViewById(R.id.shimmer_view_ad_loading);

    // Both loaders receive the same adContainer, loadingContainer and loadingLayout, so which
    // content ends up shown depends on those helpers.
    FacebookAdHelper.loadNativeAd(this.activity, nativeAdLayout, adContainer, loadingContainer, loadingLayout);
    NativeAdHelper.loadNativeAdWithShimmer(this.activity, adContainer, loadingContainer, loadingLayout);

    TextView tvCancel = findViewById(R.id.re_cancel);
    TextView tvExit = findViewById(R.id.re_rate_message);

    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    tvExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
        activity.finish();
      }
    });

  }
}
