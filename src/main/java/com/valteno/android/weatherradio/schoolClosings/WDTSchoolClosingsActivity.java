package com.valteno.android.weatherradio.schoolClosings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.gui.listAdapters.WDTFastScrollingSectionedListAdapter;
import com.valteno.android.common.managers.WDTSchoolClosing;
import com.valteno.android.common.managers.WDTSchoolClosingsManager;
import com.valteno.android.weatherradio.core.WDTBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Rebuilds the list whenever the shared WDTSchoolClosingsManager singleton notifies it; the
 * manager polls only while this activity is resumed.
 */
public class WDTSchoolClosingsActivity extends WDTBaseActivity implements Observer {

    // Internal constants
    // ==================
    private static final String COLUMNID_SCHOOLNAME = "schoolName";
    private static final String COLUMNID_STATUS = "status";

    // Member variables
    // ================
    private WDTSchoolClosingsManager mSchoolClosingsManager;

    private TextView mEmptyListTextView;
    private ProgressBar mEmptyProgressBar;
    private ArrayList<twitter4j.Status> mActivityData = new ArrayList<twitter4j.Status>();

    // Lifecycle methods
    // =================
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.activity_school_closings);

        // The sidebar row's config names the screen and the feed
        WDTJsonMap config = getConfig();

        // Set up the title
        TextView title = (TextView) findViewById(R.id.sidebarContentTitle);
        title.setText(config.getString("name"));

        // Find Views
        mEmptyProgressBar = (ProgressBar) findViewById(R.id.emptyProgressBar);
        mEmptyListTextView = (TextView) findViewById(R.id.emptyTextView);

        // Get the data for this list
        String urlString = config.getString("url");
        mSchoolClosingsManager = WDTSchoolClosingsManager.getInstance();
        mSchoolClosingsManager.setUrlString(urlString);
        mSchoolClosingsManager.addObserver(this);

        // Indicate loading progress if list is empty
        if (mActivityData.size() == 0) {
            mEmptyProgressBar.setVisibility(View.VISIBLE);
            mEmptyListTextView.setText("Loading...");
        } else {
            mEmptyProgressBar.setVisibility(View.INVISIBLE);
            mEmptyListTextView.setText("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // startUpdating here and stopUpdating in onPause keep polling limited to the time the
        // screen is in the foreground.
        mSchoolClosingsManager.startUpdating();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSchoolClosingsManager.stopUpdating();
    }

    @Override
    public void onDestroy() {
        mSchoolClosingsManager.deleteObserver(this);
        super.onDestroy();
    }
    
    // Internal classes
    // ================
    private class RefreshList implements Runnable {
        public void run() {
            refreshList();
        }
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Observers may be notified off the main thread, and views may only be touched on the UI
        // thread, so the rebuild is posted there.
        runOnUiThread(new RefreshList());
    }
    
    /**
     * Keys must match fromColumnNames in handleValidData, or SimpleAdapter leaves the row's text
     * views blank.
     */
    private static Map<String, String> createItem(String inSchoolName, String inStatus) {
        Map<String, String> item = new HashMap<String, String>();
        item.put(COLUMNID_SCHOOLNAME, inSchoolName);
        item.put(COLUMNID_STATUS, inStatus);
        return item;
    }

    /*
     * Build the list views
     */
    private void refreshList() {
        // Hidden on every notification, whether data or an error arrived.
        mEmptyProgressBar.setVisibility(View.GONE);
        ArrayList<WDTSchoolClosing> closings = WDTSchoolClosingsManager.getInstance().getClosings();
        if (closings != null && closings.size() > 0) {
            handleValidData(closings);
        } else {
            handleInvalidData();
        }
    }

    /*
     *  Populate the list view if we have valid data
     *  
     */
    private void handleValidData(ArrayList<WDTSchoolClosing> inClosings) {

        mEmptyListTextView.setVisibility(View.GONE);

        // Initialize the adapter
        WDTFastScrollingSectionedListAdapter adapter = new WDTFastScrollingSectionedListAdapter(this, null, R.layout.listheader_sectioned_school_closings);
        
        // Iterate 1 over the closings and build a list of the different sections
        ArrayList<String> sectionNames = new ArrayList<String>();
        // Sections follow the order in which each first character first appears, unsorted and
        // case-sensitive. For example, "Oak", "Elm", "Ash", "Owl" give sections O, E, A, and O
        // holds Oak and Owl. A closing with an empty name throws at charAt(0).
        for (WDTSchoolClosing closing : inClosings) {
                char firstChar = closing.getName().charAt(0);
                String firstStr = String.valueOf(firstChar);

                if (!sectionNames.contains(firstStr)) {
                    sectionNames.add(firstStr);
                }
        }

        // Iterate 2 for the number of sections and fill the list view with items for each section
        for (String sectionName : sectionNames) {
            // Each section rescans every closing, so the build costs sections × closings
            // comparisons.
            List<Map<String, String>> sectionClosings = new LinkedList<Map<String, String>>();

            // Iterate through all the closings and find all that start with the current section name
            for (WDTSchoolClosing closing : inClosings) {

                // Grab a letter from the school name
                char firstChar = closing.getName().charAt(0);
                String firstStr = String.valueOf(firstChar);

                // Add the item to our sectioned list
                if (firstStr.equals(sectionName)) {
                    String schoolName = closing.getName();
                    String status = closing.getStatus();
                    
                    Map<String, String> sectionItem = createItem(schoolName, status);
                    sectionClosings.add(sectionItem);
                }
            }

            // Create the adapter for this section and wire up its views
            String[] fromColumnNames = new String[] {COLUMNID_SCHOOLNAME, COLUMNID_STATUS};
            String fastScrollingAbbrev = sectionName;
            // The section header and its fast-scroll index label are both the single first
            // character.
            adapter.addSection(sectionName, fastScrollingAbbrev, new SimpleAdapter(WDTSchoolClosingsActivity.this, sectionClosings, R.layout.listitem_schoolclosings, fromColumnNames, new int[] {
                R.id.schoolName, R.id.schoolStatus
            }), null);
        }

        ListView schoolClosings = (ListView) findViewById(R.id.schoolClosings);
        // The layout may lack this ListView, in which case the adapter is built but never shown.
        if (schoolClosings != null) {
            schoolClosings.setAdapter(adapter);
        }
    }

    /*
     * Handle invalid list data by displaying an error message
     */
    private void handleInvalidData() {
        String message = WDTSchoolClosingsManager.getInstance().getError();
        // An error reported by the manager wins. The default text applies only when there is no
        // error and zero records; with no error and a nonzero count, message stays null.
        if (message == null && WDTSchoolClosingsManager.getInstance().getRecordCount() == 0) {
            message = "No Closings Reported";
        }
        mEmptyListTextView.setText(message);
        mEmptyListTextView.setVisibility(View.VISIBLE);
        ListView schoolClosings = (ListView) findViewById(R.id.schoolClosings);
        if (schoolClosings != null) {
            schoolClosings.setAdapter(null);
        }
    }
}
