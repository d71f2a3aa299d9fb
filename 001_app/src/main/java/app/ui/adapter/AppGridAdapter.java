/*
 * Binds each AppInfo's icon and name into cells inflated from the layout the caller passes in.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornerex.R;
import com.lornerex.datamodel.AppInfo;

import java.util.List;

/**
 * Grid of launcher apps, each shown with its icon and name in the given item layout.
 */
public class AppGridAdapter extends ArrayAdapter<AppInfo> {
    /**
     * Kept so that getView can inflate it. The layout must contain views with ids icon and name.
     */
    public int layout;

    public AppGridAdapter(Context context, int layout, List<AppInfo> apps) {
        super(context, layout, apps);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        // Unlike the action grid, this adapter has no null case; a null entry would throw at
        // getIcon.
        AppInfo app = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(app.getIcon());
        ((TextView) convertView.findViewById(R.id.name)).setText(app.getName());
        return convertView;
    }
}
