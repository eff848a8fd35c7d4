/*
 * Callback the sectioned adapters invoke on each item row view they return.
 */
package com.valteno.android.common.gui.listAdapters;

import android.view.View;

public interface WDTListViewUpdateListener {
	void updateListItem(View view, int listPosition);
}
