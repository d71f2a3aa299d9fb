/*
 * Asks the user to grant a permission through three constructors that share one confirm layout.
 * The Activity constructor calls a listener from both buttons and does not show itself, so the
 * caller must set the listener and call show(). The two Context constructors show themselves and
 * can run as overlay windows. On "provide" they call SystemUtils.requestUsageAccess when
 * requestAccess is true, then toast the message. Back and outside touches never cancel any
 * variant.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerex.R;

import app.utils.DeviceUtils;
import app.utils.SystemUtils;
import app.utils.ToastHelper;

public class ConfirmDialog extends Dialog {
  public ConfirmListener listener;
  public Activity activity;

  /**
   * Both buttons call the listener before dismissing, so setListener must run before the first
   * tap.
   */
  public ConfirmDialog(Activity activity) {
    super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.activity= activity;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_confirm1);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    TextView btnNo = findViewById(R.id.confirm_exit);
    TextView btnYes = findViewById(R.id.confirm_setting);
    TextView tvConfirmMessage = findViewById(R.id.confirm_message);
    tvConfirmMessage.setText(R.string.event_permission_message);
    btnYes.setText(R.string.provide_permission);
    btnNo.setText(R.string.cancel);

    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onDecline();
        dismiss();
      }
    });
    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onProvidePermission();
        dismiss();
      }
    });
  }

  public void setListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public interface ConfirmListener {
    void onDecline();
    void onProvidePermission();
  }

  /**
   * The window type is set before setContentView and show() so the dialog can appear without an
   * activity token. Android 8 and later get TYPE_APPLICATION_OVERLAY; older versions, which do not
   * know that type, get TYPE_SYSTEM_ALERT. Both need the overlay permission.
   */
  public ConfirmDialog(final Context ctx, final boolean requestAccess) {
    super(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    if (!DeviceUtils.isAtLeastOreo()) {
      getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    } else {
      getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    setContentView(R.layout.dialog_confirm1);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    TextView btnNo = findViewById(R.id.confirm_exit);
    TextView btnYes = findViewById(R.id.confirm_setting);

    TextView tvMessage = findViewById(R.id.confirm_message);
    tvMessage.setText(R.string.event_permission_message);

    btnYes.setText(R.string.provide_permission);
    btnNo.setText(R.string.cancel);
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This variant has no listener; cancel only closes the dialog.
        dismiss();
      }
    });

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (requestAccess) {
          // Null is passed for the second and third arguments and 0 for the last. The toast
          // repeats the dialog's message so the text stays visible after the dialog closes.
          SystemUtils.requestUsageAccess(ctx, null, null, 0);
          ToastHelper.showToastWithDuration(ctx, ctx.getString(R.string.event_permission_message), Toast.LENGTH_LONG);
        }
        dismiss();
      }
    });

    show();
  }

  /**
   * This works like the previous constructor, but it also forwards serviceClass to
   * requestUsageAccess.
   */
  public ConfirmDialog(final Context ctx, final boolean requestAccess, final Class serviceClass) {
    super(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);


    // The overlay type is set only when ctx is a Service. With any other context the dialog keeps
    // the default window type, so no overlay permission is involved.
    if (ctx instanceof Service) {
      if (!DeviceUtils.isAtLeastOreo()) {
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
      } else {
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
      }
    }

    setContentView(R.layout.dialog_confirm1);
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    TextView btnNo = findViewById(R.id.confirm_exit);
    TextView btnYes = findViewById(R.id.confirm_setting);
    TextView tvMessage = findViewById(R.id.confirm_message);
    tvMessage.setText(R.string.event_permission_message);
    btnYes.setText(R.string.provide_permission);
    btnNo.setText(R.string.cancel);
    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (requestAccess) {
          SystemUtils.requestUsageAccess(ctx, null, serviceClass, 0);
          ToastHelper.showToastWithDuration(ctx, ctx.getString(R.string.event_permission_message), Toast.LENGTH_LONG);
        }
        dismiss();
      }
    });
    show();
  }
}
