package app.transition;

import android.util.SparseArray;
import android.view.View;

import app.collection.ItemIdArray;
import app.collection.KeyValueMap;

/**
 * Captured values indexed four ways: by view, view id, item id and name.
 */
public class TransitionValuesMaps {
    public final KeyValueMap<View, TransitionValues> viewValues = new KeyValueMap();
    public final SparseArray<View> viewIdValues = new SparseArray();
    public final ItemIdArray<View> itemIdValues = new ItemIdArray();
    public final KeyValueMap<String, View> nameValues = new KeyValueMap();

    public TransitionValuesMaps() {
    }
}
