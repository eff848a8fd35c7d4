/*
 * Wraps a SimpleAdapter and passes its count, items and ids straight through, so the list sees the
 * same rows. getView lets the wrapped adapter create or recycle and bind the row first, then hands
 * that view and its position to the update listener, which changes the row just before the list
 * shows it.
 */
package com.valteno.android.common.gui.listAdapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;

/**
 * Shows the rows of a SimpleAdapter and lets the listener update each row's view after it is bound.
 */
public class WDTListAdapter extends BaseAdapter {

    private final SimpleAdapter mAdapter;
    private final WDTListViewUpdateListener mListView;

    public WDTListAdapter(SimpleAdapter inAdapter, WDTListViewUpdateListener inListView) {
        mAdapter = inAdapter;
        mListView = inListView;
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int inPosition) {
        return mAdapter.getItem(inPosition);
    }

    @Override
    public long getItemId(int inPosition) {
        return mAdapter.getItemId(inPosition);
    }

    @Override
    public View getView(int inPosition, View inConvertView, ViewGroup inParent) {
        View view = mAdapter.getView(inPosition, inConvertView, inParent);
        // With no listener, rows are shown exactly as the SimpleAdapter bound them.
        if (mListView != null) {
            mListView.updateListItem(view, inPosition);
        }
        return view;
    }
}
