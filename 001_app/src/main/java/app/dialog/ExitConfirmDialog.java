/*
 * Shows a confirmation dialog over MainActivity. The setting button asks the activity to remove
 * device admin and then closes; the exit button only closes. ctx must be a MainActivity because
 * the constructor casts it, and show() is called at the end.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.activity.MainActivity;

public class ExitConfirmDialog extends Dialog {
  public MainActivity activity;

  public ExitConfirmDialog(Activity ctx, int theme) {
    super(ctx, theme);
    activity = (MainActivity) ctx;

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_confirm1);

    // Unlike the other dialogs using dialog_confirm1, this one keeps the button texts from the
    // layout unchanged.
    TextView tvExit = findViewById(R.id.confirm_exit);
    TextView tvSetting = findViewById(R.id.confirm_setting);

    tvExit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    tvSetting.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        activity.removeDeviceAdmin();
        dismiss();
      }
    });
    show();
  }
}
