/*
 * Shows each theme's drawable resource in an item_theme ImageView, reusing recycled views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lornerex.R;

import java.util.List;

/**
 * Grid of the floating-icon themes; each item is a drawable id.
 */
public class ThemeGridAdapter extends ArrayAdapter<Integer> {

    public ThemeGridAdapter(Context context, int resource, List<Integer> icons) {
        super(context, resource, icons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_theme, parent, false));
        // The resource is set on every bind, so a reused view always shows its own position's
        // icon; a null entry would throw when it is unboxed.
        view.setImageResource(getItem(position));
        return view;
    }
}
