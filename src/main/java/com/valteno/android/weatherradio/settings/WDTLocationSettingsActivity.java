/*
 * Lists the user's saved locations plus an optional "Add Location..." row. From it the user can
 * open a location on a map, add one through search or the store, or delete one from a long-press
 * menu. updateList rebuilds the rows from the manager's current locations, and mLocations is the
 * shared index that the click, menu and delete handlers use to map row positions back to
 * locations. A local broadcast receiver, registered in onStart and unregistered in onStop, watches
 * download, add and remove status messages. It shows a progress dialog while work is pending,
 * rebuilds the list when a download or removal finishes, and shows an error dialog on failure.
 */
package com.valteno.android.weatherradio.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.locations.WDTLocationMapActivity;
import com.valteno.android.weatherradio.locations.WDTLocationSearchActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class WDTLocationSettingsActivity extends WDTBaseListActivity implements AdapterView.OnItemClickListener {

	private boolean mModal = false;

	private LocationsChangedReceiver mLocationsChangedReceiver;
	private ArrayList<WDTLocation> mLocations;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The screen is modal only when paid features are not blocked and the inherited config is
		// empty. The flag picks one of the two layouts here and is read later by addMediaConfig.
		mModal = !WDTConfigManager.booleanForKey("blockPaidFeatures") && getConfig().isEmpty();

		if (mModal) {
			mModal = true;
			setContentView(R.layout.activity_locationsettings);
		} else {
			mModal = false;
			setContentView(R.layout.activity_locationsettings_firstlevel);
		}

		mLocationsChangedReceiver = new LocationsChangedReceiver();

		TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
		title.setText("Locations");

		// Fills mLocations and sets the adapter; the list is rebuilt again whenever a download or
		// removal finishes.
		updateList();

		ListView listView = getListView();
		listView.setDividerHeight(0);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	/**
	 * Appends the "Add Location..." row after all location rows when both limits allow it. The
	 * hard limit is 5, lowered by the config value only when that value is between 1 and 4: config
	 * 3 gives 3, while 0 or 8 keep 5. The store limit uses <=, so with a store limit of 1 and one
	 * saved location the row still shows and leads to the store in onItemClick. Reads mLocations,
	 * so updateList must set it first.
	 */
	private void updateAddLocation(ArrayList<Record> inLocationList) {
		
		// Max allowable locations
		int maxNumberOfLocations = 5;
		int maxConfigLocations = WDTConfigManager.integerForKey("maxNumberOfLocations");
		if (maxConfigLocations >= 1 && maxConfigLocations < maxNumberOfLocations) {
			maxNumberOfLocations  = maxConfigLocations;
		}
		
		// Current number
		int numLocations = mLocations.size();
		
		// Is in range (based on pro or basic)
		if (numLocations <= WDTStoreManager.getInstance().getMaxNumberOfCustomLocations() 
				&& numLocations < maxNumberOfLocations) {
			inLocationList.add(new Record("Add Location...", false));
		}
	}

	private void updateList() {
		
		// Rows mirror mLocations one to one by index, which the click and menu handlers depend on.
		ArrayList<Record> locationList = new ArrayList<Record>();
		
		WDTMASManager mgr = WDTMASManager.getInstance();
		mLocations = mgr.getLocations();
		
		Iterator<WDTLocation> locationIter = mLocations.iterator();
		while (locationIter.hasNext()) {
			
			WDTLocation location = locationIter.next();
			locationList.add(new Record(location.getName(), true));
		}
		
		updateAddLocation(locationList);
		
		setListAdapter(
				new CustomArrayAdapter(this, R.layout.listitem_locationsettings, locationList));
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Registering also asks the manager to refresh, so results arrive through this receiver
		// while the screen is visible.
		mLocationsChangedReceiver.register(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		
		mLocationsChangedReceiver.unregister(this);
	}

	/**
	 * Only in the non-modal case does this add a JSON extra {"isModal": false} under the full
	 * extra name; in the modal case the intent is returned unchanged.
	 */
	private Intent addMediaConfig(Intent inIntent) {
		if (!mModal) {
			WDTJsonMap mediaConfig = new WDTJsonMap();
			mediaConfig.put("isModal", false);
			inIntent.putExtra(
				WDTIntentUtils.fullExtraName("locationSettingsConfig"),
				mediaConfig.toString());
		}
		return inIntent;
	}

	/**
	 * A position at or past mLocations.size() can only be the add row. If that position reaches
	 * the store limit, the store opens with a SKU naming the next count: with a store limit of 2
	 * and two locations, the add row at position 2 opens ".prod.location.3". Otherwise the search
	 * screen starts.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View inView, int inPosition, long inId) {

		// Custom "Add Location" line clicked
		if (inPosition >= mLocations.size()) {

			int maxNoOfCustomLoc = WDTStoreManager.getInstance().getMaxNumberOfCustomLocations();
			
			if (inPosition >= maxNoOfCustomLoc) {//needs to upgrade
				WDTStoreManager.openStoreForSku(this, ".prod.location." + (maxNoOfCustomLoc + 1));
				
			} else {
				// Start search activity
				
				Intent intent = new Intent(this, WDTLocationSearchActivity.class);
				// REORDER_TO_FRONT brings an existing instance of the target activity forward
				// instead of stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(addMediaConfig(intent));
				
				WDTAnalyticsManager.getInstance().trackEvent("addLocationSelected");
			}
			
		} else {
			// Open the map for the selected location
			WDTLocation location = mLocations.get(inPosition);
			Intent intent = new Intent(this, WDTLocationMapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("new", false);
			// Passed as an intent extra, so WDTLocation must be Parcelable or Serializable for
			// putExtra to accept it.
			intent.putExtra("location", location);
			startActivity(addMediaConfig(intent));
		}
	}


	/**
	 * Asks for confirmation first. On OK, the captured position is looked up in mLocations at that
	 * moment and removal is handed to the manager. Its progress and result come back as
	 * removeLocationStatus broadcasts.
	 */
	private void deleteLocation(final int inItemPosition) {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("This location will be deleted.");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				WDTLocation location = mLocations.get(inItemPosition);
				WDTMASManager mgr = WDTMASManager.getInstance();				
				mgr.removeLocation(location);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				//cancel, dismiss the dialog
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	
	@Override
	public void onCreateContextMenu(ContextMenu inMenu, View inView, ContextMenu.ContextMenuInfo inMenuInfo) {
		super.onCreateContextMenu(inMenu, inView, inMenuInfo);

		if (inView == getListView()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)inMenuInfo;
			
			// The add row has no location behind it, so it gets no menu.
			if (info.position < mLocations.size()) {
				//displaying Delete option for downloaded location
				WDTLocation location = mLocations.get(info.position);
				inMenu.setHeaderTitle(location.getName());

				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.contextmenu_listitem_location, inMenu);
			}
		}
	}

	
	@Override
	public boolean onContextItemSelected(MenuItem inItem) {
		
		boolean result = false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)inItem.getMenuInfo();

		if (inItem.getItemId() == R.id.delete) {
			deleteLocation(info.position);
			result = true;
		} else {
			result = super.onContextItemSelected(inItem);
		}

		return result;
	}

	
	

	class Record {
		String mLocation;
		boolean mIsLocation;

		public Record(String inLocation, boolean inIsLocation) {
			mLocation = inLocation;
			mIsLocation = inIsLocation;
		}
	}

	/**
	 * The superclass gets the row layout but no list, so getCount, getItem and getView all read
	 * mList directly.
	 */
	public class CustomArrayAdapter extends ArrayAdapter<Record>{
		Context mContext;
		int mLayout;
		ArrayList<Record> mList;
		LayoutInflater mInflater;

		public CustomArrayAdapter(Context inContext,int inTextViewResourceId,ArrayList<Record> inList){
			super(inContext,inTextViewResourceId);
			mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mContext = inContext;
			mList = inList;
			mLayout = inTextViewResourceId;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
	
		@Override
		public Record getItem(int inIndex) {
			return mList.get(inIndex);
		}
		
		@Override
		public View getView(int inPosition, View inConvertView, ViewGroup inParent){
			
			// No recycled view available
			if (inConvertView == null) {
				//inflate the view
				inConvertView = mInflater.inflate(mLayout, null);
				ViewHolder viewHolder = new ViewHolder();
				
				viewHolder.mTextView = (TextView)inConvertView.findViewById(R.id.label);
				viewHolder.mImageView = (ImageView)inConvertView.findViewById(R.id.icon);

				inConvertView.setTag(viewHolder);
			}
			
			// Get view holder object
			ViewHolder holder = (ViewHolder)inConvertView.getTag();
			
			// Place item specific background
			if (mList.size() == 1) {
				inConvertView.setBackgroundResource(R.drawable.table_single_background);
			}
			
			else if (inPosition == 0) {
				inConvertView.setBackgroundResource(R.drawable.table_single_top_background_with_separator);
			} 
			
			else if (inPosition == mList.size()-1) {
				inConvertView.setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
			}
			
			// Get corresponding record
			Record rec = mList.get(inPosition);  

			// Set record label
			holder.mTextView.setText(rec.mLocation);
			
			// Set associated icon
			if (!rec.mIsLocation) {
				//"Add location"
				holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.table_cell_dark_plus));
			} else {
				holder.mImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.table_cell_dark_marker));
			}

			
			return inConvertView;
		}

		/**
		 * Caches the label and icon lookups on each inflated row so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			TextView mTextView;
			ImageView mImageView;
		}
	}
	
	
	// Handles status messages broadcasted while downloading, adding and removing locations.
	class LocationsChangedReceiver extends BroadcastReceiver {

		private ProgressDialog mHud;
		
		public LocationsChangedReceiver() {}
		
		/**
		 * Actions are prefixed with the app package name, and onReceive rebuilds the same strings
		 * to route them. The refresh is skipped when there are no locations.
		 */
		public void register(Context inContext) {
			
			String packageName = WDTBaseApplication.getInstance().getPackageName();
			IntentFilter filter = new IntentFilter(packageName + ".locationDownloadStatus");
			filter.addAction(packageName + ".addLocationStatus");
			filter.addAction(packageName + ".removeLocationStatus");
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext); 
			broadcastManager.registerReceiver(this, filter);
			
			// Refresh locations from the server
			WDTMASManager manager = WDTMASManager.getInstance();
			if (manager.getLocations().size() > 0) {
				manager.refreshLocations();
			}
		}
		
		public void unregister(Context inContext) {
			
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext); 
			broadcastManager.unregisterReceiver(this);
			// Dismisses any open progress dialog so it does not stay up after the activity stops.
			hideHud();
		}
		
		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			
			String action = inIntent.getAction();
			String packageName = WDTBaseApplication.getInstance().getPackageName();
			
			if (action.equals(packageName + ".locationDownloadStatus")) {
				
				onLocationDownloadStatusChanged(inIntent.getIntExtra("data", 0));
			}
			
			else if (action.equals(packageName + ".addLocationStatus")) {
				
				onLocationAddStatusChanged(inIntent.getIntExtra("data", 0));
			}
			
			else if (action.equals(packageName + ".removeLocationStatus")) {
				
				onLocationRemoveStatusChanged(inIntent.getIntExtra("data", 0));
			}
		}
		
		/**
		 * Dismisses the previous dialog first so only one progress dialog shows at a time; the new
		 * one is indeterminate with an empty title.
		 */
		private void showHud(int inStringRes) {
			
			Context context = WDTLocationSettingsActivity.this;
			String message = context.getString(inStringRes);
			
			hideHud();
			mHud = ProgressDialog.show(context, "", message, true);
		}
		
		private void hideHud() {
			
			if (mHud != null) {
				mHud.dismiss();
			}
		}
		
		// Status: 1 = pending, 2 = complete, 3 = error
		private void onLocationDownloadStatusChanged(int inStatus) {
			
			switch (inStatus) {
			
			case WDTMASManager.STATUS_LOADING:
				showHud(R.string.getLocationPreferences);
				break;
			
			case WDTMASManager.STATUS_FINISHED:
				updateList();
				hideHud();
				break;
				
			case WDTMASManager.STATUS_ERROR:
				{
					hideHud();
					
					WDTMASManager mgr = WDTMASManager.getInstance();		
					IOException error = mgr.getLocationDownloadError();				

					WDTInterfaceUtils.displayDialogWithOK(
							WDTLocationSettingsActivity.this, "Network Error", error.getMessage());
				}
				break;
			}
		}		
		
		/**
		 * Only errors are handled for additions; pending and finished add states change nothing on
		 * this screen. The error text comes from getLocationDownloadError, the same accessor the
		 * other two handlers use.
		 */
		private void onLocationAddStatusChanged(int inStatus) {
			
			switch (inStatus) {

			case WDTMASManager.STATUS_ERROR:
				{
					hideHud();

					WDTMASManager mgr = WDTMASManager.getInstance();		
					IOException error = mgr.getLocationDownloadError();	
					
					WDTInterfaceUtils.displayDialogWithOK(
							WDTLocationSettingsActivity.this, "Network Error", error.getMessage());
				}			
				break;
			}
		}		
		
		private void onLocationRemoveStatusChanged(int inStatus) {
			
			switch (inStatus) {
			
			case WDTMASManager.STATUS_LOADING:
				showHud(R.string.removeLocationPending);
				break;
			
			case WDTMASManager.STATUS_FINISHED:
				updateList();
				hideHud();
				break;
				
			case WDTMASManager.STATUS_ERROR:
				{
					hideHud();
				
					WDTMASManager mgr = WDTMASManager.getInstance();		
					IOException error = mgr.getLocationDownloadError();	
					
					WDTInterfaceUtils.displayDialogWithOK(
									WDTLocationSettingsActivity.this, "Network Error", error.getMessage());
				}
				break;
			}
		}		
	}
}
