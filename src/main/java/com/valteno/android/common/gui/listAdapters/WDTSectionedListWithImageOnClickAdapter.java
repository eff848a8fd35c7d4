package com.valteno.android.common.gui.listAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valteno.android.alertworks.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sectioned list adapter whose section headers carry an image button.
 * Clicks on that button are passed to the OnClickListener given to the
 * constructor, with the header's Record set as the button's tag.
 */
public class WDTSectionedListWithImageOnClickAdapter extends BaseAdapter
{
	/**
	 * Iteration order of this map is the order sections were added, and getView relies on it
	 * matching the order of the records in mHeaders.
	 */
	private final Map<String, Adapter> mSectionMap = new LinkedHashMap<String, Adapter>();
	/**
	 * Values are compared by reference in getItemKey, not with equals.
	 */
	private Map<String, String> mKeyMap = new HashMap<String, String>();
	private boolean mInteractive = true;
	private WDTListViewUpdateListener mListView = null;
	private View.OnClickListener mButtonClickListener;
	
	public final ArrayAdapter<Record> mHeaders;

	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * No click listener is given here, so the header image buttons get a null listener.
	 */
	public WDTSectionedListWithImageOnClickAdapter(Context context, WDTListViewUpdateListener inListView) {
		mHeaders = new CustomRecordArrayAdapter(context,R.layout.listheader_sectioned_alert_settings);
		mListView = inListView;
	}

	public WDTSectionedListWithImageOnClickAdapter(Context context, WDTListViewUpdateListener inListView, int inLayout, View.OnClickListener inOnClickListener) {
		mHeaders = new CustomRecordArrayAdapter(context,inLayout);
		mListView = inListView;
		this.mButtonClickListener = inOnClickListener;
	}
	
	//adding section also adds a record
	public void addSection(Record inSection, Adapter inAdapter) {
		this.mHeaders.add(inSection);
		this.mSectionMap.put(inSection.mLabel, inAdapter);
	}

	
	/**
	 * sets the map of keys to held values used by getItemKey
	 */
	public void setKeyMap(HashMap<String, String> inKeyMap) {
		// The given map is kept by reference, so later changes to it are seen by getItemKey.
		mKeyMap = inKeyMap;
	}
	/**
	 * Flattened positions: sections A (2 items) and B (3 items) give 0 = header A, 1-2 = A items,
	 * 3 = header B, 4-6 = B items. A header returns its label String; out-of-range positions
	 * return null.
	 */
	public Object getItem(int inPosition) {

		//iterate over the sections; a header position returns the section name,
		//any other position returns the item of the section's adapter

		Iterator<?> iter = mSectionMap.keySet().iterator();

		Object returnRecord = null;
		while(iter.hasNext())
		{
			returnRecord = iter.next();

			Adapter sectionAdapter = mSectionMap.get(returnRecord);

			//section size plus its header
			int size = sectionAdapter.getCount()+1;
			if(inPosition == 0)
			{
				return returnRecord;
			}
			else
			{
				if(inPosition < size)
				{
					return sectionAdapter.getItem(inPosition - 1);
				}
				else
				{
					// Skip this section and its header, so the position becomes relative to the
					// next section.
					inPosition-=size;
				}
			}
		}

		return null;
	}

	public Adapter getSectionAdapter(String inSectionName){
		return mSectionMap.get(inSectionName);
	}
	
	/**
	 * returns the name of the section containing the given position, or null if there is none
	 */
	public String getSectionNameAtPosition(int inPosition){
		Iterator<String> iter = mSectionMap.keySet().iterator();
		
		while(iter.hasNext())
		{
			String returnValue = iter.next();

			Adapter sectionAdapter = mSectionMap.get(returnValue);
			int size = sectionAdapter.getCount()+1;
			if(inPosition < size)
			{
				return returnValue;
			}
			else
			{
				inPosition-=size;
			}
		}
		return null;
	}
	
	//   uses the keymap to find the key whose value is the item at the position
	//	 returns null if no key holds that item
	public String getItemKey(int inPosition) {
		// Header positions give the section label, which is then looked up like any other item.
		Object item = getItem(inPosition);
	
		boolean found = false;
		Iterator<String> keys =mKeyMap.keySet().iterator();
		String currKey = null;
		while(found == false && keys.hasNext()) {
			
			currKey = keys.next();
			// Matches only the same object instance. If several keys hold it, which one wins
			// depends on HashMap order.
			if(mKeyMap.get(currKey) == item) {
				found = true;
			} else
				found = false;
		}
		
		if(found)
			return currKey;
		else
			return null;
	}

	/**
	 * For the A(2) and B(3) example this is (2+1)+(3+1) = 7.
	 */
	public int getCount() {

		// total together all sections, plus one for each section header
		int total = 0;

		for(Adapter currCheck : mSectionMap.values())
		{
			total+= currCheck.getCount() +1;
		}

		return total;
	}

	/**
	 * This must be at least one more than the largest value getItemViewType returns. With two
	 * sections of one type each it is 3, and 0, 1 and 2 are returned.
	 */
	@Override
	public int getViewTypeCount() {

		//base 1 for the headers plus the types of every section adapter
		int typeCount = 1;
		for(Adapter currCheck : mSectionMap.values())
		{
			typeCount+=currCheck.getViewTypeCount();
		}

		return typeCount;
	}

	@Override
	public int getItemViewType(int position) {
		
		//headers report TYPE_SECTION_HEADER, child items report their section adapter's type
		//offset past the types of the earlier sections
		int typeCount = 1;

		//use the same business logic in getView		
		Iterator<?> iter = mSectionMap.keySet().iterator();
		while(iter.hasNext())
		{
			Object returnValue = iter.next();
			Adapter sectionAdapter = mSectionMap.get(returnValue);
			//check the size and see if it qualifies
			int size = sectionAdapter.getCount()+1;
			if(position == 0)
			{
				return TYPE_SECTION_HEADER;
			}
			else
			{
				if(position < size)
				{
					// Each section's child types get their own range, so views are not recycled
					// across sections.
					int childType = sectionAdapter.getItemViewType(position - 1);
					return childType < 0 ? childType : typeCount + childType;
				}
				else
				{
					typeCount+=sectionAdapter.getViewTypeCount();
					position-=size;
				}
			}
		}

		// Only reached for positions past the end.
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are never enabled. Children are enabled only while interactive.
		return mInteractive && (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int inPosition, View convertView, ViewGroup parent) {

		Iterator<?> iter = mSectionMap.keySet().iterator();
		int headerCount = 0;
		int positionInSection = inPosition;
		while(iter.hasNext())
		{
			Object returnValue = iter.next();
			Adapter sectionAdapter = mSectionMap.get(returnValue);
			//check the size and see if it qualifies
			int size = sectionAdapter.getCount()+1;
			// headerCount is the index of this section's record in mHeaders, so mHeaders must hold
			// exactly one record per section in the same order.
			if(positionInSection == 0)
			{
				//return the view for the held header
				return mHeaders.getView(headerCount, convertView, parent);
			}
			else
			{
				if(positionInSection < size)
				{
					//return the controls for the held list
					View rtnView = sectionAdapter.getView(positionInSection - 1, convertView, parent);
					//if we have a callback then pass it the view and the overall position

					if(mListView!=null)
						mListView.updateListItem(rtnView, inPosition);
					
					return rtnView;
				}
				else
				{
					positionInSection-=size;
					headerCount++;
				}
			}
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever sections or items change.
		return position;
	}
	
	/**
	 * set the drawing to non interactive mode for 
	 * all child items
	 */
	public void setInteractive(boolean inFlag) {
		mInteractive = inFlag;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return mInteractive;
	}

	public static class Record
	{
		public String mLabel;
		public boolean mAllChecked;

		public Record(String inLabel, boolean inAllChecked)
		{
			mLabel = inLabel;
			mAllChecked = inAllChecked;
		}
	}
	
	/**
	 * Records live only in mList. add, getCount and getItem are overridden so they all use that
	 * list.
	 */
	private class CustomRecordArrayAdapter extends ArrayAdapter<Record>{
		
		public ArrayList<Record> mList;
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Context mContext;
		int mLayout;
	
		public CustomRecordArrayAdapter(Context inContext, int inLayoutId) {
			super(inContext, inLayoutId);
			mLayout = inLayoutId;
			mList = new ArrayList<Record>();
			this.mContext = inContext;
		}

		public void add(Record object) {
			mList.add(object);
		};

		public int getCount() {
			return mList.size();
		}
		public Record getItem(int index) {
			return mList.get(index);
		}
		public View getView(int position,View convertView, ViewGroup parent) {

			ViewHolder holder;

			if(convertView == null) {

				// Inflated without a parent, so the layout's root layout params are not applied.
				convertView = mInflater.inflate(mLayout, null);

				holder  = new ViewHolder();
				holder.mLabel = (TextView) convertView.findViewById(R.id.sectionedlist_header_title);
				holder.mImageButton = (ImageButton) convertView.findViewById(R.id.imageButton1);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Record rec  = mList.get(position);
			
			// mAllChecked true shows the "check none" image, false shows "check all".
			if(rec.mAllChecked)
				holder.mImageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_none_button));
			else
				holder.mImageButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_all_button));
				
			holder.mLabel.setText(rec.mLabel);
			// The tag and listener are reset on every bind because a recycled view may have shown
			// another record. The listener reads the record from the tag.
			holder.mImageButton.setTag(rec);
			//add the onclick listener
			holder.mImageButton.setOnClickListener(mButtonClickListener);

			return convertView;
		}
		
		class ViewHolder {
			TextView mLabel;
			ImageButton mImageButton;
		}
	}

}
