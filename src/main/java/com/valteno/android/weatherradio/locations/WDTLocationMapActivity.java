/*
 * Shows a map centred on the location passed in the launching intent, with a single pin on it, and
 * lets the user edit the location's name. On Save, new locations are added through the
 * WDTMASManager singleton, and existing ones are renamed only when the name changed. The outcome
 * comes back as a local broadcast with an integer status in the "data" extra. The inner receiver
 * shows a progress dialog while the status is 1, and on 2 or 3 it dismisses the dialog and returns
 * to the location settings screen. The receiver and the service connection are registered in
 * onStart and released in onStop, and mIsNewLocation picks both the save path and the broadcast
 * action the receiver reacts to.
 */
package com.valteno.android.weatherradio.locations;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTApplicationStateServiceConnection;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.maps.WDTLocationMarkersOverlay;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.utils.WDTIntentUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.settings.WDTLocationSettingsActivity;

import java.util.List;

/**
 * App activity class that displays map view for user to add/edit location.
 */
public final class WDTLocationMapActivity extends WDTBaseMapActivity
{
    /**
     * Progress dialog shared by both status handlers; null whenever no dialog is showing, which
     * the handlers use to avoid stacking a second one.
     */
    private ProgressDialog mHud;
    private WDTLocation mLocation;
    private boolean mIsNewLocation;
    private EditText mEditText;
    private MapView mMapView;
    private WDTLocationMarkersOverlay mItemizedOverlay;
    private LocationsChangedReceiver mLocationsChangedReceiver = null;
    private WDTApplicationStateServiceConnection mConnection;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_locationmap);

        mMapView = (MapView) this.findViewById(R.id.mapView);

        mLocation = new WDTLocation();
        mLocationsChangedReceiver = new LocationsChangedReceiver();

        Intent intent = this.getIntent();
        // The launching intent must carry a "location" parcelable, because its name and
        // coordinates are read right below without a null check.
        mLocation = (WDTLocation)intent.getParcelableExtra("location");
        // A missing "new" extra defaults to false, which puts the screen in edit mode.
        mIsNewLocation = intent.getBooleanExtra("new", false);

        // Must run after mIsNewLocation is read from the intent, since customizeContent picks the
        // title from it.
        this.customizeContent();

        mEditText = (EditText)this.findViewById(R.id.placename);
        mEditText.setText(mLocation.getName());

        float lat = (float)mLocation.getLatitude();
        float longit = (float)mLocation.getLongitude();

        // Converts degrees to the integer microdegrees GeoPoint expects; for example, 40.7128
        // becomes about 40712800, and the earlier float cast can shift the last digits.
        int geoLat = (int) (lat * 1E6F);
        int geoLong = (int) (longit * 1E6F);

        GeoPoint initialCenter = new GeoPoint(geoLat, geoLong);
        MapController controller = mMapView.getController();
        controller.setCenter(initialCenter);
        // Fixed zoom level, so the view opens at the same scale for every location.
        controller.setZoom(11);

        // Show a pin on the location we're adding...
        Drawable locationMarker = this.getResources().getDrawable(R.drawable.map_pin_no_shadow);
        mItemizedOverlay = new WDTLocationMarkersOverlay(locationMarker);

        GeoPoint point = new GeoPoint(geoLat, geoLong);
        OverlayItem overlayitem = new OverlayItem(point, "", "");

        List<Overlay> mapOverlays = mMapView.getOverlays();

        // The pin is added to the itemized overlay before that overlay is attached to the map.
        mItemizedOverlay.addOverlay(overlayitem);
        mapOverlays.add(mItemizedOverlay);

        this.initButtons();

        // Created here so onStart can bind it on every visit and onStop can unbind it.
        mConnection = new WDTApplicationStateServiceConnection();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Paired with unregister in onStop, so status broadcasts are only handled while the screen
        // is visible.
        mLocationsChangedReceiver.register(this);
        mConnection.bindToService(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        mLocationsChangedReceiver.unregister(this);
        mConnection.unbindFromService(this);
    }

    /**
     * Reports to the map framework that no route is drawn on this map.
     */
    protected boolean isRouteDisplayed()
    {
        return false;
    }

    private void customizeContent()
    {
        Button button = (Button)this.findViewById(R.id.sidebarContentRightButton);
        button.setText("Save");

        TextView title = (TextView)this.findViewById(R.id.sidebarContentTitle);
        TextView instructionsText = (TextView)this.findViewById(R.id.instructions);
        String instructions = WDTResourceUtils.getStringById(R.string.editLocationInstructions);
        // Only the title depends on the mode; both branches show the same instruction text.
        if (mIsNewLocation)
        {
            title.setText("Add Location");
            instructionsText.setText(instructions);
        }
        else
        {
            title.setText("Location");
            instructionsText.setText(instructions);
        }
    }

    private void initButtons()
    {
        Button findMeButton = (Button) this.findViewById(R.id.sidebarContentRightButton);
        findMeButton.setText("Save");

        findMeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View inView)
            {
                WDTMASManager masManager = WDTMASManager.getInstance();

                String oldName = mLocation.getName();
                String name = mEditText.getText().toString();
                // Requires the location's current name to be non-null, because equals is called on
                // it.
                boolean dirty = !oldName.equals(name);

                // The edited name is stored on the location before branching, so addLocation sends
                // the new name along.
                mLocation.setName(name);
                // A new location is always added, even with an unchanged name. An existing one is
                // sent to the server only when its name changed, so an unchanged save sends
                // nothing. The screen stays open either way; leaving it happens only when the
                // receiver gets a final status.
                if (mIsNewLocation)
                {
                    masManager.addLocation(mLocation);
                }
                else if (dirty)
                {
                    String id = mLocation.getTargetId();
                    masManager.setLocationNameForTarget(id, name);
                }
            }
        });
    }

    /**
     * Receives save-status broadcasts and drives the progress dialog and the return to settings.
     */
    class LocationsChangedReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context inContext, Intent inIntent)
        {
            String action = inIntent.getAction();

            String packageName = WDTBaseApplication.getInstance().getPackageName();
            String addLocationStatus = packageName + ".addLocationStatus";
            String setLocationNameStatus = packageName + ".setLocationNameStatus";

            // These action strings must match the ones register() subscribes to. An add also
            // reports the name status, so each status is taken only for the save this screen made.
            if(mIsNewLocation && action.equals(addLocationStatus))
            {
                // A missing "data" extra gives 0, which neither status handler matches, so the
                // broadcast is ignored.
                int status = inIntent.getIntExtra("data", 0);
                this.onAddLocationStatusChanged(status);
            }
            else if (!mIsNewLocation && action.equals(setLocationNameStatus))
            {
                int status = inIntent.getIntExtra("data", 0);
                this.onSetLocationNameStatusChanged(status);
            }
        }

        public void register(Context inContext)
        {
            // Status actions are prefixed with this app's package name
            String packageName = WDTBaseApplication.getInstance().getPackageName();

            IntentFilter intentFilter = new IntentFilter(packageName + ".addLocationStatus");
            intentFilter.addAction(packageName + ".setLocationNameStatus");

            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(inContext);
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's
            // process arrive here.
            manager.registerReceiver(this, intentFilter);
        }

        public void unregister(Context inContext)
        {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(inContext);
            manager.unregisterReceiver(this);
            // Dismisses any pending progress dialog when the screen stops, since no further status
            // will arrive to close it.
            if (mHud != null)
            {
                mHud.dismiss();
                mHud = null;
            }
        }

        private void onAddLocationStatusChanged(int inStatus)
        {
            // 1 means the add is pending; 2 and 3 are both treated as finished. Any other value is
            // ignored.
            switch (inStatus)
            {
                case 1:
                {
                    if (mHud == null)
                    {
                        Context context = WDTLocationMapActivity.this;
                        String message = context.getString(R.string.addLocationPending);
                        // Indeterminate and not cancellable, so it stays until a status of 2 or 3
                        // arrives or the screen stops.
                        mHud = ProgressDialog.show(context, "", message, true);
                    }
                }
                break;

                case 2:
                case 3:
                {
                    if (mHud != null)
                    {
                        mHud.dismiss();
                        mHud = null;
                    }

                    this.launchLocationSettings();
                }
                break;
            }
        }

        private void launchLocationSettings()
        {
            Context context = WDTLocationMapActivity.this;
            Intent intent = new Intent(WDTLocationMapActivity.this, WDTLocationSettingsActivity.class);

            // If the settings activity is already in the task, this finishes every activity above
            // it, including this map screen and any search screen under it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Reads the config that the search screen forwarded under "locationSettingsConfig",
            // and passes it on under the "config" extra name instead.
            String configString = WDTLocationMapActivity.this.getIntent().getStringExtra(WDTIntentUtils.fullExtraName("locationSettingsConfig"));
            if (configString != null)
            {
                intent.putExtra(WDTIntentUtils.fullExtraName("config"), configString);
            }

            context.startActivity(intent);
        }

        /**
         * Same flow as onAddLocationStatusChanged, but for renaming an existing location, with its
         * own pending message.
         */
        private void onSetLocationNameStatusChanged(int inStatus)
        {
            switch (inStatus)
            {
                case 1:
                {
                    if (mHud == null)
                    {
                        Context context = WDTLocationMapActivity.this;
                        String message = context.getString(R.string.setLocationNamePending);
                        mHud = ProgressDialog.show(context, "", message, true);
                    }
                }
                break;

                case 2:
                case 3:
                {
                    if (mHud != null)
                    {
                        mHud.dismiss();
                        mHud = null;
                    }

                    this.launchLocationSettings();
                }
                break;
            }
        }
    }
}
