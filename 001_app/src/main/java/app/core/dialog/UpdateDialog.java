/*
 * Uses the same confirm layout with update wording. Update calls the activity's store opener and
 * then closes the dialog, and Cancel only closes it.
 */
package app.core.dialog;

import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.activity.MainActivity;

/**
 * Offers the app's new package (remote config "new_package_name") in the store. The caller shows
 * it.
 */
public class UpdateDialog extends Dialog {
  public MainActivity activity;

  public UpdateDialog(MainActivity activity) {
    // The theme is fixed here, while the other dialogs take theirs as a constructor argument.
    super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.activity = activity;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_confirm1);

    TextView tvCancel = findViewById(R.id.confirm_exit);
    TextView tvUpdate = findViewById(R.id.confirm_setting);
    ((TextView) findViewById(R.id.confirm_message)).setText(R.string.update_message);
    tvCancel.setText(R.string.cancel);
    tvUpdate.setText(R.string.update);
    tvCancel.setOnClickListener(view -> dismiss());
    // openNewAppStore runs before dismiss; if it throws, dismiss is skipped and the dialog stays
    // open.
    tvUpdate.setOnClickListener(view -> {
      this.activity.openNewAppStore();
      dismiss();
    });
  }
}
