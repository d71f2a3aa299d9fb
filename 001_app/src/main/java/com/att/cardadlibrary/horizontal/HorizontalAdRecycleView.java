/*
 * A RecyclerView that gets its horizontal layout manager and small-card adapter only when loadData
 * is called, not when it is inflated.
 */
package com.att.cardadlibrary.horizontal;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.feed.AdManager;
import ads.smallcard.SmallAdAdapter;

/**
 * Horizontal strip of small house-ad cards, declared in the layout.
 */
public class HorizontalAdRecycleView extends RecyclerView {

    public HorizontalAdRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadData(Activity activity) {
        setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Each call replaces both the layout manager and the adapter. The adapter gets the
        // AdManager.ads reference as it stands at this call.
        setAdapter(new SmallAdAdapter(activity, AdManager.ads));
    }
}
