/*
 * Binds each action to an icon-and-name cell, reusing a recycled cell when one is offered and
 * inflating item_action only when none is.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.datamodel.ActionItem;

import java.util.List;

/**
 * Grid of actions to pick from. A null entry stands for "None".
 */
public class ActionItemAdapter extends ArrayAdapter<ActionItem> {

    public ActionItemAdapter(Context context, int resource, List<ActionItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_action, parent, false);
        // getItem returns null for the None slot. Both the icon and the text are therefore set on
        // every call, because an unset icon would keep the drawable a recycled cell showed before.
        ActionItem item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item != null ? item.getIcon() : null);
        ((TextView) convertView.findViewById(R.id.name)).setText(item != null ? item.getName() : "None");
        return convertView;
    }
}
