/*
 * Builds the top-level support menu from the configuration array stored under "supportView" and
 * opens one of four support screens when a row is tapped. updateList turns each configuration
 * entry's Title and Detail into a row map and shows the rows through a SimpleAdapter wrapped in
 * WDTListAdapter. The activity passes itself to that wrapper as the listener, and its
 * updateListItem callback picks an icon from the row's label text. Taps are routed by row
 * position, not by label, so the order of entries in the configuration decides which screen each
 * row opens.
 */
package com.valteno.android.weatherradio.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.gui.listAdapters.WDTListAdapter;
import com.valteno.android.common.gui.listAdapters.WDTListViewUpdateListener;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Support sidebar list showing help, contact, terms of use, and acknowledgements screens.
 */
public class WDTSupportActivity extends WDTBaseListActivity implements WDTListViewUpdateListener {
    /**
     * These keys are shared by every row map and by the SimpleAdapter from-array in updateList.
     * The adapter copies the value under each key into the widget at the same index, so the key
     * and widget arrays must stay in the same order.
     */
    private static final String COLUMNID_SUPPORT_TYPE = "supportType";
    private static final String COLUMNID_SUPPORT_DESC = "supportDesc";

    /**
     * A row whose description fails WDTStringUtils.isValid gets no description key at all.
     * SimpleAdapter then binds empty text to the detail widget for that row.
     */
    private static Map<String, String> createItem(String inSupportType, String inSupportDesc) {
        Map<String, String> itemMap = new HashMap<String, String>();
        itemMap.put(COLUMNID_SUPPORT_TYPE, inSupportType);

        if (WDTStringUtils.isValid(inSupportDesc)) {
            itemMap.put(COLUMNID_SUPPORT_DESC, inSupportDesc);
        }
        return itemMap;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        TextView contentTitle = (TextView)findViewById(R.id.sidebarContentTitle);
        contentTitle.setText("Support");

        TextView versionInfo = (TextView)findViewById(R.id.versionInfo);
        String versionString = WDTBaseApplication.getInstance().getVersionString();
        // The second placeholder is filled with a fixed literal, not with a value read at runtime.
        String versionInfoString = String.format("Version: %s (%s)", versionString, "548");
        versionInfo.setText(versionInfoString);

        updateList();
    }

    private void updateList() {
        List<Map<String, String>> listMapping = new LinkedList<Map<String, String>>();

        boolean hasDetails = false;

        // Each element is cast to a HashMap with String keys, so a configuration entry of any
        // other type throws ClassCastException here.
        ArrayList<Object> supportArray = WDTConfigManager.arrayForKey("supportView");
        for (Object item : supportArray) {
            HashMap<String, Object> supportMap = (HashMap<String, Object>)item;
            String title = (String)supportMap.get("Title");
            String detailText = (String)supportMap.get("Detail");

            listMapping.add(createItem(title, detailText));

            // A single row with a valid Detail is enough to switch the whole list to the layout
            // that has a detail line. Otherwise every row uses the compact no-details layout.
            if (WDTStringUtils.isValid(detailText)) {
                hasDetails = true;
            }
        }

        String[] columnIds = { COLUMNID_SUPPORT_TYPE, COLUMNID_SUPPORT_DESC };
        int[] widgetIds = { R.id.alertLabel, R.id.alertDetail };
        int layoutId = hasDetails ? R.layout.listitem_customarray : R.layout.listitem_customarray_nodetails;
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listMapping, layoutId, columnIds, widgetIds);

        WDTListAdapter listAdapter = new WDTListAdapter(simpleAdapter, this);
        this.setListAdapter(listAdapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int inPosition, long id) {
        Intent intent = null;
        // Positions 0 to 3 map, in that fixed order, to Help, Contact, Terms of Use and
        // Acknowledgements. Any other position leaves intent null, and the tap does nothing.
        switch (inPosition) {
        case 0: // Help
            intent = new Intent(this, WDTSupportHelpActivity.class);
            break;

        case 1: // Contact
            intent = new Intent(this, WDTSupportContactActivity.class);
            break;

        case 2: // Terms Of Use
            intent = new Intent(this, WDTSupportTermsOfUseActivity.class);
            break;

        case 3: // Acknowledgements
            intent = new Intent(this, WDTSupportAcknowledgementsActivity.class);
            break;
        }

        if (intent != null) {
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity
            // forward instead of stacking a second copy of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void updateListItem(View inView, int inPosition) {
        //Get the image view and set its icon
        ImageView supportTypeIcon = (ImageView)inView.findViewById(R.id.imageView2);

        TextView supportTypeControl = (TextView)inView.findViewById(R.id.alertLabel);
        CharSequence supportTypeText = supportTypeControl.getText();
        // Icons are matched on the exact label text from configuration, and a title spelled any
        // other way keeps whatever image the row layout already shows. Help uses the contact
        // drawable, while Terms of Use and Acknowledgements share the notepad drawable.
        if (supportTypeText.equals("Help")) {
            supportTypeIcon.setImageResource(R.drawable.support_contact);
        }
        else if (supportTypeText.equals("Contact")) {
            supportTypeIcon.setImageResource(R.drawable.support_imap);
        }
        else if (supportTypeText.equals("Terms of Use")) {
            supportTypeIcon.setImageResource(R.drawable.support_notepad);
        }
        else if (supportTypeText.equals("Acknowledgements")) {
            supportTypeIcon.setImageResource(R.drawable.support_notepad);
        }
    }
}
