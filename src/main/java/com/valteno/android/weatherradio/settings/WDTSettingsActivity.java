/*
 * Builds the settings menu as a single-section list of three titled rows and opens a different
 * settings screen when a row is tapped. updateList fills a WDTSectionedListAdapter with Record
 * rows drawn by CustomAdapterForSection, and hands the activity itself to that adapter; the
 * activity also implements WDTListViewUpdateListener, whose updateListItem sets each row's icon.
 * The LISTPOS constants tie onItemClick and updateListItem together, so both depend on the records
 * keeping their order in generalList.
 */
package com.valteno.android.weatherradio.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.WDTListViewUpdateListener;
import com.valteno.android.common.gui.listAdapters.WDTSectionedListAdapter;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;

/*
 * 
 * Main screen of the settings tab.
 * 
 * 
 */
public class WDTSettingsActivity extends WDTBaseListActivity implements
		AdapterView.OnItemClickListener, WDTListViewUpdateListener {
	/**
	 * List positions start at 1, not 0; position 0 matches none of these constants, so clicks and
	 * icon updates there do nothing. Reordering the records in updateList requires changing these
	 * values to match.
	 */
	private static final int LISTPOS_LOCATIONS = 1;
	private static final int LISTPOS_ALERTS = 2;
	private static final int LISTPOS_BACKGROUND_TRACKING = 3;

	@Override
	public void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);

		// Inflate the view content first
		setContentView(R.layout.activity_settings);

		// Set the title.
		TextView banner = (TextView) findViewById(R.id.sidebarContentTitle);
		banner.setText("Settings");

		// Trigger our list to update after all the contents have been added and
		// we're happy
		updateList(this);

		// Pop our stack.
		WDTBaseApplication.getInstance().popActivityStack();
	}

	private void updateList(Context inContext) {
		WDTSectionedListAdapter adapter = new WDTSectionedListAdapter(inContext,
				this, R.layout.listheader_sectioned_settings);
		// The tracking title comes from configuration: an empty value falls back to "Background",
		// giving "Background Tracking", while a configured value such as "GPS" gives "GPS
		// Tracking".
		String bgName = WDTConfigManager.stringForKey("backgroundTrackingName");
		if (WDTStringUtils.isEmpty(bgName)) {
			bgName = "Background";
		}
		bgName = String.format("%s Tracking", bgName);

		String bgTrackingTitle = bgName;
		String locationsTitle = WDTResourceUtils
				.getStringById(R.string.settingsLocationsTitle);
		String alertsTitle = WDTResourceUtils
				.getStringById(R.string.settingsNotificationsTitle);
		String locationsDesc = WDTResourceUtils
				.getStringById(R.string.settingsLocationsDesc);
		String notifications = WDTResourceUtils
				.getStringById(R.string.settingsNotificationsDesc);
		String trackingDesc = WDTResourceUtils
				.getStringById(R.string.settingsTrackingDesc);

		// General Section
		ArrayList<Record> generalList = new ArrayList<Record>();
		generalList.add(new Record(locationsTitle, locationsDesc));
		generalList.add(new Record(alertsTitle, notifications));
		generalList.add(new Record(bgTrackingTitle, trackingDesc));

		// The section is added with an empty header title, and its rows appear in generalList's
		// insertion order.
		adapter.addSection(
				"",
				new CustomAdapterForSection(inContext,
						R.layout.listitem_settings, generalList), null);

		// Now set our adapter and update our list view
		this.setListAdapter(adapter);

		ListView lv = getListView();
		// Rows draw their own rounded backgrounds in CustomAdapterForSection.getView, so the list
		// divider is removed; items are kept unfocusable so the row itself receives the click.
		lv.setDividerHeight(0);
		lv.setItemsCanFocus(false);
		lv.setOnItemClickListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 * 
	 * Handle a row being clicked - each row goes to different setting
	 * interfaces.
	 */
	public void onItemClick(AdapterView<?> inParent, View inView,
			int inPosition, long inId) {
		// Any position other than the three constants leaves the intent null, and nothing is
		// started.
		Intent nIntent = null;

		if (inPosition == LISTPOS_LOCATIONS) {
			nIntent = new Intent(this, WDTLocationSettingsActivity.class);
		} else if (inPosition == LISTPOS_ALERTS) {
			nIntent = new Intent(this, WDTAlertSettingsActivity.class);
		} else if (inPosition == LISTPOS_BACKGROUND_TRACKING) {
			nIntent = new Intent(this, WDTBackgroundTrackingSettingsActivity.class);
		}

		if (nIntent != null) {
			this.startActivity(nIntent);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.valteno.android.common.gui.listAdapters.WDTListViewUpdateListener#
	 * updateListItem(android.view.View, int)
	 * 
	 * Update the icons in the list view.
	 */
	public void updateListItem(View inView, int inPos) {
		// The icon is chosen by position alone, using the same constants as onItemClick; other
		// positions leave the ImageView untouched.
		ImageView iv = (ImageView) inView.findViewById(R.id.icon);
		switch (inPos) {
		case LISTPOS_LOCATIONS:
			iv.setBackgroundResource(R.drawable.settings_locations);
			break;
		case LISTPOS_ALERTS:
			iv.setBackgroundResource(R.drawable.settings_alerts);
			break;
		case LISTPOS_BACKGROUND_TRACKING:
			iv.setBackgroundResource(R.drawable.settings_background_tracking);
			break;
		default:
			break;
		}
	}

	class Record {
		String mLabel;
		String mDetail;

		public Record(String inName, String inDesc) {
			// The icon is set in "updateListItem"
			mLabel = inName;
			mDetail = inDesc;
		}
	}

	
	/*
	 * The custom array adapter. This is how we fill our lists and manipulate
	 * them.
	 */
	private class CustomAdapterForSection extends ArrayAdapter<Record> {
		int mLayout;
		ArrayList<Record> mList;
		/**
		 * Field initializers run after the ArrayAdapter constructor, so getContext already returns
		 * the context passed to super.
		 */
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public CustomAdapterForSection(Context inContext, int inResource,
				ArrayList<Record> inList) {
			// The base adapter is built without a list, so its own storage stays empty; getCount
			// and getItem are overridden to read mList, which refers to the caller's list rather
			// than a copy.
			super(inContext, inResource);
			mLayout = inResource;
			mList = inList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Record getItem(int i) {
			return mList.get(i);
		}

		class ViewHolder {
			TextView mLabel;
			TextView mDetail;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder rowData;

			// A row is inflated only when there is no recycled view; its TextViews are cached in a
			// ViewHolder tag so that recycled rows skip the findViewById lookups.
			if (convertView == null) {
				// Get Resources from Layout
				row = mInflater.inflate(mLayout, null);

				rowData = new ViewHolder();
				rowData.mLabel = (TextView) row.findViewById(R.id.label);
				rowData.mDetail = (TextView) row.findViewById(R.id.detail);
				row.setTag(rowData);
			} else {
				rowData = (ViewHolder) convertView.getTag();
			}

			// Manipulate the view according to the position
			if (mList.size() == 1) {
				row.setBackgroundResource(R.drawable.table_single_background);
			} else if (position == 0) {
				row.setBackgroundResource(R.drawable.table_single_top_background_with_separator);
			} else if (position == mList.size() - 1) {
				row.setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
			}

			Record rec = mList.get(position);
			rowData.mLabel.setText(rec.mLabel);
			rowData.mDetail.setText(rec.mDetail);

			return row;
		}

	}
}
