/*
 * Builds its whole content in code, with no layout resource: a vertical RecyclerView over
 * AdManager.ads.
 */
package com.att.cardadlibrary.listview;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.card.AdAdapter;
import ads.feed.AdManager;

/**
 * Full-screen list of the house ads. The adapter's first row is the action bar whose up arrow
 * finishes this activity.
 */
public class ListAdActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is passed to the adapter, which its action-bar row needs to finish
        // it.
        list.setAdapter(new AdAdapter(this, AdManager.ads));
        setContentView(list);
    }
}
