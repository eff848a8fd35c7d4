/*
 * Callback for updating one table cell view, given its column number and the item it wraps.
 */
package com.valteno.android.common.gui.listAdapters;

import android.view.View;

public interface WDTTableLayoutUpdateListener {
	public void updateTableCell(View inColumnCell, int inColumnNumber, Object inWrappedItem);
}
