/*
 * Fills a TableLayout with inflated cells from a list of data objects, mRowSpan cells per
 * TableRow. build clears the table, then for each item it inflates the given layout and passes the
 * view, its index and its data to the WDTTableLayoutUpdateListener to populate. It then sizes the
 * cell and appends it to the current row, starting a new row every mRowSpan items. The table is
 * held only weakly, so build does nothing once it has been collected.
 */
package com.valteno.android.common.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.valteno.android.common.gui.listAdapters.WDTTableLayoutUpdateListener;
import com.valteno.android.common.utils.WDTDeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WDTTableLayoutBuilder {
	/**
	 * The builder does not keep the table alive; build returns early when get() yields null.
	 */
	private WeakReference<TableLayout> mTableLayoutRef;
	private int mRowSpan;
	private WDTTableLayoutUpdateListener mListener;
	
	public WDTTableLayoutBuilder(TableLayout inTableLayout, int inRowSpan, WDTTableLayoutUpdateListener inListener) {
		this.mTableLayoutRef = new WeakReference<TableLayout>(inTableLayout);
		this.mRowSpan = inRowSpan;
		this.mListener = inListener;
	}
	
	public void build(int inCellLayoutResource, int inCellHeightDevicePixels, ArrayList<Object> inCellData) {
		// Nothing to build without data
		if (inCellData == null || inCellData.size() == 0) {
			return;
		}
		
		TableLayout tableLayout = mTableLayoutRef.get();
		if (tableLayout == null) {
			return;
		}
		tableLayout.removeAllViews();
		Context context = tableLayout.getContext();
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		TableRow tableRow = null;
		// Rows fill left to right: with mRowSpan 2 and 5 items, rows hold indices 0-1, 2-3 and 4,
		// and the last row is added after the loop. mRowSpan must be positive, since i % 0 throws
		// ArithmeticException.
		for (int i = 0; i < inCellData.size(); i++) {
			Object cellData = inCellData.get(i);
			// Create a new row/column if we've exceeded rowSpan
			if (i % mRowSpan == 0) {
				// Add previous row first
				if (tableRow != null) {
					tableLayout.addView(tableRow);
				}
				tableRow = new TableRow(context);
				TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
				tableRow.setLayoutParams(tableLayoutParams);
			}
			
			// Inflate and add the actual view, update its data, and set its layout
			View gridCell = inflater.inflate(inCellLayoutResource, null);
			mListener.updateTableCell(gridCell, i, cellData);
			
			// Set cell to variable height
			int cellHeightPixels = (int)WDTDeviceUtils.convertDpToPixel(inCellHeightDevicePixels, context);
			
			// A width of 0 together with setStretchAllColumns below lets the columns share the row
			// width; the height is the result of WDTDeviceUtils.convertDpToPixel.
			TableRow.LayoutParams tableRowParams = new TableRow.LayoutParams(0, cellHeightPixels);
			gridCell.setLayoutParams(tableRowParams);
			tableRow.addView(gridCell);
		}
		
		// Add last row
		tableLayout.addView(tableRow);
		
		tableLayout.setStretchAllColumns(true);
		
		tableLayout.setWeightSum(mRowSpan);
	}
}
