/*
 * Shows a grid of action items for a given type and reports the tapped position to a listener. The
 * constructor builds and shows the dialog itself, so setListener must be called before the user
 * taps an item. On a device below Lollipop, tapping any of three action codes only shows a toast
 * naming the OS release and leaves the dialog open. Every other tap forwards the position and
 * dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lornerex.R;
import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

import app.adapter.ActionItemAdapter;
import app.items.ActionItems;
import app.utils.DeviceUtils;
import app.utils.ToastHelper;

public class ActionPickerDialog extends Dialog {

  public ActionSelectListener listener;

  public ActionPickerDialog(final Context ctx, int type) {
    super(ctx);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(R.layout.dialog_selector);

    // Init action list
    GridView actionGrid = findViewById(R.id.grid_actions);
    // items is final so the click handler reads the same list the adapter was given;
    // getExtendedItems(type) decides which actions appear.
    final ArrayList<ActionItem> items = ActionItems.getExtendedItems(type);

    ActionItemAdapter adapter = new ActionItemAdapter(ctx, 0, items);

    actionGrid.setAdapter(adapter);
    actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the same list the adapter displays.
        ActionItem item = items.get(position);
        String osRelease = Build.VERSION.RELEASE;
        // Both halves of the condition test the same API level, so codes 1021, 1023 and 1031 are
        // refused only below Lollipop. A null item makes the condition false and goes to the
        // listener branch.
        if(item != null && (((item.getAction() == 1021
            || item.getAction() == 1023) && !DeviceUtils.isApiAtLeast(Build.VERSION_CODES.LOLLIPOP)) || (item.getAction() == 1031 && !DeviceUtils.isApiAtLeast(Build.VERSION_CODES.LOLLIPOP)))){
          ToastHelper.showToastWithDuration(ctx,ctx.getString(R.string.supported_api_level, osRelease),Toast.LENGTH_SHORT);
        }else{
          listener.onSelected(position);
          dismiss();
        }

      }
    });
    show();
  }

  public void setListener(ActionSelectListener listener) {
    this.listener = listener;
  }

  public interface ActionSelectListener {
    void onSelected(int pos);
  }
}
