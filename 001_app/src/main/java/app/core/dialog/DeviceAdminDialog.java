/*
 * Reuses the two-button confirm layout with uninstall wording. Cancel only dismisses; Uninstall
 * calls the activity's uninstall method and then dismisses.
 */
package app.core.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.activity.MainActivity;

/**
 * Shown once device admin is removed: offers to uninstall the app. It shows itself from the
 * constructor.
 */
public class DeviceAdminDialog extends Dialog {
  public MainActivity activity;

  public DeviceAdminDialog(MainActivity activity, int theme) {
    super(activity, theme);
    this.activity = activity;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // The window feature and background are set before the content view, as the window requires.
    setContentView(R.layout.dialog_confirm1);

    TextView tvCancel = findViewById(R.id.confirm_exit);
    TextView tvUninstall = findViewById(R.id.confirm_setting);
    ((TextView) findViewById(R.id.confirm_message)).setText(R.string.uninstall_message);
    tvCancel.setText(R.string.cancel);
    tvUninstall.setText(R.string.uninstall);
    tvCancel.setOnClickListener(view -> dismiss());
    // uninstallApp runs before dismiss, so the dialog is still up while the activity starts the
    // uninstall.
    tvUninstall.setOnClickListener(view -> {
      this.activity.uninstallApp();
      dismiss();
    });
    // Because show runs inside the constructor, creating an instance displays it at once, so the
    // activity must be able to show a window at that moment.
    show();
  }
}
