/*
 * Collects a one-to-five star rating and sends the user onward when they submit. Star taps call
 * setRating, which stores the count and repaints the stars. Submitting with four or five stars
 * opens the store page; with fewer it tries a messaging link and falls back to an email chooser. A
 * submitted rating or the re_now button sets the "is_rate" preference to true, while re_cancel
 * only closes. Both constructors build and show the dialog through initViews.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornerex.R;

import app.prefs.LockPreferences;
import app.utils.DeviceUtils;
import app.utils.ToastHelper;

public class RatingDialog extends Dialog {
  public ImageView star1, star2, star3, star4, star5;
  public TextView messageView;
  /**
   * -1 means no star has been chosen yet, and submitting then shakes the container instead of
   * acting.
   */
  public int rating = -1;
  /**
   * stars[i] holds star i+1, so setRating can fill indices 0 to starCount-1.
   */
  public ImageView[] stars = new ImageView[5];
  public Context context;
  public boolean showTitle = false;
  public LinearLayout container;

  /**
   * This constructor sets an overlay window type for the dialog; the showTitle constructor below
   * leaves the default type.
   */
  public RatingDialog(Context ctx) {
    super(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.context = ctx;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    if(!DeviceUtils.isAtLeastOreo()){
      getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }else{
      getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }
    initViews();
  }

  public RatingDialog(Context ctx, boolean showTitle) {
    super(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.context = ctx;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    this.showTitle = showTitle;
    initViews();
  }

  /**
   * showTitle must already be set before this runs, because it is read here to relabel re_cancel
   * just before show().
   */
  public final void initViews() {
    setContentView(R.layout.dialog_rating);
    setCanceledOnTouchOutside(true);

    container = findViewById(R.id.rating_container);
    star1 = findViewById(R.id.star_1);
    star2 = findViewById(R.id.star_2);
    star3 = findViewById(R.id.star_3);
    star4 = findViewById(R.id.star_4);
    star5 = findViewById(R.id.star_5);

    star1.setOnClickListener(clickListener);
    star2.setOnClickListener(clickListener);
    star3.setOnClickListener(clickListener);
    star4.setOnClickListener(clickListener);
    star5.setOnClickListener(clickListener);
    stars[0] = star1;
    stars[1] = star2;
    stars[2] = star3;
    stars[3] = star4;
    stars[4] = star5;

    final TextView noThanks = findViewById(R.id.re_cancel);
    final TextView noWayBtn = findViewById(R.id.re_now);
    messageView = findViewById(R.id.re_rate_message);

    // One shared clickListener handles all eight views and dispatches by view id.
    noThanks.setOnClickListener(clickListener);
    noWayBtn.setOnClickListener(clickListener);
    messageView.setOnClickListener(clickListener);
    if (showTitle) {
      noThanks.setText(context.getString(R.string.rate_us));
    }
    show();
  }

  /**
   * starCount comes from the star ids, 1 to 5. For example, setRating(3) fills stars[0..2], blanks
   * stars[3..4] and shows the negative message; 4 or more shows the positive one.
   */
  public final void setRating(int starCount) {
    this.rating = starCount;
    if (this.rating >= 4) {
      messageView.setText(context.getString(R.string.rating_dialog_message_positive));
    } else {
      messageView.setText(context.getString(R.string.rating_dialog_message_negative));
    }
    for (int i = 0; i < starCount; i++) {
      stars[i].setImageResource(R.drawable.selected_star);
    }
    for (int i = starCount; i < stars.length; i++) {
      if (i < stars.length) {
        stars[i].setImageResource(R.drawable.blank_star);
      }
    }
  }

  /**
   * As a field initializer this is assigned before any constructor body runs, so it is already
   * non-null when initViews attaches it.
   */
  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      int id = view.getId();
      switch (id) {
        case R.id.re_rate_message:
          if (rating == -1) {
            container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
          } else {
            if (rating >= 4) {
              // The store page is built from the app's own package name.
              String packageName = context.getPackageName();
              Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
              i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(i);
              ToastHelper.showShortToast(context, context.getString(R.string.toast_thanks));
            } else {

              try {

                // The intent is pinned to one app package; if that app is missing, startActivity
                // throws ActivityNotFoundException and the email path below runs instead.
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.me/examplepage"));
                sendIntent.setPackage("com.facebook.orca");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(sendIntent);
              } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "feedback@mail.example", null));
                intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feed_back_subject));
                intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.love_the_app) + "\n");

                // The chooser can also fail when nothing handles mailto, which ends in a toast
                // rather than an uncaught exception.
                try {
                  context.startActivity(Intent.createChooser(intent, "Send Email").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                  ToastHelper.showCenteredToast(context, context.getString(R.string.love_the_app));
                } catch (android.content.ActivityNotFoundException ex) {
                  ToastHelper.showShortToast(context, "There are no email clients installed.");
                }

              }

            }
            // This is reached only after a rating was submitted, whichever branch ran. The shake
            // path leaves the preference unset and the dialog open.
            LockPreferences.getInstance(context).putBoolean("is_rate", true);
            dismiss();
          }

          break;
        case R.id.re_cancel:
          dismiss();
          break;
        case R.id.re_now:
          // re_now records the same preference as a submit, but opens nothing.
          LockPreferences.getInstance(context).putBoolean("is_rate", true);
          dismiss();
          break;
        case R.id.star_1:
          setRating(1);
          break;
        case R.id.star_2:
          setRating(2);
          break;
        case R.id.star_3:
          setRating(3);
          break;
        case R.id.star_4:
          setRating(4);
          break;
        case R.id.star_5:
          setRating(5);
          break;
      }
    }
  };
}
