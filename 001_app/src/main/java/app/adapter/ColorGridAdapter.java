/*
 * Draws each colour as an oval drawable in an item_color ImageView. selectedColor is a public
 * field read at every bind, so a change to it shows on the next getView call for each cell.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lornerex.R;

import java.util.List;

/**
 * Grid of colour swatches for the menu background; the current colour gets a white ring.
 */
public class ColorGridAdapter extends ArrayAdapter<Integer> {
    public int selectedColor;

    public ColorGridAdapter(Context context, int resource, List<Integer> colors, int selectedColor) {
        super(context, resource, colors);
        this.selectedColor = selectedColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_color, parent, false));
        // A new drawable per bind stops a recycled cell from keeping the ring of the cell it
        // showed before.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getItem(position));
        // The Integer is unboxed for the compare, so matching ARGB ints match. Alpha counts too:
        // the same RGB at another alpha gets no ring. The stroke width is 6 pixels.
        if (getItem(position) == selectedColor)
            circle.setStroke(6, Color.WHITE);
        view.setImageDrawable(circle);
        return view;
    }
}
