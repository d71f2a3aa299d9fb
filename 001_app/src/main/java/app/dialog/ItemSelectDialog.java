/*
 * Shows the default action items in a grid and reports both the type it was built with and the
 * tapped position. It shows itself from the constructor, so the listener must be set before any
 * tap. Unlike ActionPickerDialog, type does not change the list here and no item is refused by API
 * level.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lornerex.R;

import app.adapter.ActionItemAdapter;
import app.items.ActionItems;

public class ItemSelectDialog extends Dialog {
  public ItemSelectListener listener;

  public ItemSelectDialog(Context ctx, final int type) {
    super(ctx);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_selector);

    // Init action list
    GridView actionGrid = findViewById(R.id.grid_actions);
    ActionItemAdapter adapter = new ActionItemAdapter(ctx, 0, ActionItems.getDefaultItems());

    actionGrid.setAdapter(adapter);
    actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position,
                              long id) {
        // type is captured from the constructor and returned unchanged, so one listener can tell
        // several of these dialogs apart.
        listener.onItemSelected(type,position);
        dismiss();
      }
    });
    show();
  }

  public void setListener(ItemSelectListener listener) {
    this.listener = listener;
  }

  public interface ItemSelectListener {
    void onItemSelected(int type, int pos);
  }
}
