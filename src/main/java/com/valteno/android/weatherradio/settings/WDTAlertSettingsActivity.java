/*
 * Shows the alert types from a bundled property list as grouped, checkable rows and turns taps
 * into add or remove calls on WDTMASManager. updateList builds one section per group, each backed
 * by a CustomSectionListAdapterForMainAdapter of SubRecord rows; a tap on a section header image
 * toggles the whole group, and a tap on a row toggles one type. Before anything changes, store
 * checks may open a purchase screen instead. AlertSettingsReceiver is registered from onStart to
 * onStop; it reloads mPreferredAlerts and the per-section all-checked flags when types change, and
 * shows or hides a progress dialog as sync status broadcasts arrive.
 */
package com.valteno.android.weatherradio.settings;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.analytics.WDTAnalyticsManager;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dataManagers.WDTMediaConfigManager;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.gui.listAdapters.WDTSectionedListWithImageOnClickAdapter;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTFileUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.common.utils.XMLPropertyListParser;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WDTAlertSettingsActivity extends WDTBaseListActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Alert abbreviations currently enabled, as last read from WDTMASManager. onAlertsChanged
     * replaces the list, and onItemClick reads it to choose between add and remove. It may be
     * null, and both readers check for that.
     */
    private ArrayList<String> mPreferredAlerts;
    private AlertSettingsReceiver mAlertSettingsReceiver;
    /**
     * True unless NWS alerts are allowed by the store and the MAS manager is running. It is
     * computed once in onCreate, so it does not follow later store or manager changes.
     */
    private boolean mImapConnectOnly;
    /**
     * Whether the media config offers IMAP connect. When false, the Custom Alerts group is hidden;
     * it also decides whether a tap on the qqq row opens the store.
     */
    private boolean mHasImapConnect;
    /**
     * Alert types usable while the store reports NWS alerts as limited. The list is read once at
     * class load from the comma-separated limitedAlertTypes config key.
     */
    private static final ArrayList<String> sLimitedAlertTypes = WDTStringUtils
            .delimitedStringToArrayList(
                    WDTConfigManager.stringForKey("limitedAlertTypes"), ",");

    @Override
    public void onCreate(Bundle inSavedInstanceState) {
        super.onCreate(inSavedInstanceState);
        setContentView(R.layout.activity_alertsettings);
        // The receiver is created here but registered only in onStart, so no broadcast is handled
        // before the activity starts.
        mAlertSettingsReceiver = new WDTAlertSettingsActivity.AlertSettingsReceiver();
        
        WDTMASManager manager = WDTMASManager.getInstance();
        mPreferredAlerts = manager.getAlertTypes();

        TextView headerTitle = (TextView) this
                .findViewById(R.id.sidebarContentTitle);
        headerTitle.setText("Alerts");

        mImapConnectOnly = !(WDTStoreManager.getInstance()
                .areNwsAlertsAllowed() && WDTMASManager.getInstance()
                .isRunning());
        mHasImapConnect = WDTMediaConfigManager.getInstance().hasImapConnect();

        ListView listView = getListView();
        listView.setItemsCanFocus(false);
        // Multiple choice mode lets the ListView track a checked state per row and pass it to row
        // views that implement Checkable.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(0);

        updateList(this);
    }

    /**
     * Rebuilds the whole adapter from the WDTAlertTypes property list. The root's alertList array
     * holds one dictionary per group, each with a group name and an alerts array of abbreviations.
     * Each shown group becomes a header Record plus a section adapter of SubRecords, in list
     * order, and the new adapter replaces any earlier one.
     */
    public void updateList(Context inContext) {

        WDTSectionedListWithImageOnClickAdapter adapter = new WDTSectionedListWithImageOnClickAdapter(
                inContext, null, R.layout.listheader_sectioned_alert_settings, mImageOnClickListener);

        HashMap<String, String> keyMap = new HashMap<String, String>();

        InputStream plistStream = WDTFileUtils
                .loadPropertyList("WDTAlertTypes.mp3");
        XMLPropertyListParser plistParser = new XMLPropertyListParser(
                plistStream);
        LinkedHashMap<String, Object> plist = plistParser.getRootDictionary();

        @SuppressWarnings("unchecked")
        ArrayList<Object> alertsArray = (ArrayList<Object>) plist
                .get("alertList");
        for (Iterator<Object> iter = alertsArray.iterator(); iter.hasNext();) {
            ArrayList<SubRecord> alertList = new ArrayList<SubRecord>();

            @SuppressWarnings("unchecked")
            LinkedHashMap<String, Object> entry = (LinkedHashMap<String, Object>) iter
                    .next();
            String groupName = (String) entry.get("group");
            boolean showGroup = true;
            // The condition reduces to: the group is Custom Alerts and the media has no IMAP
            // connect. That is the only case in which a group is hidden.
            if ((groupName.equals("Custom Alerts"))
                    && ((!groupName.equals("Custom Alerts")) || (!mHasImapConnect))) {
                showGroup = false;
            }

            if (showGroup) {
                @SuppressWarnings("unchecked")
                ArrayList<Object> groupAlerts = (ArrayList<Object>) entry
                        .get("alerts");
                for (Iterator<Object> groupIter = groupAlerts.iterator(); groupIter
                        .hasNext();) {
                    String abbrev = (String) groupIter.next();
                    String desc = "";
                    try {
                        // qqq gets a description built from the media name; every other
                        // abbreviation is looked up as a string resource of the same name.
                        if (abbrev.equals("qqq")) {
                            desc = String.format("%s Text Alerts",
                                    WDTMediaConfigManager.getInstance()
                                            .getMediaName());
                        }
                        else {
                            desc = WDTResourceUtils.getStringByName(abbrev);
                        }
                    }
                    catch (Resources.NotFoundException e) {
                    }
                    // The abbreviation serves as both key and detail text. When no resource
                    // matched, desc stays empty and the row is still listed.
                    alertList.add(new SubRecord(desc, abbrev, abbrev));
                }

                // The header Record's label is the group name, which the click listener and
                // onAlertsChanged later pass to getSectionAdapter to find this section.
                adapter.addSection(new WDTSectionedListWithImageOnClickAdapter.Record(groupName, false), new CustomSectionListAdapterForMainAdapter(inContext, R.layout.listitem_alertsettings, alertList));
            }
        }

        adapter.setKeyMap(keyMap);
        setListAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registering also calls refreshAlerts, so each start reloads the alert types.
        mAlertSettingsReceiver.register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering stops updates and dismisses any open progress dialog.
        mAlertSettingsReceiver.unregister(this);
    }

    /**
     * Handles taps on a section header, toggling every alert in that group at once.
     */
    private View.OnClickListener mImageOnClickListener = new View.OnClickListener() {

        // Joins the abbreviations of the tapped header's section with commas. The header view's
        // tag is its Record, whose label finds the section. For rows a and b, the loop yields
        // ",a,b" and the leading comma is dropped to give "a,b"; an empty section yields "".
        private String getAlertTypesToChange(View inView) {

            WDTSectionedListWithImageOnClickAdapter.Record rec = (WDTSectionedListWithImageOnClickAdapter.Record) inView.getTag();

            BaseAdapter mainAdapter = (BaseAdapter) getListAdapter();
            CustomSectionListAdapterForMainAdapter adapter = (CustomSectionListAdapterForMainAdapter) ((WDTSectionedListWithImageOnClickAdapter) mainAdapter)
                    .getSectionAdapter(rec.mLabel);
            String alertTypesToChange = "";
            for (SubRecord subRec : adapter.mList) {
                alertTypesToChange += "," + subRec.mAlertAbbrev;
            }

            if (!alertTypesToChange.equals("")) {
                alertTypesToChange = alertTypesToChange.substring(1,
                    alertTypesToChange.length());
            }
            return alertTypesToChange;
        }

        public void onClick(View inView) {

            String alertTypesToChange = getAlertTypesToChange(inView);

            // If any type in the group is outside the limited list, checkForUnpurchasedAlerts has
            // already opened the alert package store, and nothing changes here.
            if (!checkForUnpurchasedAlerts(alertTypesToChange)) {
 
                if (WDTStoreManager.getInstance().areNwsAlertsAllowed()) {

                    WDTSectionedListWithImageOnClickAdapter.Record rec = (WDTSectionedListWithImageOnClickAdapter.Record) inView
                            .getTag();

                    WDTMASManager manager = WDTMASManager.getInstance();
                    // mAllChecked decides the direction. A fully enabled group is removed one type
                    // at a time; otherwise the whole comma-joined string goes to addAlertType in a
                    // single call.
                    if (rec.mAllChecked) {
                        // need to delete
                        String[] types = alertTypesToChange.split(",");
                        for (String type : types) {
                            manager.removeAlertType(type);
                        }
                    }
                    else {
                        manager.addAlertType(alertTypesToChange);
                    }
                    manager.refreshAlerts();

                    // The header flag flips at once so the header reflects the change before
                    // onAlertsChanged recomputes it from the manager.
                    rec.mAllChecked = !rec.mAllChecked;
                    BaseAdapter mainAdapter = (BaseAdapter) getListAdapter();
                    CustomSectionListAdapterForMainAdapter adapter = (CustomSectionListAdapterForMainAdapter) ((WDTSectionedListWithImageOnClickAdapter) mainAdapter)
                            .getSectionAdapter(rec.mLabel);
                    adapter.notifyDataSetChanged();
                }
                else {

                    // When NWS alerts are not allowed, the tap opens the push notifications store
                    // item instead of changing alerts.
                    WDTStoreManager
                            .openStoreForSku(
                                    WDTAlertSettingsActivity.this,
                                    ".prod.pushnotifications");
                }
            }                
        }
    };

    /**
     * Toggles one alert type for a tapped row, reading its abbreviation from the row's alertAbbrev
     * view. Store checks come first: without NWS alerts allowed, the push notifications item
     * opens. For qqq it opens only when mImapConnectOnly is false or IMAP connect exists;
     * otherwise the tap does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> inAdapterView, View inView,
            int inPosition, long inId) {

        boolean showStore = !WDTStoreManager.getInstance()
                .areNwsAlertsAllowed();

        TextView alertAbbrevView = (TextView) inView
                .findViewById(R.id.alertAbbrev);
        String alertType = alertAbbrevView.getText().toString();

        boolean customMediaAlerts = alertType.equals("qqq");

        if (showStore && customMediaAlerts) {
            if ((!mImapConnectOnly) || (mHasImapConnect)) {
                
                WDTStoreManager
                        .openStoreForSku(
                                this,
                                ".prod.pushnotifications");
            }
        }
        else if (showStore && !customMediaAlerts) {
            
            WDTStoreManager
                    .openStoreForSku(
                            this,
                            ".prod.pushnotifications");
        }
        else if (!checkForUnpurchasedAlert(alertType)) {

            // The direction follows mPreferredAlerts, not the row's checked state, and a null list
            // means the type is added. This method does not refresh mPreferredAlerts; the list
            // changes only in onAlertsChanged.
            boolean checked = false;
            if (mPreferredAlerts != null) {
                checked = mPreferredAlerts.contains(alertType);
            }
            WDTMASManager manager = WDTMASManager.getInstance();
            if (checked) {
                manager.removeAlertType(alertType);
            }
            else {
                manager.addAlertType(alertType);
            }
        }
    }

    /**
     * Returns true if any comma-separated type is outside sLimitedAlertTypes while NWS alerts are
     * limited. The loop stops at the first such type, so the store opens at most once. For a
     * limited list of a,b and input a,c: a passes, c opens the store, and true is returned. Null
     * input or an unlimited store returns false.
     */
    private boolean checkForUnpurchasedAlerts(String inAlertsToChange) {

        boolean showStore = false;
        if ((inAlertsToChange != null)
                && (WDTStoreManager.getInstance().areNwsAlertsLimited())
                && (sLimitedAlertTypes != null)) {

            
            ArrayList<String> alertsToChangeArray = WDTStringUtils.delimitedStringToArrayList(inAlertsToChange, ",");
            for (int i = 0; (!showStore) && (i < alertsToChangeArray.size()); i++) {
                String alertType = alertsToChangeArray.get(i);
                showStore = checkForUnpurchasedAlert(alertType);
            }
        }

        return showStore;
    }

    /**
     * When NWS alerts are limited and the type is not in sLimitedAlertTypes, opens the alert
     * package store and returns true. Otherwise it returns false and does nothing else.
     */
    private boolean checkForUnpurchasedAlert(String inAlertType) {

        boolean unpurchased = false;
        
        if (WDTStoreManager.getInstance().areNwsAlertsLimited()) {
            
            if (!sLimitedAlertTypes.contains(inAlertType)) {
                
                unpurchased = true;
            }
            
            if (unpurchased) {
                
                WDTStoreManager
                        .openStoreForSku(
                                this,
                                ".prod.alertPackageA");
            }
        }
        
        return unpurchased;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // //
    // Private Classes
    // //
    // ////////////////////////////////////////////////////////////////////////////

    private class CustomSectionListAdapterForMainAdapter extends
            ArrayAdapter<SubRecord> {
        /**
         * Row layout resource, inflated for each new row view.
         */
        int mLayout;
        /**
         * Backing rows for this section. getCount and getItem read this list because the super
         * constructor was given no list, so the ArrayAdapter's own storage stays empty.
         */
        ArrayList<SubRecord> mList;
        /**
         * Field initializers run after the super constructor, so getContext already returns the
         * context that was passed in.
         */
        LayoutInflater mInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CustomSectionListAdapterForMainAdapter(Context inContext,
                int inTextViewResourceId, ArrayList<SubRecord> inList) {
            super(inContext, inTextViewResourceId);
            mList = inList;
            mLayout = inTextViewResourceId;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public SubRecord getItem(int inIndex) {
            return mList.get(inIndex);
        }

        @Override
        public View getView(final int inPosition, View inConvertView,
                ViewGroup inParent) {

            ViewHolder holder;

            // Only new views are inflated and get their child views cached in a ViewHolder tag;
            // recycled views reuse the holder.
            if (inConvertView == null) {
                inConvertView = mInflater.inflate(mLayout, null);
                holder = new ViewHolder();

                holder.mAlertAbbrev = (TextView) inConvertView
                        .findViewById(R.id.alertAbbrev);
                holder.mAlertDetails = (TextView) inConvertView
                        .findViewById(R.id.alertDetail);
                holder.mAlertDesc = (CheckedTextView) inConvertView
                        .findViewById(R.id.alertDesc);
                holder.mAlertDescText = (TextView) inConvertView
                        .findViewById(R.id.alertDescText);

                inConvertView.setTag(holder);

            }
            else {
                holder = (ViewHolder) inConvertView.getTag();
            }

            // The background matches the row's place in its group: single row, first, last or
            // middle. A one-row section takes the single background even though it is also at
            // position 0.
            if (mList.size() == 1) {
                inConvertView
                        .setBackgroundResource(R.drawable.table_single_background);
            }
            else if (inPosition == 0) {
                inConvertView
                        .setBackgroundResource(R.drawable.table_single_top_background_with_separator);
            }
            else if (inPosition == mList.size() - 1) {
                inConvertView
                        .setBackgroundResource(R.drawable.table_single_bottom_background_with_separator);
            }
            else {
                inConvertView
                        .setBackgroundResource(R.drawable.table_single_middle_background_with_separator);
            }

            SubRecord rec = mList.get(inPosition);
            holder.mAlertAbbrev.setText(rec.mAlertAbbrev);
            holder.mAlertDetails.setText(rec.mAlertDetail);
            // The checkable view's text is cleared and the description goes to a separate text
            // view; the detail text starts as the abbreviation.
            holder.mAlertDesc.setText("");
            holder.mAlertDescText.setText(rec.mAlertDesc);

            return (inConvertView);
        }

        class ViewHolder {

            TextView mAlertAbbrev;
            TextView mAlertDetails;
            CheckedTextView mAlertDesc;
            TextView mAlertDescText;
        }
    }

    /**
     * One alert row. updateList fills the detail with the abbreviation as well.
     */
    private class SubRecord {

        String mAlertDesc;
        String mAlertAbbrev;
        String mAlertDetail;

        public SubRecord(String inAlertDesc, String inAlertAbbrev,
                String inAlertDetail) {

            mAlertDesc = inAlertDesc;
            mAlertAbbrev = inAlertAbbrev;
            mAlertDetail = inAlertDetail;
        }
    }

    /**
     * Listens on the local broadcast manager for the package-prefixed alertTypes and
     * alertTypeStatus actions, and owns the progress dialog shown during a sync.
     */
    class AlertSettingsReceiver extends BroadcastReceiver {

        private ProgressDialog mHud;

        public AlertSettingsReceiver() {
        }

        @Override
        public void onReceive(Context inContext, Intent inIntent) {

            String action = inIntent.getAction();

            String packageName = WDTBaseApplication.getInstance()
                    .getPackageName();

            // Actions are compared with the application package name as prefix, matching the
            // filter built in register.
            if (action.equals(packageName + ".alertTypes")) {

                onAlertsChanged();
            }
            else if (action.equals(packageName + ".alertTypeStatus")) {

                // The status code defaults to 0 when the extra is missing.
                int data = inIntent.getIntExtra("data", 0);
                onAlertStatusChanged(data);
            }
        }

        public void register(Context inContext) {

            String packageName = WDTBaseApplication.getInstance()
                    .getPackageName();

            IntentFilter filter = new IntentFilter(packageName + ".alertTypes");
            filter.addAction(packageName + ".alertTypeStatus");

            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(inContext);

            broadcastManager.registerReceiver(this, filter);

            WDTMASManager manager = WDTMASManager.getInstance();
            // Asks the manager to reload right after registering, so any broadcasts the reload
            // triggers reach this receiver.
            manager.refreshAlerts();
        }

        public void unregister(Context inContext) {

            LocalBroadcastManager broadcastManager = LocalBroadcastManager
                    .getInstance(inContext);

            broadcastManager.unregisterReceiver(this);

            if (mHud != null) {
                mHud.dismiss();
            }
        }

        /**
         * Reloads mPreferredAlerts and sets each header's mAllChecked to true only when every
         * abbreviation in its section is enabled; a null list leaves every flag true. It then
         * redraws the list and logs an alertsChanged analytics event with the number of enabled
         * types, or 0 when the list is null.
         */
        private void onAlertsChanged() {

            WDTMASManager manager = WDTMASManager.getInstance();
            mPreferredAlerts = manager.getAlertTypes();

            WDTSectionedListWithImageOnClickAdapter adapter = (WDTSectionedListWithImageOnClickAdapter) getListAdapter();
            int count = adapter.mHeaders.getCount();
            for (int i = 0; i < count; i++) {

                WDTSectionedListWithImageOnClickAdapter.Record rec = adapter.mHeaders
                        .getItem(i);

                CustomSectionListAdapterForMainAdapter subAdapter = (CustomSectionListAdapterForMainAdapter) adapter
                        .getSectionAdapter(rec.mLabel);

                boolean allChecked = true;
                int subAdapterCount = subAdapter.getCount();
                for (int j = 0; j < subAdapterCount; j++) {

                    SubRecord srec = subAdapter.getItem(j);

                    if ((mPreferredAlerts != null)
                            && !mPreferredAlerts.contains(srec.mAlertAbbrev)) {
                        allChecked = false;
                    }
                }

                rec.mAllChecked = allChecked;
            }

            adapter.notifyDataSetChanged();
            
            WDTJsonMap customItems = new WDTJsonMap();
            customItems.put("$numberOfAlerts", Integer.toString((mPreferredAlerts != null) ? mPreferredAlerts.size() : 0));
            WDTAnalyticsManager.getInstance().trackEvent("alertsChanged", customItems);
        }

        private void onAlertStatusChanged(int inStatus) {

            // 1: sync started, 2: sync finished, 3: sync error
            switch (inStatus) {

            case WDTMASManager.STATUS_LOADING:

                // Any dialog from an earlier sync is dismissed first, so at most one is shown. The
                // new one is indeterminate and has an empty title.
                if (mHud != null) {
                    mHud.dismiss();
                }
                mHud = ProgressDialog.show(
                        WDTAlertSettingsActivity.this,
                        "",
                        getString(R.string.getAlertPreferences), true);
                break;

            case WDTMASManager.STATUS_FINISHED:

                mHud.dismiss();
                break;

            case WDTMASManager.STATUS_ERROR:

                // The message for the OK dialog comes from the manager's stored download error.
                mHud.dismiss();

                IOException error = WDTMASManager.getInstance()
                        .getAlertDownloadError();
                WDTInterfaceUtils.displayDialogWithOK(
                        WDTAlertSettingsActivity.this,
                        "Network Error",
                        error.getMessage());
                break;
            }
        }
    }
}
