/*
 * Presents several child Adapters as one list in which each section contributes a header row with
 * its name, followed by the child's rows, in the order sections were added. Every lookup walks the
 * sections in that order, subtracting each section's size (child count plus one header) until the
 * position falls inside one. Rows can carry extra values through per-section custom-data lists and
 * a key map matched against getItem results. setInteractive can disable every row.
 */
package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.valteno.android.alertworks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WDTSectionedListAdapter extends BaseAdapter {
	/**
	 * Insertion order decides row order, and getView's header index counts sections in the same
	 * order as mHeaders.
	 */
	private final Map<String, Adapter> mAdapterMap = new LinkedHashMap<String, Adapter>();
	private final Map<String, ArrayList<?>> mTaggingMap = new LinkedHashMap<String, ArrayList<?>>();
	private Map<String, String> mKeyMap = new HashMap<String, String>();

	private final ArrayAdapter<String> mHeaders;

	private boolean mInteractive = true;
	
	private static final int TYPE_SECTION_HEADER = 0;
	private WDTListViewUpdateListener mListView;

	public WDTSectionedListAdapter(Context inContext, WDTListViewUpdateListener inListView) {
		mListView = null;
		mHeaders = new ArrayAdapter<String>(inContext, R.layout.listheader_sectioned);
		mListView = inListView;
	}
	
	public WDTSectionedListAdapter(Context inContext, WDTListViewUpdateListener inListView, int inLayoutResource) {
		mListView = null;
		mHeaders = new ArrayAdapter<String>(inContext, inLayoutResource);
		mListView = inListView;
	}

	/**
	 * Custom data is optional. Sections without it are left out of mTaggingMap, and their rows
	 * return null from getCustomData.
	 */
	public void addSection(String inSectionName, Adapter inAdapter, ArrayList<?> inCustomData) {
		mHeaders.add(inSectionName);
		mAdapterMap.put(inSectionName, inAdapter);
		if (inCustomData != null) {
			mTaggingMap.put(inSectionName, inCustomData);
		}
	}
	
	public void setKeyMap(HashMap<String, String> inKeyMap) {
		this.mKeyMap = inKeyMap;
	}
	
	@Override
	public Object getItem(int inPosition) {
		// With section A of 2 items and B of 3, positions run 0 header A, 1-2 A's items, 3 header
		// B, 4-6 B's items; getItem(5) leaves 2 after A and returns B's item 1. A header returns
		// the section name, and a position past the end gives null.
		for (String key : mAdapterMap.keySet()) {
			Adapter adapter = mAdapterMap.get(key);
			int size = adapter.getCount() + 1;

			if (inPosition == 0)
				return key;
			if (inPosition < size)
				return adapter.getItem(inPosition - 1);

			inPosition -= size;
		}
		return null;
	}
	
	public String getItemKey(int inPosition) {
		Object itemObject = getItem(inPosition);
		boolean foundItem = false;
		String returnKey = null;
		// Returns the first key whose value is the very object getItem returned (== identity, not
		// equals), or null; the loop stops once foundItem is set.
		for (Iterator<String> keyIterator = mKeyMap.keySet().iterator(); !foundItem && keyIterator.hasNext();) {
			returnKey = keyIterator.next();
			Object matchedObject = mKeyMap.get(returnKey);
			if (matchedObject == itemObject) {
				foundItem = true;
			} else {
				foundItem = false;
			}
		}
		return foundItem ? returnKey : null;
	}
	
	public Object getCustomData(int inPosition) {
		for (String key : mAdapterMap.keySet()) {
			ArrayList<?> customData = mTaggingMap.get(key);
			int size = mAdapterMap.get(key).getCount() + 1;
			
			// Header rows return null; item rows index the section's custom list by their offset
			// within the section.
			if (inPosition == 0)
				break;
			if (inPosition < size)
				return customData != null ? customData.get(inPosition - 1) : null;
			
			inPosition -= size;
		}
		return null;
	}

	public String getSectionNameAtPosition(int inPosition) {
		for (String key : mAdapterMap.keySet()) {
			Adapter adapter = mAdapterMap.get(key);
			int size = adapter.getCount() + 1;
			if (inPosition < size) {
				return key;
			}
			inPosition -= size;
		}
		return null;
	}
	
	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : mAdapterMap.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Adapter adapter : mAdapterMap.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is for headers, and each section's child types are shifted past earlier sections'
		// types: with A using 2 types and B 1, a B item has type 1 + 2 + 0 = 3 out of a count of
		// 4.
		int type = 1;
		for (String key : mAdapterMap.keySet()) {
			Adapter adapter = mAdapterMap.get(key);
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return mInteractive && (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int inPosition, View convertView, ViewGroup parent) {
		View resultView = null;
		int sectionNum = 0;
		// A copy is decremented so inPosition stays intact: the child adapter gets the row's
		// offset within its section, while the listener gets the overall list position.
		int positionInSection = inPosition;
		for (String key : mAdapterMap.keySet()) {
			Adapter adapter = mAdapterMap.get(key);
			int size = adapter.getCount() + 1;
			
			if (positionInSection == 0) {
				resultView = mHeaders.getView(sectionNum, convertView, parent);
				break;
			} else if (positionInSection < size) {
				resultView = adapter.getView(positionInSection - 1, convertView, parent);
				if (mListView != null) {
					mListView.updateListItem(resultView, inPosition);
				}
				break;
			} else {
				positionInSection -= size;
				sectionNum++;
			}
		}
		
		return resultView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setInteractive(boolean inFlag) {
		mInteractive = inFlag;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return mInteractive;
	}
}
