/*
 * Lets the user find a place either by typing a query and pressing Enter, or with the Find Me
 * button, which does a reverse lookup of the device's position. The search provider reports back
 * through locationSearchDidComplete or locationSearchDidFail, and the results are shown in a list.
 * Tapping a result opens WDTLocationMapActivity in add mode and forwards any location settings
 * config. Find Me uses the tracker's last accepted fix if there is one; otherwise it starts a
 * transient fix, and locationDidUpdate then stops it and runs the lookup. A cancellable progress
 * dialog covers Find Me, and cancelling it or pausing the screen cancels both the fix and the
 * provider.
 */
package com.valteno.android.weatherradio.locations;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateServiceConnection;
import com.valteno.android.common.location.WDTGeoNamesLocationSearchProvider;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.location.WDTLocationSearchProvider;
import com.valteno.android.common.location.WDTLocationSearchProviderListener;
import com.valteno.android.common.location.WDTLocationTracker;
import com.valteno.android.common.location.WDTLocationTrackerListener;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTInterfaceUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.core.WDTBaseActivity;
import com.valteno.android.weatherradio.tiles.WDTGeoPoint;

import java.util.ArrayList;

/**
 * App activity class that displays location search activity view. Also, it implements search logic.
 */
public class WDTLocationSearchActivity extends WDTBaseActivity implements AdapterView.OnItemClickListener,
        WDTLocationSearchProviderListener, WDTLocationTrackerListener
{
    private EditText mSearchEditText;
    private ProgressDialog mHud;
    private ListView mSearchResultsList;
    private WDTLocationSearchProvider mSearchProvider;
    /**
     * Last result list from the provider; it stays null until the first search completes.
     */
    private ArrayList<WDTLocation> mSearchResults;
    private WDTApplicationStateServiceConnection mConnection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_locationsearch);

        mSearchEditText = (EditText) findViewById(R.id.searchEditText);
        mSearchResultsList = (ListView) findViewById(R.id.searchResults);

        mSearchEditText.setOnKeyListener(new View.OnKeyListener()
        {
            public boolean onKey(View inView, int inKeyCode, KeyEvent inKeyEvent)
            {
                boolean eventHandled = false;
                // Acts only on the key-down half of Enter, so one press starts one search;
                // returning true stops Enter from being handled further.
                if (inKeyEvent.getAction() == KeyEvent.ACTION_DOWN && inKeyCode == KeyEvent.KEYCODE_ENTER)
                {
                    // Typed searches show no progress dialog, so the later dismissHud call does
                    // nothing for them.
                    mSearchProvider.doSearch(mSearchEditText.getText().toString().trim());
                    eventHandled = true;
                }

                return eventHandled;
            }
        });

        // The provider is given this activity, which implements the provider listener callbacks
        // below.
        mSearchProvider = new WDTGeoNamesLocationSearchProvider(this);

        this.initButtons();

        TextView title = (TextView)this.findViewById(R.id.sidebarContentTitle);
        title.setText("Add Location");

        mConnection = new WDTApplicationStateServiceConnection();
    }

    private void initButtons()
    {
        Button findMeButton = (Button) this.findViewById(R.id.sidebarContentRightButton);
        findMeButton.setText("Find Me");

        findMeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View inView)
            {
                WDTLocationTracker locationTracker = WDTLocationTracker.getInstance();
                Location location = locationTracker.lastAcceptedLocation();
                if (location != null)
                {
                    WDTGeoPoint geoPoint = new WDTGeoPoint(location.getLatitude(), location.getLongitude());
                    mSearchProvider.doReverseLookup(geoPoint);
                }
                else
                {
                    // Passes this activity as the tracker listener, so the next fix arrives in
                    // locationDidUpdate.
                    locationTracker.startTransientFix(WDTLocationSearchActivity.this);
                }

                String message = WDTResourceUtils.getStringById(R.string.findLocationPending);

                // Shown in both branches and cancellable by the user; the cancel listener stops
                // the fix and the provider and clears the field.
                mHud = ProgressDialog.show(WDTLocationSearchActivity.this, "", message, true, true);
                mHud.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    public void onCancel(DialogInterface inDialog)
                    {
                        WDTLocationSearchActivity.this.cancelSearches();
                        mHud = null;
                    }
                });
            }
        });
    }

    private void cancelSearches()
    {
        WDTLocationTracker locationTracker = WDTLocationTracker.getInstance();
        // Called even when no transient fix was started, for example after a typed search.
        locationTracker.stopTransientFix();

        if (mSearchProvider != null)
        {
            mSearchProvider.cancel();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        mConnection.bindToService(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        mConnection.unbindFromService(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Cancels both the fix and the provider when the screen pauses, so no lookup keeps running
        // in the background.
        this.cancelSearches();
    }

    private void updateResults()
    {
        // ArrayAdapter fills each row of the given layout with the item's toString text. An empty
        // list clears any earlier results.
        ArrayAdapter<WDTLocation> adapter = new ArrayAdapter<WDTLocation>(this, R.layout.listitem_locationsearchresult, mSearchResults);
        if (adapter != null)
        {
            mSearchResultsList.setAdapter(adapter);
            mSearchResultsList.setItemsCanFocus(false);
            mSearchResultsList.setOnItemClickListener(this);
        }
    }

    public void onItemClick(AdapterView<?> inAdapterView, View inView, int inPosition, long inId)
    {
        WDTLocation location = (WDTLocation) mSearchResultsList.getItemAtPosition(inPosition);

        Intent intent = new Intent(this, WDTLocationMapActivity.class);

        // Brings an existing map activity in this task to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Puts the map screen in add mode, so Save calls addLocation rather than renaming.
        intent.putExtra("new", true);
        intent.putExtra("location", location);

        String configString = this.getIntent().getStringExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig"));
        if (configString != null)
        {
            // Forwarded under the same key, because the map screen reads "locationSettingsConfig"
            // when it returns to settings.
            intent.putExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig"), configString);
        }

        this.startActivity(intent);
    }

    private void dismissHud()
    {
        if (mHud != null)
        {
            mHud.dismiss();
            mHud = null;
        }
    }

    public void locationSearchDidComplete(WDTLocationSearchProvider inProvider, ArrayList<WDTLocation> inResults)
    {
        // Closes the Find Me dialog first, whatever the outcome.
        this.dismissHud();

        mSearchResults = inResults;
        // Null results are treated as a connection failure. An empty list means nothing matched,
        // and the cleared list is still shown with a short toast.
        if (mSearchResults != null)
        {
            updateResults();

            if (mSearchResults.size() == 0)
            {
                String message = "Location not found, please check the spelling";
                Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            String message = "Can not connect to server, it may be down or the network may not be available. Please try after sometime.";
            WDTInterfaceUtils.displayDialogWithOK(this, "Location not found", message);
        }
    }

    public void locationSearchDidFail(WDTLocationSearchProvider inProvider, String inError)
    {
        this.dismissHud();

        // A null error only closes the dialog and shows no message.
        if (inError != null)
        {
            WDTInterfaceUtils.displayDialogWithOK(this, "Error determining location", inError);
        }
    }

    public void locationDidUpdate(Location inNewLocation, Location inOldLocation)
    {
        WDTLocationTracker locationTracker = WDTLocationTracker.getInstance();
        // Stopped on the first update, so a single fix triggers exactly one reverse lookup.
        locationTracker.stopTransientFix();

        WDTGeoPoint geoPoint = new WDTGeoPoint(inNewLocation.getLatitude(), inNewLocation.getLongitude());
        mSearchProvider.doReverseLookup(geoPoint);
    }
}
