/*
 * Asks the user to allow auto-start and, on consent, opens a system screen chosen by device brand,
 * then starts GuildActivity about a second later. The constructor fills a confirm layout that
 * other dialogs also use, makes the dialog non-cancelable and shows it. openAutoStartSettings
 * picks an intent by Build.BRAND and tries a first screen, falling back to a second when launching
 * fails. Brands it does not match get no screen at all.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.activity.GuildActivity;

public class AutoStartDialog extends Dialog {
  public Activity activity;

  public AutoStartDialog(Activity activity) {
    super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.activity = activity;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_confirm1);
    // Neither back nor an outside touch closes the dialog; the only ways out are the two buttons.
    setCancelable(false);
    setCanceledOnTouchOutside(false);

    TextView tvCancel = findViewById(R.id.confirm_exit);
    TextView tvAllow = findViewById(R.id.confirm_setting);

    // The layout is shared with other confirm dialogs. confirm_setting becomes the allow button
    // and confirm_exit becomes cancel.
    tvAllow.setText(this.activity.getString(R.string.allow_auto_start));
    tvCancel.setText(this.activity.getString(R.string.cancel));

    TextView tvConfirmMessage = findViewById(R.id.confirm_message);
    tvConfirmMessage.setText(this.activity.getString(R.string.ignored_batt_optimize_message1));
    // The message size is fixed at 20sp here, overriding whatever size the layout sets.
    tvConfirmMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    tvCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    tvAllow.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openAutoStartSettings(AutoStartDialog.this.activity);
        // The launch is posted 1000 ms later rather than run now, so the settings screen starts
        // first. The runnable holds the activity, not the dialog, and still runs after dismiss()
        // below.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            Intent launchIntent = new Intent(AutoStartDialog.this.activity, GuildActivity.class);
            // NO_ANIMATION makes GuildActivity appear without a transition.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            AutoStartDialog.this.activity.startActivity(launchIntent);
          }
        }, 1000);
        dismiss();
      }
    });
    show();
  }

  /**
   * The brand comparison ignores case. Each branch starts at most one activity, always with
   * FLAG_ACTIVITY_NEW_TASK, and an unlisted brand returns without starting anything.
   */
  public void openAutoStartSettings(Activity activity) {
    if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
      try {
        Intent intent = new Intent("miui.intent.action.LICENSE_MANAGER");
        intent.setClassName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (Exception e) {
        // If the first screen cannot be launched, the general system settings screen is tried
        // instead; a failure there is only printed.
        e.printStackTrace();
        try {
          Intent intent = new Intent(Settings.ACTION_SETTINGS);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    } else if (Build.BRAND.equalsIgnoreCase("Huawei")) {
      try {
        Intent intent = new Intent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
        intent.setPackage("com.huawei.systemmanager");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (Exception e) {
        try {
          // The fallback opens the system manager package's launcher entry.
          // getLaunchIntentForPackage returns null when there is none, and then nothing starts.
          Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
          if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    } else if (Build.BRAND.equalsIgnoreCase("OPPO")) {
      try {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.oppo.safe", "com.oppo.safe.SecureSafeMainActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        try {
          Intent intent = new Intent(Intent.ACTION_MAIN);
          intent.setClassName("com.coloros.safecenter",
              "com.coloros.safecenter.permission.startup.StartupAppListActivity");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          activity.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
        }
      }
    } else if (Build.BRAND.equalsIgnoreCase("samsung")) {
      try {
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.sm", "com.samsung.android.sm.ui.ram.RamActivity");
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
      } catch (Exception e) {
        try {
          // This is the same fallback as the earlier brand: open the package's launcher activity
          // when it has one.
          Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.samsung.android.sm");
          if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
          }
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }
  }
}
