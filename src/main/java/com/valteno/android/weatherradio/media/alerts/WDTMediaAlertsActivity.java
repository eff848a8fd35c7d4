/*
 * Lists the media alerts that WDTLocationAlertManager holds for the station id saved under the
 * MEDIA_STATION_ID preference. Each row shows the alert's subject and its local creation time, and
 * tapping a row opens WDTMediaAlertDetailActivity with that alert's id. The list is rebuilt in
 * onResume, and again whenever a local packageName + ".locationAlertsChanged" broadcast names this
 * station. The receiver is registered in onStart and unregistered in onStop, so updates arrive
 * only while the activity is started. A packageName + ".viewDetail" extra in the launching intent
 * opens that alert's detail screen at once.
 */
package com.valteno.android.weatherradio.media.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTLocationAlertManager;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.utils.WDTDateUtils;
import com.valteno.android.common.utils.WDTDeviceUtils;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.weatherradio.branding.WDTMediaAlertsBranding;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.push.WDTGooglePushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WDTMediaAlertsActivity extends WDTBaseListActivity
{
	private String mStationId;
	/**
	 * Entries line up one to one with list positions, because updateList adds one row per entry in
	 * order with no headers; onListItemClick depends on this.
	 */
	private ArrayList<HashMap<String,Object>> mAlertArray;
	private Exception mAlertError;
	/**
	 * Keys shared by createItem and updateList's SimpleAdapter mapping, binding the subject to
	 * alertLabel and the date to alertDetail.
	 */
	private final static String COLUMNID_ALERT_LABEL = "alertTitle";
	private final static String COLUMNID_ALERT_DETAIL = "alertDetail";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaalerts);
        
        this.mStationId = WDTPrefs.stringForKey("MEDIA_STATION_ID");
        // Created here so that onStart, which runs after onCreate, always has a receiver to
        // register.
        this.mAlertsChangedReceiver = new AlertsChangedReceiver();
        
        String stationName = WDTMediaConfigManager.getInstance().getMediaName();
        TextView title = (TextView)findViewById(R.id.sidebarContentTitle);
        title.setText(stationName);
        
        // See if we need to click on an alert
        String packageName = WDTBaseApplication.getInstance().getPackageName();
        // When the launching intent carries this extra, the detail screen is started on top of
        // this one before the list is first filled in onResume.
        String alertId = this.getIntent().getStringExtra(packageName + ".viewDetail");
	    if(alertId != null)
	    	this.viewMediaAlertDetail(alertId);
	    
	    this.setupMediaImageLayout();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		WDTLocationAlertManager alertManager = WDTLocationAlertManager.getInstance();
		// Reloaded on every resume, so alerts that changed while the activity was stopped and
		// unregistered are still shown.
		this.mAlertArray = this.getAlertsForTile(this.mStationId);
		this.mAlertError = alertManager.errorForTile(this.mStationId);
		this.updateList();
	}
	
	@Override protected void onStart() {
		super.onStart();
		
		// Register for alert updates
		this.mAlertsChangedReceiver.register(this);
	}
	
	@Override protected void onStop() {
		super.onStop();
		
		// Unregister for alert updates
		this.mAlertsChangedReceiver.unregister(this);
	}
	
    private void setupMediaImageLayout() {
        int width = WDTDeviceUtils.getScreenPixelWidth();
        int height = (width * 90)/320;
        WDTMediaAlertsBranding brandingImage = (WDTMediaAlertsBranding)this.findViewById(R.id.brandingImageAlerts);
		brandingImage.setLayoutParams(new LinearLayout.LayoutParams(width,height));
    }
	
	@SuppressWarnings("unchecked")
	private ArrayList<HashMap<String,Object>> getAlertsForTile(String inTilename) {
		WDTLocationAlertManager alertManager = WDTLocationAlertManager.getInstance();
		ArrayList<HashMap<String,Object>> alertArray = (ArrayList<HashMap<String,Object>> )alertManager.alertsForTile(inTilename);
		if(alertArray == null) {
			alertArray = new ArrayList<HashMap<String,Object>>();
		}
		
		return alertArray;
	}
	
	private void updateList() {
		String[] fromColumnNames = { WDTMediaAlertsActivity.COLUMNID_ALERT_LABEL, WDTMediaAlertsActivity.COLUMNID_ALERT_DETAIL };
		int[] toTextViewIds = { R.id.alertLabel, R.id.alertDetail };
		List<Map<String,String>> alertList = new LinkedList<Map<String,String>>();
		
		if(this.mAlertArray != null) {
			for(HashMap<String,Object> alertDict : this.mAlertArray) {
				String alertLabel = (String)alertDict.get("subject");
				String utcSecondsString = (String)alertDict.get("creationTime");
				// creationTime is a decimal string of UTC seconds, scaled to milliseconds before
				// it is formatted in local time as month/day/year and a 12-hour clock with AM/PM.
				// A missing or non-numeric value makes Long.valueOf throw a NumberFormatException.
				String dateString = WDTDateUtils.getLocalizedTime(Long.valueOf(utcSecondsString) * WDTDateUtils.MILLIS_PER_SECOND,"%m/%d/%Y %l:%M %p");
				
				alertList.add(createItem(alertLabel,dateString));
			}
		}
		
		// Each update builds a fresh adapter from a new list, which replaces all rows rather than
		// merging them.
		SimpleAdapter listAdapter = new SimpleAdapter(this, alertList, R.layout.listitem_mediaalerts, fromColumnNames, toTextViewIds);
		this.setListAdapter(listAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, WDTMediaAlertDetailActivity.class);
		// position indexes mAlertArray directly, which is valid only while the displayed list came
		// from this same array.
		String mediaAlertId = (String)this.mAlertArray.get(position).get("id");
		intent.putExtra("id",mediaAlertId);
		this.startActivity(intent);
	}
	
	private static Map<String,String> createItem(String inAlertLabel, String inAlertDetail) {
		Map<String,String> item = new HashMap<String,String>();
		item.put(COLUMNID_ALERT_LABEL,inAlertLabel);
		item.put(COLUMNID_ALERT_DETAIL,inAlertDetail);
		
		return item;
	}
	
	private void viewMediaAlertDetail(String inMediaAlertId) {
		// Clean up any existing activities & notifications
		WDTIntentUtils.broadcastLocalMessage("finishActivity");
		// The local "finishActivity" broadcast and the notification clearing happen before the
		// detail activity starts.
		WDTGooglePushService.clearUnhandledNotifications();
		
		Intent intent = new Intent(this, WDTMediaAlertDetailActivity.class);
		intent.putExtra("id",inMediaAlertId);
		this.startActivity(intent);
	}
	
	private AlertsChangedReceiver mAlertsChangedReceiver;
	
	class AlertsChangedReceiver extends BroadcastReceiver {
		public AlertsChangedReceiver() {}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String packageName = WDTBaseApplication.getInstance().getPackageName();
			// Compares against the same action string that register filters on; the "tileName"
			// extra names the station whose alerts changed.
			if(action.equals(packageName + ".locationAlertsChanged")) {
				this.onLocationAlertsChanged(intent.getStringExtra("tileName"));
			}
		}
		
		public void register(Context inContext) {
			String packageName = WDTBaseApplication.getInstance().getPackageName();
			IntentFilter filter = new IntentFilter(packageName + ".locationAlertsChanged");

			// LocalBroadcastManager delivers only broadcasts sent within this process, such as the
			// one sent through WDTIntentUtils.
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.registerReceiver(this, filter);
		}
		
		public void unregister(Context inContext) {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(inContext);
			broadcastManager.unregisterReceiver(this);
		}
		
		private void onLocationAlertsChanged(String inTileName) {
			// Broadcasts for other tiles are ignored. A match reloads the alerts and the error,
			// then rebuilds the list, just as onResume does.
			if(mStationId.equals(inTileName)) {
				WDTLocationAlertManager alertManager = WDTLocationAlertManager.getInstance();
				mAlertArray = getAlertsForTile(mStationId);
				mAlertError = alertManager.errorForTile(mStationId);
				updateList();
			}
		}
	}
}
