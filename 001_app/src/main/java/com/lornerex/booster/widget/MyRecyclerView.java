/*
 * A RecyclerView that shows or hides a separate empty-state view according to its adapter's item
 * count. An observer on the current adapter calls updateEmptyState on full changes, insertions and
 * removals, and setAdapter and setEmptyView also call it, so the empty view is right whichever of
 * them is called first. After setCleaned, the empty view stays hidden from the next update on,
 * even with zero items.
 */
package com.lornerex.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

    public View emptyView;
    public boolean cleaned = false;
    /**
     * Moves and in-place range changes leave the item count as it is and are not overridden here.
     */
    public final RecyclerView.AdapterDataObserver adapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            MyRecyclerView.notifyEmptyChanged(MyRecyclerView.this);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            MyRecyclerView.notifyEmptyChanged(MyRecyclerView.this);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            MyRecyclerView.notifyEmptyChanged(MyRecyclerView.this);
        }
    };

    public static void notifyEmptyChanged(MyRecyclerView recyclerView) {
        recyclerView.updateEmptyState();
    }

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void updateEmptyState() {
        // Does nothing until both an empty view and an adapter are set.
        if (emptyView != null && getAdapter() != null) {
            boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            // Visible only with zero items and cleaned false; for example, 0 items with cleaned
            // true gives GONE.
            emptyView.setVisibility(emptyViewVisible && !cleaned ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer leaves the old adapter before the swap and joins the new one after,
        // so only the current adapter drives updates.
        Adapter<?> oldAdapter = this.getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(adapterDataObserver);
        }

        super.setAdapter(adapter);

        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterDataObserver);
        }

        updateEmptyState();
    }

    /**
     * Does not refresh the view itself; the empty view is hidden at the next updateEmptyState
     * call.
     */
    public void setCleaned() {
        cleaned = true;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
