/*
 * Presents several child Adapters as one list in which each section contributes a header row with
 * its name, followed by its own rows, in the order sections were added. Every position lookup
 * walks the sections in that order, subtracting each section's size (child count plus one for the
 * header) until the position falls inside one. addSection also records a fast-scroll abbreviation
 * with the list position where its section starts, and the SectionIndexer methods answer from that
 * list and map. A key map and per-section custom-data lists let callers attach extra values to
 * rows.
 */
package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.valteno.android.alertworks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class WDTFastScrollingSectionedListAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Insertion order decides row order, and getView counts header indices in the same order that
	 * mHeaders received them.
	 */
	private final Map<String, Adapter> mAdapterMap = new LinkedHashMap<String, Adapter>();
	private final Map<String, ArrayList<?>> mTaggingMap = new LinkedHashMap<String, ArrayList<?>>();
	private Map<String, String> mKeyMap = new HashMap<String, String>();

	private final ArrayAdapter<String> mHeaders;

	private boolean mInteractive = true;
	
	private ArrayList<String> mSectionStrings;
	private HashMap<String, Integer> mSectionIndexMap;
	
	private static final int TYPE_SECTION_HEADER = 0;
	private WDTListViewUpdateListener mListView;

	public WDTFastScrollingSectionedListAdapter(Context inContext, final WDTListViewUpdateListener inListView) {
		mListView = null;
		mHeaders = new ArrayAdapter<String>(inContext, R.layout.listheader_sectioned);
		
		mListView = inListView;
		
		this.mSectionStrings = new ArrayList<String>();
		this.mSectionIndexMap = new HashMap<String, Integer>();
	}
	
	public WDTFastScrollingSectionedListAdapter(Context inContext, final WDTListViewUpdateListener inListView, int inLayoutResource) {
		mListView = null;
		mHeaders = new ArrayAdapter<String>(inContext, inLayoutResource);
		
		mListView = inListView;
		
		this.mSectionStrings = new ArrayList<String>();
		this.mSectionIndexMap = new HashMap<String, Integer>();
	}

	public void addSection(String inSectionName, String inFastScrollingAbbrev, Adapter inAdapter, ArrayList<?> inCustomData) {
		
		// The current total is where the new header will sit; after one section of 2 items, the
		// next header is at 3. This stored position is fixed now and is not recomputed if counts
		// change later.
		int numPreviousPositions = getCount();
		
		mHeaders.add(inSectionName);
		mAdapterMap.put(inSectionName, inAdapter);
		// Sections without custom data are absent from mTaggingMap, so getCustomData returns
		// null for their rows.
		if (inCustomData != null) {
			mTaggingMap.put(inSectionName, inCustomData);
		}
		// Check to make sure we're not overriding previous section
		if(mSectionIndexMap.get(inFastScrollingAbbrev) == null) {
			// An abbreviation already present keeps its first section's position, so later
			// sections that reuse it get no fast-scroll entry of their own.
			mSectionStrings.add(inFastScrollingAbbrev);
			mSectionIndexMap.put(inFastScrollingAbbrev, numPreviousPositions);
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
		// equals), or null; the loop stops as soon as foundItem is set.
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
			// There is no header check here, so a header row and its items all map to the same
			// section name.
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
		// Type 0 is for headers, and each section's child types are shifted past those of earlier
		// sections: with A using 2 types and B 1, getViewTypeCount is 4 and a B item has type 1 +
		// 2 + 0 = 3.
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
		// Headers are never enabled; setInteractive(false) disables every row.
		return mInteractive && (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View resultView = null;
		int sectionNum = 0;
		for (String key : mAdapterMap.keySet()) {
			Adapter adapter = mAdapterMap.get(key);
			int size = adapter.getCount() + 1;
			
			if (position == 0) {
				resultView = mHeaders.getView(sectionNum, convertView, parent);
				break;
			} else if (position < size) {
				resultView = adapter.getView(position - 1, convertView, parent);
				if (mListView != null) {
					// The listener gets the row's index within its section, not its overall list
					// position.
					mListView.updateListItem(resultView, position - 1);
				}
				break;
			} else {
				position -= size;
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

	@Override
	public int getPositionForSection(int inSection) {
		String sectionKey = mSectionStrings.get(inSection);
		return mSectionIndexMap.get(sectionKey);
	}

	@Override
	public int getSectionForPosition(int inPosition) {
		int section = 0;
		
		// Sections in insertion order (as getSections and getPositionForSection count them): the
		// last one that starts at or before the position holds it.
		Object[] indexMapKeyArray = mSectionStrings.toArray();
		// With "A" starting at 0 and "B" at 3, position 2 gives 0 and position 5 gives 1; a
		// position before every start gives 0.
		for (int i = 0; i < indexMapKeyArray.length; i++) {
			int currentPositionForSection = mSectionIndexMap.get(indexMapKeyArray[i]);
			if (inPosition >= currentPositionForSection) {
				section = i;
			}
		}
		return section;
	}

	@Override
	public Object[] getSections() {
		return mSectionStrings.toArray();
	}
}
