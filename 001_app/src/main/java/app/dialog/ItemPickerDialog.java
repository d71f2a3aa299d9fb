/*
 * Fills a grid with the application's theme colours and passes the tapped position to the listener
 * before dismissing. show() runs before setContentView, so the layout is placed into a window that
 * is already on screen. gridType goes straight to ColorGridAdapter along with the colours.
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

import app.adapter.ColorGridAdapter;

/**
 * Grid picker backed by ColorGridAdapter. The constructor already shows the dialog, so callers get
 * it on screen and must call setListener before the first tap.
 */
public class ItemPickerDialog extends Dialog {
  public DialogSelectListener listener;
  public LorneRexApplication app;

  public ItemPickerDialog(Context ctx, int theme, final int gridType) {
    super(ctx, theme);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // An outside tap closes the dialog without calling the listener.
    setCanceledOnTouchOutside(true);
    show();

    // The colour list is read from the application object each time the dialog is built. Positions
    // sent to the listener index into that list.
    app = (LorneRexApplication) ctx.getApplicationContext();

    setContentView(R.layout.dialog_picker);
    GridView gridView = findViewById(R.id.pick_grid);
    ColorGridAdapter gridAdapter = new ColorGridAdapter(ctx, 0, app.getThemeColors(), gridType);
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
