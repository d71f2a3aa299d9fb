/*
 * Groups the lookups filled while capturing transition values: captured values per view, and views
 * looked up by view id, by item id and by name.
 */
package app.transition;

import android.util.SparseArray;
import android.view.View;

import androidx.collection.LongSparseArray;
import androidx.collection.ArrayMap;
import androidx.transition.TransitionValues;

public class TransitionValuesMaps {
    public final ArrayMap<View, TransitionValues> viewValues = new ArrayMap();
    public final SparseArray<View> viewIdValues = new SparseArray();
    public final LongSparseArray<View> itemIdValues = new LongSparseArray();
    public final ArrayMap<String, View> nameValues = new ArrayMap();

    public TransitionValuesMaps() {
    }
}
