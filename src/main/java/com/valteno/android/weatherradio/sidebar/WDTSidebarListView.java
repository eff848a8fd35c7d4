/*
 * Builds a sidebar menu from the JSON section array returned by WDTMediaConfigManager. Each
 * section becomes a SimpleAdapter of titles plus a parallel list of WDTSidebarRecord objects, and
 * both are registered on a WDTSectionedListAdapter. A section with a "locationItems" value gets a
 * row for the device position (when location is available) and one row per saved location, ahead
 * of its ordinary items; other sections take only items that name a class. As rows are drawn, the
 * adapter calls updateListItem, which fills the row and wires its click listeners. A click looks
 * the record up by position, stores that position in prefs, starts the matching activity and
 * finishes the host, which must be an Activity.
 */
package com.valteno.android.weatherradio.sidebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.gui.listAdapters.WDTListViewUpdateListener;
import com.valteno.android.common.gui.listAdapters.WDTSectionedListAdapter;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTTileHelper;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTLocationUtils;
import com.valteno.android.common.utils.WDTNetworkUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.gui.WDTLocationAlertBadgeButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WDTSidebarListView extends ListView implements WDTListViewUpdateListener {
	
	/**
	 * Section-level keys: "items" holds the ordinary rows. A non-empty "locationItems" value marks
	 * the location section, and that object is also handed to every location record as its config.
	 */
	private static final String KEY_ITEMS = "items";
	private static final String KEY_LOCATION_ITEMS = "locationItems";
	
	/**
	 * Row-level keys read by WDTSidebarRecord; the class value is the name of a string resource
	 * that is resolved to a class name, not the class name itself.
	 */
	private static final String KEY_CLASS = "androidClass";
	private static final String KEY_NAME = "name";
	private static final String KEY_ICON = "icon";
	
	/**
	 * If any product listed under requiredPurchases is owned, the row shows the alternate name and
	 * icon instead of the normal ones.
	 */
	private static final String KEY_REQUIRED_PURCHASES = "requiredPurchases";
	private static final String KEY_ALTERNATE_NAME = "alternateName";
	private static final String KEY_ALTERNATE_ICON = "alternateIcon";
	
	/**
	 * SimpleAdapter binds this single title column into R.id.label, and updateListItem later sets
	 * the text again from the record.
	 */
	private static final String COLUMNID_TITLE = "sidebarItemTitle";
	private static final String[] FROM_COLUMN_NAMES = { COLUMNID_TITLE };
	private static final int[] TO_TEXTVIEW_IDS = { R.id.label };
	
	/**
	 * Each map must sit at the same index in its mappings list as its record in the records list,
	 * because records are later looked up by row position.
	 */
	private static Map<String, String> createItem(String inTitle) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(COLUMNID_TITLE, inTitle);
		
		return item;
	}
	
	/**
	 * Saves the flat list position under the key that updateListItem reads to decide which row is
	 * highlighted; it is synchronized at once because a click then finishes the hosting activity.
	 */
	private static void recordSelectedPosition(int inRecord) {
		WDTPrefs.setIntegerForKey(inRecord, "sidebarSidebarSelection");
		WDTPrefs.synchronize();
	}
	
	/**
	 * Row data: a content row has mClassName set and mLocation null, while a location row has
	 * mLocation set and mClassName null; isInLocationSection tells them apart only by mLocation.
	 */
	public static class WDTSidebarRecord {
		
		// Resource Id for the icon image in res/drawables.
		private int mIconResourceId;
		// Title of record.
		private String mTitle;
		// Any location associated with the record.
		private WDTLocation mLocation;
		
		// Class name...
		private String mClassName;
		// Intent parameter string.
		private String mJsonString;
		
		/**
		 * When true and no selection is stored yet, updateListItem adopts this row as the selected
		 * one.
		 */
		private boolean mInitiallySelected;
		
		private static final String PNG_EXTENSION = ".png";
		
		/**
		 * One owned SKU is enough to switch to the alternate row. Ids are rewritten from
		 * ".product." to ".prod." before the store check, e.g. "a.product.b" is checked as
		 * "a.prod.b". Missing names or icons come back from optString as empty strings. The ".png"
		 * suffix is stripped so "radio.png" is looked up as drawable "radio".
		 */
		private void checkRequiredPurchases(JSONObject inRecordDict) {
			boolean useAlternateRow = false;
			
			JSONArray requiredPurchases = inRecordDict.optJSONArray(KEY_REQUIRED_PURCHASES);
			
			if ( requiredPurchases != null ) {
				for (int i = 0; i < requiredPurchases.length(); i++) {
					String productId = requiredPurchases.optString(i);
					
					if ( productId == null ) continue;
					
					// Media will be defined by the PlayStore with prod instead of product.
					String androidProductId = productId.replace(".product.", ".prod.");
					
					if ( WDTStoreManager.getInstance().checkForSKU(androidProductId)  ) {
						useAlternateRow = true;
					}
				}
			}
			
			String rowIcon;
			if (useAlternateRow) {
				mTitle = inRecordDict.optString(KEY_ALTERNATE_NAME);
				rowIcon = inRecordDict.optString(KEY_ALTERNATE_ICON);
			}
			else {
				mTitle = inRecordDict.optString(KEY_NAME);
				rowIcon = inRecordDict.optString(KEY_ICON);
			}
			
			// Eliminate the png extension since we will be looking in drawable.
			rowIcon = rowIcon.replace(PNG_EXTENSION, "");
			mIconResourceId = WDTResourceUtils.getResourceIdByName(rowIcon, "drawable");
		}
		
		/**
		 * Builds a content row. Title and icon are set first by the purchase check, then the class
		 * string is resolved; when the config flag blockPaidFeatures is true, the settings
		 * fragment target is swapped for the location settings fragment.
		 */
		public WDTSidebarRecord(JSONObject inRecordDict) {
			mJsonString = inRecordDict.toString();
			mLocation = null;
			mInitiallySelected = false;
			
			checkRequiredPurchases(inRecordDict);
			
			String jsonClass = inRecordDict.optString(KEY_CLASS);
			mClassName = WDTResourceUtils.getStringByName(jsonClass);
			
			if ( mClassName.equals(WDTResourceUtils.getStringByName("WDTSettingsFragment")) ) {
				// Check for paid only.
				boolean paidOnly = WDTConfigManager.booleanForKey("blockPaidFeatures");
				if ( paidOnly ) {
					mClassName = WDTResourceUtils.getStringByName("WDTLocationSettingsFragment");
				}
			}
		}
		
		/**
		 * Builds a location row: the title comes from the location name, the icon is chosen by the
		 * caller, and the whole section config JSON is kept so it can be passed to the opened
		 * activity.
		 */
		public WDTSidebarRecord(JSONObject inRecordDict, WDTLocation inLocation, int inIconResId) {
			mTitle = inLocation.getName();
			mJsonString = inRecordDict.toString();
			mIconResourceId = inIconResId;
			mLocation = inLocation;
			mClassName = null;
			mInitiallySelected = false;
		}
		
		public boolean isInLocationSection() {
			return (mLocation != null);
		}
		
		public void setInitiallySelected() {
			mInitiallySelected = true;
		}
		
		public boolean initiallySelected() {
			return mInitiallySelected;
		}
	}
	
	/**
	 * Both constructors run privateInit, so the list is filled as soon as the view is created.
	 */
	public WDTSidebarListView(Context inContext) {
		super(inContext);
		privateInit(inContext);
	}

	public WDTSidebarListView(Context inContext, AttributeSet inAttrs) {
		super(inContext, inAttrs);
		privateInit(inContext);
	}
	
	/**
	 * Sets a 1dp divider in a fixed color and single choice mode, then builds the list. Only after
	 * that does it retry the store setup when the store is not initialized, so purchase checks
	 * made during this first build see the store as it stands at that moment; onContentChanged
	 * rebuilds the list later.
	 */
	private void privateInit(Context inContext) {
		// We want to flush the divider color and height.
		int dividerHeightPixels = (int)WDTDeviceUtils.convertDpToPixel(1.0f, getContext());
		int dividerColor = 0xFF414551;
		ColorDrawable drawableDividerColor = new ColorDrawable(dividerColor);

		setDivider(drawableDividerColor);
	    setDividerHeight(dividerHeightPixels);
	
	    setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	
		updateList();
		
		// Check if the store failed to init.
		if ( !WDTStoreManager.isInitialized() ) {
			WDTMASManager.getInstance().startIfWasRunning();
			WDTStoreManager.getInstance().setup();
		}
	}
	
	/**
	 * Rebuilds the whole adapter, so changes to saved locations, purchases or config show up in
	 * the list.
	 */
	public void onContentChanged() {
		updateList();
		
	}
	
	/**
	 * Location rows open the current conditions map activity. Content rows load their class by
	 * name, pass the record JSON as the "config" extra and finish the current activity. The
	 * context is cast to Activity, so this view must live inside one; an unknown class only prints
	 * the stack trace and nothing opens.
	 */
	private void startActivityForSidebarRecord(WDTSidebarRecord inRecord) {
		if (inRecord.isInLocationSection()) {
			String activityClass = "com.valteno.android.weatherradio.alerts.WDTCurrentConditionsMapActivity";
			startLocationActivity(inRecord, activityClass);
		}
		else {
			try {
				Context context = getContext();
				Class c = Class.forName( inRecord.mClassName );
				Intent intent = new Intent(context, c);
				
				String extraName = WDTIntentUtils.fullExtraName("config");
				intent.putExtra(extraName, inRecord.mJsonString);

				context.startActivity(intent);
				
				Activity activity = (Activity)context;
				activity.finish();				
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}			
		}
	}
	
	/**
	 * The "Current Location" row is recognised by its title and always uses the fixed tile
	 * "currentLocationTile", because its stored coordinates may still be 0,0. If the alert manager
	 * holds an error for the tile, the error is reported and no activity starts. Otherwise the
	 * location, the current-location flag and the config JSON go into the intent, and the host
	 * activity is finished.
	 */
	private void startLocationActivity(WDTSidebarRecord inSidebarRecord, String inActivityClass) {
		// See if this in the current location tile.
		boolean isCurrentLocation = inSidebarRecord.mTitle.equals("Current Location");
		WDTLocation selectedLocation = inSidebarRecord.mLocation;
		
		// Retrieve the tile name...
		String tileName;
		if (isCurrentLocation) {
			// In the case we want access to conditions before the location tracker is running.
			tileName = "currentLocationTile";
		}
		else {
			tileName = WDTTileHelper.getTileNameForLocation(selectedLocation);
		}
		
		Context context = getContext();
		IOException exception = WDTLocationAlertManager.getInstance().errorForTile(tileName);
		
		// Check for an error retrieving the conditions.
		if ( exception == null ) {
			try {
				Class c = Class.forName( inActivityClass );
				Intent intent = new Intent(context, c);
				
				String extraName = WDTIntentUtils.fullExtraName("location");
				intent.putExtra(extraName, selectedLocation);
				
				extraName = WDTIntentUtils.fullExtraName("isCurrentLocation");
				intent.putExtra(extraName, isCurrentLocation);
				
				extraName = WDTIntentUtils.fullExtraName("config");
				intent.putExtra(extraName, inSidebarRecord.mJsonString);
				
				// Send info to open location activity with extras...
				context.startActivity(intent);
				
				Activity activity = (Activity)context;
				activity.finish();			
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		else {
			// Initial conditions for the location are not available...
			WDTNetworkUtils.reportError(context, exception, null);
		}
	}
	
	/**
	 * Row order in this section is: the current location (when available), then each saved
	 * location, then the ordinary items. Every location record shares the same locationItems
	 * config. The section is added only if it ends up with at least one record.
	 */
	private void createLocationSection(JSONObject inSectionDict, WDTSectionedListAdapter inAdapter) {
		String sectionName = inSectionDict.optString(KEY_NAME);
		
		if (sectionName != null) {
			ArrayList<WDTSidebarRecord> sectionRecords = new ArrayList<WDTSidebarRecord>();
			List<Map<String,String>> sectionMappings = new LinkedList<Map<String,String>>();
			
			JSONObject itemsConfig = inSectionDict.optJSONObject(KEY_LOCATION_ITEMS);
			
			if (itemsConfig != null) {
				// Add the current Location location here...
				if ( WDTLocationUtils.isAvailable() ) {
					WDTLocationTracker tracker = WDTLocationTracker.getInstance();
					Location lastLocation = null;
					if ( tracker != null ) {
						lastLocation = tracker.lastAcceptedLocation();
					}
					
					// We may not end up with valid coordinates the first time through.
					double latitude = lastLocation != null ? lastLocation.getLatitude() : 0.0;
					double longitude = lastLocation != null ? lastLocation.getLongitude() : 0.0;
					WDTLocation currentLocation = new WDTLocation();
					String tileName = WDTTileHelper.getTileNameForLatLon((float)latitude, (float)longitude);
					
					String locationName = "Current Location";
					currentLocation.setName(locationName);
					currentLocation.setLatitude((float)latitude);
					currentLocation.setLongitude((float)longitude);
					currentLocation.setTileName(tileName);
					
					Map<String, String> newItem = createItem(locationName);
					sectionMappings.add(newItem);
					
					WDTSidebarRecord record = new WDTSidebarRecord(itemsConfig, currentLocation, R.drawable.table_cell_dark_location);
					sectionRecords.add(record);
				}

				
				// A null list from WDTMASManager simply adds no saved-location rows.
				ArrayList<WDTLocation> locations = WDTMASManager.getInstance().getLocations();
				if ( locations != null ) {
					// Add all the saved locations to the model...
					for (WDTLocation location : locations) {
						String locationName = location.getName();
						
						Map<String, String> newItem = createItem(locationName);
						sectionMappings.add(newItem);
						
						WDTSidebarRecord record = new WDTSidebarRecord(itemsConfig, location, R.drawable.table_cell_dark_marker);
						sectionRecords.add(record);
					}
				}
			}
			
			// Ordinary items are appended after the location rows, so their positions come after
			// them.
			createSectionItems(inSectionDict, sectionRecords, sectionMappings);

			if ( sectionRecords.size() > 0 ) {
				SimpleAdapter locationSectionAdapter = new SimpleAdapter(getContext(), sectionMappings, R.layout.listitem_sidebar, FROM_COLUMN_NAMES, TO_TEXTVIEW_IDS);
				inAdapter.addSection(sectionName, locationSectionAdapter, sectionRecords);			
			}
		}
	}
	
	/**
	 * Same building steps as the location section but with only the ordinary items; an empty
	 * result adds no section.
	 */
	private void createContentSection(JSONObject inSectionDict, WDTSectionedListAdapter inAdapter) {
		String sectionName = inSectionDict.optString(KEY_NAME);
		
		if (sectionName != null) {
			ArrayList<WDTSidebarRecord> sectionRecords = new ArrayList<WDTSidebarRecord>();
			List<Map<String,String>> sectionMappings = new LinkedList<Map<String,String>>();
			
			createSectionItems(inSectionDict, sectionRecords, sectionMappings);
			
			if ( sectionRecords.size() > 0 ) {
				SimpleAdapter extrasSectionAdapter = new SimpleAdapter(getContext(), sectionMappings, R.layout.listitem_sidebar, FROM_COLUMN_NAMES, TO_TEXTVIEW_IDS);
				inAdapter.addSection(sectionName, extrasSectionAdapter, sectionRecords);			
			}
		}
	}
	
	/**
	 * Rows whose class is not a valid string are skipped entirely, adding neither a mapping nor a
	 * record, which keeps both lists aligned. A JSONException from a non-object entry stops the
	 * remaining rows of this section, but rows already added are kept.
	 */
	private void createSectionItems(JSONObject inSectionDict, ArrayList<WDTSidebarRecord> inSectionRecords, List<Map<String,String>> inSectionMappings) {
		JSONArray sectionRows = inSectionDict.optJSONArray(KEY_ITEMS);
		
		if (sectionRows != null) {
			try {
				// Add all the section items to the model...
				for (int j = 0; j < sectionRows.length(); j++) {
					JSONObject rowDict = sectionRows.getJSONObject(j);
					String rowTitle = rowDict.optString(KEY_NAME);

					// Filter out the section items that do not have a class defined.....
					String androidClass = rowDict.optString(KEY_CLASS);
					if (WDTStringUtils.isValid(androidClass) ) {
						Map<String, String> newItem = createItem(rowTitle);
						inSectionMappings.add(newItem);
						
						WDTSidebarRecord record = new WDTSidebarRecord(rowDict);
						inSectionRecords.add(record);						
					}
				}	
			} catch (JSONException except) {
				except.printStackTrace();
			}			
		}
	}
	
	/**
	 * A section counts as the location section only when its "locationItems" value reads as a
	 * valid string. A JSONException silently abandons the remaining sections, while sections
	 * already added stay in the adapter.
	 */
	private void createSidebarSections(WDTSectionedListAdapter inAdapter, JSONArray inSectionArray) {
		try {
			for (int i = 0; i < inSectionArray.length(); i++) {
				JSONObject sectionDict = inSectionArray.getJSONObject(i);
				
				boolean isLocationSection = WDTStringUtils.isValid(sectionDict.optString(KEY_LOCATION_ITEMS));
				
				// See if this is the location section
				if (isLocationSection) {
					// Create the location section using the section dictionary and add it to the adapter.
					createLocationSection(sectionDict, inAdapter);
				}
				else {
					// Create a section using the section dictionary and add it to the adapter.
					createContentSection(sectionDict, inAdapter);
				}
			}
		} catch (JSONException except) {
		}		
	}
	
	/**
	 * A null config leaves the current adapter untouched. Otherwise a new adapter is built with
	 * this view as its update listener, which makes it call updateListItem for each drawn row.
	 */
	private void updateList() {
		JSONArray sectionArray = WDTMediaConfigManager.getInstance().getConfigContent();
		
		if ( sectionArray != null ) {
			WDTSectionedListAdapter adapter = new WDTSectionedListAdapter(getContext(), this);
			
			createSidebarSections(adapter, sectionArray);
			
			setAdapter(adapter);
			setItemsCanFocus(true);
			setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}
	
	/**
	 * The position is the flat adapter position saved in the row tag. Positions with no record are
	 * ignored, and nothing is stored for them.
	 */
	private void onSidebarListItemClicked(int inPosition) {
		// Load the transient data from the adapter and determine the user's selection.
		WDTSectionedListAdapter adapter = (WDTSectionedListAdapter)getAdapter();
		WDTSidebarRecord sidebarRecord = (WDTSidebarRecord)adapter.getCustomData(inPosition);
		
		if ( sidebarRecord != null ) {
			recordSelectedPosition(inPosition);
			
			startActivityForSidebarRecord(sidebarRecord);
		}
	}
	
	/**
	 * The row is painted in the selected color straight away, before its activity is launched; the
	 * position comes from the tag set in updateListItem.
	 */
	View.OnClickListener mSidebarListItemClickListener = new OnClickListener() {
		public void onClick(View inView) {
			inView.setBackgroundResource(R.color.sidebar_row_background_selected_color);
			
			Integer listPosition = (Integer)inView.getTag();
			onSidebarListItemClicked( listPosition );
		}
	};
	
	/**
	 * The clicked view is a child of WDTLocationAlertBadgeButton, which holds the row position.
	 * Content rows behave exactly like a row click. Location rows open the alerts activity instead
	 * of the map activity.
	 */
	View.OnClickListener mAlertBadgeClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View inView) {
			WDTLocationAlertBadgeButton alertBadge = (WDTLocationAlertBadgeButton)inView.getParent();
			
			// Record the badge's row as the current selection.
			int recPosition = alertBadge.getSidebarRecordPosition();
			WDTSidebarListView.recordSelectedPosition(recPosition);

			WDTSectionedListAdapter adapter = (WDTSectionedListAdapter)getAdapter();
			WDTSidebarRecord sidebarRecord = (WDTSidebarRecord)adapter.getCustomData(recPosition);
			
			if ( sidebarRecord != null ) {
				// Now load the activity directly
				if ( !sidebarRecord.isInLocationSection() ) {
					WDTSidebarListView.this.onSidebarListItemClicked( recPosition );
				}
				else {
					String activityClass = "com.valteno.android.weatherradio.alerts.WDTLocationAlertsActivity";
					startLocationActivity(sidebarRecord, activityClass);
				}				
			}

		}
	};
	
	/**
	 * Defaults are count "0" and level 0. Location rows read the status and level of their tile.
	 * Content rows whose class ends with WDTMediaAlertsActivity use the station id as the tile and
	 * get level 1 when it has any alerts. All other rows keep the defaults.
	 */
	private void updateAlertBadge(WDTLocationAlertBadgeButton inBadge, WDTSidebarRecord inRecord) {
		String badgeString = "0";
		int alertLevel = 0;
		
		WDTLocationAlertManager alertMgr = WDTLocationAlertManager.getInstance();
		
		if ( inRecord.isInLocationSection() ) {
			// See if this in the current location tile.
			boolean isCurrentLocation = inRecord.mTitle.equals("Current Location");
			
			if (isCurrentLocation) {
				badgeString = alertMgr.statusStringForTile("currentLocationTile");
				alertLevel = alertMgr.alertLevelForTile("currentLocationTile");
			}
			else {
				String tileName = WDTTileHelper.getTileNameForLocation( inRecord.mLocation );
				badgeString = alertMgr.statusStringForTile(tileName);
				alertLevel = alertMgr.alertLevelForTile(tileName);
			}
		}
		else if ( inRecord.mClassName.endsWith("WDTMediaAlertsActivity") ) {
			// Add the alerts for the media.
			String stationId = WDTPrefs.wdtStationId();
			badgeString = alertMgr.statusStringForTile(stationId);
			
			ArrayList<HashMap<String, Object>> mediaAlerts = alertMgr.alertsForTile(stationId);
			alertLevel = 0;
			if ( mediaAlerts != null && mediaAlerts.size() > 0 ) {
				alertLevel = 1;
			}
		}
		
		inBadge.setViewWithAlertLevelAndCount(alertLevel, badgeString);
	}
	
	/**
	 * Called by the adapter for each drawn row. It tags the row with its position, fills the
	 * title, icon and badge from the record, and attaches the click listeners.
	 */
	@Override
	public void updateListItem(View inView, int inPosition) {
		// Save the position in the row in the case we are clicked.
		inView.setTag( Integer.valueOf(inPosition) );

		// Load the transient data from the adapter and assign to the container.
		WDTSectionedListAdapter adapter = (WDTSectionedListAdapter)getAdapter();
		WDTSidebarRecord sidebarRecord = (WDTSidebarRecord)adapter.getCustomData(inPosition);
		
		if ( sidebarRecord != null ) {
			TextView nameView = (TextView)inView.findViewById(R.id.label);
			ImageView iconView = (ImageView)inView.findViewById(R.id.icon);
			WDTLocationAlertBadgeButton alertBadge = (WDTLocationAlertBadgeButton)inView.findViewById(R.id.alertBadge);
			
			nameView.setText(sidebarRecord.mTitle);
			iconView.setImageResource(sidebarRecord.mIconResourceId);
			
			alertBadge.setSidebarRecordPosition(inPosition);
			updateAlertBadge(alertBadge, sidebarRecord);
			alertBadge.setOnClickListener(mAlertBadgeClickListener);
			
			inView.setOnClickListener(mSidebarListItemClickListener);
			
			// Check for the most recent selection from prefs. 
			int savedPosition = WDTPrefs.integerForKey("sidebarSidebarSelection");
			if ( savedPosition == -1 && sidebarRecord.initiallySelected() ) {
				savedPosition = inPosition;
				recordSelectedPosition(savedPosition);
			}
			
			// Selection is matched by flat position, so adding or removing rows above the saved
			// one moves the highlight to a different row.
			boolean isSelected = (inPosition == savedPosition);
			int colorResourceId = isSelected ? R.color.sidebar_row_background_selected_color : R.color.sidebar_row_background_color;
			
			inView.setBackgroundResource(colorResourceId);
		}
	}
}
