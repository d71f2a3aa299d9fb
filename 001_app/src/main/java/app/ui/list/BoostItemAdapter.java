/*
 * Lists the items from a map of boost entries, in the map's insertion order, with a checkbox on
 * each row. Checking or unchecking a row updates the item's flag and adds its size to, or takes it
 * from, the running total held by the hosting PhoneBoostActivity. That total depends on every
 * check change passing through the listener set in getView, so the context must be that activity.
 */
package app.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.booster.PhoneBoostActivity;
import com.lornerex.datamodel.PhoneBoostItem;

import app.utils.SystemUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BoostItemAdapter extends BaseAdapter {

    public Context context;

    public LinkedHashMap<String,PhoneBoostItem> items;

    public LayoutInflater inflater;

    public BoostItemAdapter(Context context, LinkedHashMap<String,PhoneBoostItem> items){

        this.context = context;
        this.items = items;
        inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public PhoneBoostItem getBoostItem(int position){
        return (PhoneBoostItem) getItem(position);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Each call copies all map values into a new list, so a lookup costs time in proportion to
        // the map size, and the position follows insertion order.
        return new ArrayList<>(items.values()).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        if(row == null){
            // The row is inflated against the parent for its layout params, but not attached,
            // since the list view attaches it.
            row = inflater.inflate(R.layout.boost_list_item,parent,false);
        }
        final PhoneBoostItem item = getBoostItem(position);

        ((TextView) row.findViewById(R.id.boost_item_name)).setText(item.getName());
        ((ImageView) row.findViewById(R.id.boost_item_icon)).setImageDrawable(item.getImage());
        // On Oreo and later the size field is hidden, and on older versions it is shown as
        // formatted text.
        if(SystemUtils.isAtLeastOreo()){
            row.findViewById(R.id.boost_item_size).setVisibility(View.GONE);
        }else {
            ((TextView)row.findViewById(R.id.boost_item_size)).setText(SystemUtils.formatSize(context,item.getSize()));
        }

        final CheckBox checkBox = row.findViewById(R.id.boost_item_checkbox);
        // a recycled row still carries the listener of its previous item
        checkBox.setOnCheckedChangeListener(null);
        // This runs while no listener is attached, so restoring the saved state does not change
        // the running total.
        checkBox.setChecked(item.isCheck());

        // A tap anywhere on the row flips the checkbox, and that flip goes through the change
        // listener below.
        row.findViewById(R.id.boost_item_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              checkBox.setChecked(!checkBox.isChecked());

            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The context must be a PhoneBoostActivity, or this cast throws on the first
                // change.
                PhoneBoostActivity activity = (PhoneBoostActivity) context;


                // For example, with a total of 100 and an item size of 30, checking gives 130 and
                // unchecking again gives 100.
                if (isChecked){

                    item.setCheck(checkBox.isChecked());

                    activity.updateTotalSize(activity.getTotalSize() +item.getSize());

                }else {

                    item.setCheck(checkBox.isChecked());

                    activity.updateTotalSize(activity.getTotalSize() - item.getSize());

                }

            }
        });

        return row;
    }
}
