/*
 * Builds a titleless dialog with a transparent window background from dialog_about and fills in
 * the version before anyone shows it.
 */
package app.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;

/**
 * The app's about box with its version name. The caller shows it.
 */
public class AboutDialog extends Dialog {

  public AboutDialog(Activity activity, int theme) {
    super(activity, theme);
    // requestWindowFeature must come before setContentView, or the window throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_about);
    // If the package lookup fails, the stack trace is printed and the version view keeps the text
    // from its layout.
    try {
      ((TextView) findViewById(R.id.version)).setText(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // The only button just dismisses the dialog.
    findViewById(R.id.confirm_exit).setOnClickListener(view -> dismiss());
  }
}
