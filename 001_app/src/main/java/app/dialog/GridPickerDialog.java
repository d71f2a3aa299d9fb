/*
 * Shows a grid of theme icons taken from the application object and reports the tapped index to a
 * listener, then dismisses. The dialog is shown inside the constructor before the grid is wired,
 * so callers must set the listener right after construction. An outside tap closes it without
 * calling the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lornerex.LorneRexApplication;
import com.lornerex.R;
import com.lornerex.datamodel.DialogSelectListener;

import app.adapter.ThemeGridAdapter;

public class GridPickerDialog extends Dialog {
  public DialogSelectListener listener;
  public LorneRexApplication app;

  public GridPickerDialog(Context ctx, int theme) {
    super(ctx, theme);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    // The animation style goes into the window attributes before show(), so the window is added
    // with it.
    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_picker_circle);
    setCanceledOnTouchOutside(true);
    show();
    // This cast requires the application class to be LorneRexApplication. The positions reported
    // later index into getThemeIcons().
    app = (LorneRexApplication) ctx.getApplicationContext();

    setContentView(R.layout.dialog_picker_circle);
    GridView gridView = findViewById(R.id.pick_grid);
    ThemeGridAdapter gridAdapter = new ThemeGridAdapter(ctx, 0, app.getThemeIcons());
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        listener.onSelected(position);
        dismiss();
      }
    });
  }

  public void setListener(DialogSelectListener listener) {
    this.listener = listener;
  }
}
