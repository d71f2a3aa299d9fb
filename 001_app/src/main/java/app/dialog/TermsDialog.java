/*
 * Shows terms and privacy notices and reports accept or reject to the listener passed to the
 * constructor. Neither button dismisses the dialog, so the listener decides when it closes. The
 * constructor does not call show().
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lornerex.R;

public class TermsDialog extends Dialog {
  public Activity activity;
  public TermsListener listener;

  public TermsDialog(Activity activity, TermsListener listener) {
    super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
    this.activity = activity;
    this.listener = listener;

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    setContentView(R.layout.dialog_terms);

    TextView tvLeft = findViewById(R.id.confirm_exit);
    TextView tvRight = findViewById(R.id.confirm_setting);

    TextView tvNotice = findViewById(R.id.learn_notice);
    TextView tvTerms = findViewById(R.id.terms);
    TextView tvPolicy = findViewById(R.id.privacy_policy);

    // The three texts are stored as HTML in the layout and parsed here, so the views render the
    // markup instead of showing raw tags.
    tvNotice.setText(Html.fromHtml(tvNotice.getText().toString()));
    tvTerms.setText(Html.fromHtml(tvTerms.getText().toString()));
    tvPolicy.setText(Html.fromHtml(tvPolicy.getText().toString()));

    // The left button (confirm_exit) maps to onAccept and the right one (confirm_setting) to
    // onReject.
    tvLeft.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TermsDialog.this.listener.onAccept();
      }
    });
    tvRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        TermsDialog.this.listener.onReject();
      }
    });

  }

  public interface TermsListener {
    void onAccept();

    void onReject();
  }
}
