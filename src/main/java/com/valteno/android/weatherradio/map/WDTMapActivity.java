/*
 * Shows a Google Maps view with a weather mosaic overlay, pins for the locations held by
 * WDTMASManager, an optional severe-weather product with a legend image, and a toolbar. onCreate
 * picks a layout from the "isModal" config flag and restores the base layer and map center from
 * preferences or config. It then builds the mosaic and marker overlays and pushes the starting
 * product through mOverlayChangedListener, which stores the product's parameters, updates the
 * legend and refreshes the mosaic. Every toolbar button carries a TOOLBAR_BUTTONS tag, so one
 * listener handles all of them. onPause stops the mosaic timers and saves the view state unless
 * modal, and onResume restarts location updates and the mosaic.
 */
package com.valteno.android.weatherradio.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.valteno.android.alertworks.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.WDTJsonMap;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.common.managers.WDTConfigManager;
import com.valteno.android.common.maps.WDTLocationMarkersOverlay;
import com.valteno.android.common.maps.WDTMosaicOverlay;
import com.valteno.android.common.maps.WDTOnOverlayChangedListener;
import com.valteno.android.common.networking.WDTMASManager;
import com.valteno.android.common.prefs.WDTPrefs;
import com.valteno.android.common.store.WDTStoreManager;
import com.valteno.android.common.utils.WDTBitmapUtils;
import com.valteno.android.common.utils.WDTResourceUtils;
import com.valteno.android.common.utils.WDTStringUtils;
import com.valteno.android.weatherradio.core.WDTBaseMapActivity;
import com.valteno.android.weatherradio.gui.WDTSegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class WDTMapActivity extends WDTBaseMapActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnDismissListener, Animation.AnimationListener {

    /**
     * Stored as each toolbar button's view tag by initButtons; mToolBarButtonsOnClickListener
     * switches on it to choose the action.
     */
    private static enum TOOLBAR_BUTTONS {
        SETTINGS,
        ANIMATE,
        LAYERS,
        SHARE,
        LOCATE
    };

    /**
     * Product id meaning no severe-weather product is selected; toggleMapLegend leaves the legend
     * view alone for it, and onCreate forces it when the store does not allow map layers.
     */
    static final String NO_OVERLAY = "overlaynone";

    /**
     * Id shared by showDialog, onCreateDialog and dismissDialog for the overlay settings dialog.
     */
    static final int OVERLAYSETTINGS_DIALOG = 7;

    MapView mGoogleMapView;
    List<Overlay> mMapOverlays;
    /**
     * String value of either the radar or the clouds base-layer resource; saved under
     * "iMapBaseLayer" in onPause and passed to every mosaic refresh.
     */
    String mBaseLayer;
    /**
     * Written only by mOverlayChangedListener; onCreate calls that listener before toggleMapLegend
     * can read this field, so it is set before its first use.
     */
    String mSevereOverlayProduct;
    String mOverlayParamsFormat;
    String mOverlayStyle;
    WDTLocationMarkersOverlay mItemizedOverlay;
    MyLocationOverlay mLocationOverlay;
    /**
     * Flipped by the ANIMATE button; when true, onPause drops the mosaic overlay and onResume
     * replays the button click.
     */
    boolean mAnimating;
    /**
     * Last SeekBar progress, starting at 128; it reaches the overlay only when touch tracking
     * stops, when the overlay is built, or on ANIMATE.
     */
    int mOverlayOpacity;
    /**
     * Flipped on every toggleMapLegend call; visibility changes made from the settings dialog do
     * not update it.
     */
    boolean mMapLegendVisible;
    boolean mLocateMe;
    WDTWeatherOverlaysPanel mOverlaysPanel;
    ImageView mMapLegend;
    /**
     * Null from an onPause that ran while animating until the next ANIMATE handling rebuilds it,
     * hence the null checks before use.
     */
    WDTMosaicOverlay mMosaicOverlay;
    TextView mTitleView;
    ProgressBar mAnimationProgressBar;
    /**
     * Both animations are kept so onAnimationEnd can tell by identity which one finished.
     */
    Animation mFadeInAnimation;
    Animation mFadeOutAnimation;

    /**
     * Reloads the mosaic with the current base layer, parameter format and style. It does nothing
     * while the overlay is null after an animating onPause.
     */
    private void refreshMosaicOverlayWithParamsAndResetTimer() {

        if (mMosaicOverlay != null) {

            mMosaicOverlay.refreshMapAfterTimerResetAndUpdateOverlayWithParams(mBaseLayer,
                    mOverlayParamsFormat, mOverlayStyle);
        }
    }

    ;

    /**
     * Flips the visibility flag, then fades the legend in or out unless the product is NO_OVERLAY.
     * For NO_OVERLAY the flag still flips, but the view is not touched.
     */
    private void toggleMapLegend() {

        mMapLegendVisible = !mMapLegendVisible;

        if (!mSevereOverlayProduct.equals(WDTMapActivity.NO_OVERLAY)) {
            if (mMapLegendVisible) {
                mMapLegend.setVisibility(View.VISIBLE);
                mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein_maplegend);
                mFadeInAnimation.setAnimationListener(this);
                mMapLegend.startAnimation(mFadeInAnimation);
            } else {
                // The fade-out does not hide the view itself; onAnimationEnd sets GONE once it
                // finishes, so the legend stays visible while it fades.
                mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout_maplegend);
                mFadeOutAnimation.setAnimationListener(this);
                mMapLegend.startAnimation(mFadeOutAnimation);
            }
        }
    }

    ;


    /**
     * Matches the finished animation against the stored ones and clears that reference; only a
     * fade-out end hides the legend.
     */
    public void onAnimationEnd(Animation inAnimation) {
        if (inAnimation == mFadeInAnimation) {
            mFadeInAnimation = null;
        } else if (inAnimation == mFadeOutAnimation) {
            mFadeOutAnimation = null;
            mMapLegend.setVisibility(View.GONE);
        }
    }

    ;

    /**
     * Required by Animation.AnimationListener; nothing happens on repeat.
     */
    public void onAnimationRepeat(Animation inAnimation) {

    }

    ;

    /**
     * Required by Animation.AnimationListener; nothing happens on start.
     */
    public void onAnimationStart(Animation inAnimation) {

    }

    ;


    /**
     * Order matters: the map view must exist before initMapCenter and setMosaicOverlay.
     * setMosaicOverlay fills mMapOverlays, which initLocationMarkers adds to. The legend and the
     * panel must be found before the listener call writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WDTJsonMap mediaConfig = getConfig();

        // modal dialog
        if (mediaConfig.getBoolean("isModal")) {
            this.setContentView(R.layout.sidebarcontent_map_nosidebar);
        } else {
            this.setContentView(R.layout.activity_map);
        }

        mGoogleMapView = (MapView) findViewById(R.id.mapView);
        // Registers this map view with the application singleton.
        WDTBaseApplication.getInstance().setMapView(mGoogleMapView);

        // A saved layer from an earlier onPause wins; otherwise the radar layer is the default.
        mBaseLayer = WDTPrefs.stringForKey("iMapBaseLayer");
        if (mBaseLayer == null) {
            mBaseLayer = getString(R.string.radarBaseLayer);
        }
        ((ImageView) findViewById(R.id.baseLayerLegend)).setImageResource(mBaseLayer.equals(getString(R.string.cloudsBaseLayer)) ? R.drawable.map_legend_clouds : R.drawable.map_legend_radar);

        mTitleView = (TextView) findViewById(R.id.sidebarContentTitle);
        mAnimationProgressBar = (ProgressBar) findViewById(R.id.animationProgress);

        // center map on configured location (or user set or default)
        initMapCenter(mediaConfig);

        mMapLegendVisible = false;

        // other buttons
        mAnimating = false;
        mLocateMe = false;

        // Set before setMosaicOverlay, which applies it to the new overlay.
        mOverlayOpacity = 128;

        setMosaicOverlay();

        // locations
        initLocationMarkers();

        // hide if store purchase is required
        boolean hideProducts = false;
        // Without the store entitlement, the layers button is hidden and the starting product is
        // forced to NO_OVERLAY below.
        if (!WDTStoreManager.getInstance().areMapLayersAllowed()) {
            hideProducts = true;
        }

        // hide products
        if (hideProducts) {
            ToggleButton layersButton = (ToggleButton) findViewById(R.id.layersButton);
            // INVISIBLE keeps the view's space, so the width is also set to zero to take it out of
            // the toolbar.
            layersButton.setVisibility(View.INVISIBLE);

            // set toolbar button width to zero
            layersButton.getLayoutParams().width = 0;
        }

        mMapLegend = (ImageView) findViewById(R.id.overlayLegend);
        // Made visible first so the fade-in from the listener call below is seen; hidden again at
        // the end for NO_OVERLAY.
        mMapLegend.setVisibility(View.VISIBLE);

        // weather overlays panel
        mOverlaysPanel = (WDTWeatherOverlaysPanel) findViewById(R.id.overlaysListPanel);
        // The panel gets the default product before the listener is attached, and again below once
        // the real starting product is known.
        mOverlaysPanel.setProductId(this, getString(R.string.defaultWeatherOverlay));
        mOverlaysPanel.setOnOverlayChangedListener(mOverlayChangedListener);

        // preselect alert overlay from config or prefs
        String defaultOverlayProduct = WDTPrefs.stringForKey("mapSevereOvlyProduct");
        if (defaultOverlayProduct == null) {
            defaultOverlayProduct = getString(R.string.defaultWeatherOverlay);
        }

        // Precedence: a store restriction forces NO_OVERLAY; otherwise a valid config productId
        // beats the saved preference, which beats the default resource.
        if (!WDTStoreManager.getInstance().areMapLayersAllowed()) {
            defaultOverlayProduct = NO_OVERLAY;
        } else {
            String productId = mediaConfig.getString("productId");

            if (WDTStringUtils.isValid(productId)) {
                defaultOverlayProduct = productId;
            }
        }

        // The format is looked up for the final product, so it matches the id passed to the
        // listener.
        String formatForOverlay = mOverlaysPanel.formatForOverlay(defaultOverlayProduct);
        if (WDTStringUtils.isValid(defaultOverlayProduct)) {
            mOverlaysPanel.setProductId(this, defaultOverlayProduct);
        }
        // Called directly to apply the starting product. mMapLegendVisible is false here, so
        // toggleMapLegend inside flips it to true and fades the legend in, unless the product is
        // NO_OVERLAY.
        mOverlayChangedListener.onOverlayChanged(defaultOverlayProduct, formatForOverlay, "");

        initButtons();

        // For NO_OVERLAY toggleMapLegend left the legend view untouched, so it is hidden
        // explicitly.
        if (defaultOverlayProduct.equals(NO_OVERLAY)) {
            mMapLegend.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Works in microdegrees (E6) as GeoPoint does; for example, a configured lat of 40.25 becomes
     * 40250000.
     */
    private void initMapCenter(WDTJsonMap inMediaConfig) {
        WDTJsonMap defaultLocation = inMediaConfig.getJsonMap("defaultLocation");
        int defaultLatitude = (defaultLocation != null) ? (int) Math.round(defaultLocation.getDouble("lat") * 1E6) : 0;
        int defaultLongitiude = (defaultLocation != null) ? (int) Math.round(defaultLocation.getDouble("lon") * 1E6) : 0;
        // A missing or zero config zoom falls back to 11.
        int defaultZoom = (defaultLocation != null && defaultLocation.getInt("zoom") != 0) ? defaultLocation.getInt("zoom") : 11;

        int userLatitude = WDTPrefs.integerForKey("mapCenterLat");
        int userLongitude = WDTPrefs.integerForKey("mapCenterLon");
        int userZoom = WDTPrefs.integerForKey("mapZoom");

        // The config location overrides everything only when "alwaysUse" is set and both
        // coordinates are non-zero.
        boolean alwaysUse = (defaultLocation != null && defaultLocation.getBoolean("alwaysUse") && defaultLatitude != 0 && defaultLongitiude != 0);
        // The saved center is used only if neither saved coordinate equals the fallback constant;
        // for example, a saved lat of 35333100 rules it out whatever the saved lon.
        boolean useUserLocation = (!alwaysUse && userLatitude != 35333100 && userLongitude != -97277800);

        int mapCenterLat = (defaultLatitude != 0) ? defaultLatitude : 35333100;
        int mapCenterLng = (defaultLongitiude != 0) ? defaultLongitiude : -97277800;
        int mapZoomLevel = (defaultZoom != 0) ? defaultZoom : WDTPrefs.integerForKey("mapZoom");

        // Precedence: forced config location, then saved user center and zoom, then config values
        // or the fallback constants from above.
        if (alwaysUse) {
            mapCenterLat = defaultLatitude;
            mapCenterLng = defaultLongitiude;
            mapZoomLevel = defaultZoom;
        } else if (useUserLocation) {
            mapCenterLat = userLatitude;
            mapCenterLng = userLongitude;
            mapZoomLevel = userZoom;
        }

        GeoPoint mapCenter = new GeoPoint(mapCenterLat, mapCenterLng);

        MapController mapController = mGoogleMapView.getController();
        mapController.setCenter(mapCenter);
        mapController.setZoom(mapZoomLevel);
    }

    /**
     * Creates a fresh mosaic overlay wired to the progress bar and title view with the current
     * opacity, and appends it to the map's overlay list. The ANIMATE handler removes it again
     * right after, so it can configure it and add it once.
     */
    private void setMosaicOverlay() {
        mMosaicOverlay = new WDTMosaicOverlay(this, mGoogleMapView, mAnimationProgressBar, 1);
        mMosaicOverlay.setShowProgressBar(false);
        mMosaicOverlay.setTitleView(mTitleView);
        mMosaicOverlay.setOverlayOpacity(mOverlayOpacity);

        mMapOverlays = mGoogleMapView.getOverlays();
        mMapOverlays.add(mMosaicOverlay);
    }

    /**
     * Adds one pin per location from WDTMASManager. The itemized overlay is created and added only
     * when that list is non-empty, so mItemizedOverlay otherwise stays null.
     */
    private void initLocationMarkers() {
        WDTMASManager mas = WDTMASManager.getInstance();
        ArrayList<WDTLocation> locations = mas.getLocations();

        if (locations != null && locations.size() > 0) {
            Drawable defaultMarker = getResources().getDrawable(R.drawable.map_pin_no_shadow);
            mItemizedOverlay = new WDTLocationMarkersOverlay(defaultMarker);

            for (WDTLocation location : locations) {
                GeoPoint point = location.getGeoPoint();
                // Pins carry no title or snippet, only the point.
                OverlayItem overlayitem = new OverlayItem(point, "", "");
                mItemizedOverlay.addOverlay(overlayitem);
            }
            mMapOverlays.add(mItemizedOverlay);
        }
    }

    /**
     * Each button gets its enum tag and the shared listener; the layers button is wired even when
     * onCreate hid it.
     */
    private void initButtons() {
        // locate me button
        ToggleButton locateButton = (ToggleButton) findViewById(R.id.locateButton);
        locateButton.setTag(TOOLBAR_BUTTONS.LOCATE);
        locateButton.setOnClickListener(mToolBarButtonsOnClickListener);

        // share button
        Button shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setTag(TOOLBAR_BUTTONS.SHARE);
        shareButton.setOnClickListener(mToolBarButtonsOnClickListener);

        // layers button
        ToggleButton layersButton = (ToggleButton) findViewById(R.id.layersButton);
        layersButton.setTag(TOOLBAR_BUTTONS.LAYERS);
        layersButton.setOnClickListener(mToolBarButtonsOnClickListener);

        // animation button
        ToggleButton animButton = (ToggleButton) findViewById(R.id.animateButton);
        animButton.setTag(TOOLBAR_BUTTONS.ANIMATE);
        animButton.setOnClickListener(mToolBarButtonsOnClickListener);

        // settings button
        ToggleButton infoButton = (ToggleButton) findViewById(R.id.infoButton);
        infoButton.setTag(TOOLBAR_BUTTONS.SETTINGS);
        infoButton.setOnClickListener(mToolBarButtonsOnClickListener);
    }

    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onStart() {

        super.onStart();
    }

    ;


    /**
     * Only defers to the superclass.
     */
    @Override
    protected void onStop() {

        super.onStop();
    }

    ;

    /**
     * Stops background refreshing, pauses location updates and, outside modal use, saves the
     * center, zoom, layer and product that onCreate and initMapCenter read back.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // reset the mosaic radar timers to prevent them running in the background
        mMosaicOverlay.removeOverlayTimers();

        // stop location updates while in the background; onResume restarts them
        if (mLocationOverlay != null) {
            mLocationOverlay.disableMyLocation();
        }

        // clear out the bitmaps in the overlay if we're animating
        if (mAnimating) {
            // While animating, the overlay is dropped so its frames can be released; ANIMATE
            // handling in onResume rebuilds it.
            mMapOverlays.remove(mMosaicOverlay);
            mMosaicOverlay = null;
        }

        // don't want to save anything for a modal presentation
        if (!getConfig().getBoolean("isModal")) {
            // store map center to preferences
            GeoPoint mapCenter = mGoogleMapView.getMapCenter();
            int userLatitude = mapCenter.getLatitudeE6();
            int userLongitude = mapCenter.getLongitudeE6();
            int userZoomLevel = mGoogleMapView.getZoomLevel();

            // The center is saved in E6 units, the same keys and units initMapCenter reads.
            WDTPrefs.setIntegerForKey(userLatitude, "mapCenterLat");
            WDTPrefs.setIntegerForKey(userLongitude, "mapCenterLon");
            WDTPrefs.setIntegerForKey(userZoomLevel, "mapZoom");
            WDTPrefs.setStringForKey(mBaseLayer, "iMapBaseLayer");
            WDTPrefs.setStringForKey(mSevereOverlayProduct, "mapSevereOvlyProduct");
            WDTPrefs.synchronize();
        }
    }

    /**
     * Restarts location updates if locate is on. It then refreshes the mosaic, or replays the
     * animate click when an animation was running.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (mLocateMe && mLocationOverlay != null) {
            mLocationOverlay.enableMyLocation();
        }

        if (mAnimating) {
            ToggleButton animateButton = (ToggleButton) findViewById(R.id.animateButton);
            // The click runs mToolBarButtonsOnClickListener, which flips mAnimating to false and
            // toggles the button. Since onPause nulled the overlay, the handler rebuilds it in
            // single-frame mode.
            animateButton.performClick();
        } else {
            refreshMosaicOverlayWithParamsAndResetTimer();
        }
    }

    /**
     * Only OVERLAYSETTINGS_DIALOG is built; any other id returns null. Managed dialogs are created
     * once and cached, so the preselections below reflect the state at first showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        AlertDialog.Builder builder = null;
        LayoutInflater inflater = null;
        View layout = null;

        switch (id) {
            case OVERLAYSETTINGS_DIALOG:

                inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.dialog_overlaysettings, (ViewGroup) findViewById(R.id.layout_root));

                WDTSegmentedRadioGroup segmentBaseMap = (WDTSegmentedRadioGroup) layout.findViewById(R.id.segmentBaseMap);
                // All three segment groups share onCheckedChanged, which branches on the group id.
                segmentBaseMap.setOnCheckedChangeListener(this);

                WDTSegmentedRadioGroup segmentWeatherLayer = (WDTSegmentedRadioGroup) layout.findViewById(R.id.segmentWeatherLayer);
                // The preselection is made before the listener is attached, so it does not trigger
                // a change event or a refresh.
                segmentWeatherLayer.check(mBaseLayer.equals(getString(R.string.cloudsBaseLayer)) ? R.id.clouds : R.id.radar);
                segmentWeatherLayer.setOnCheckedChangeListener(this);

                WDTSegmentedRadioGroup segmentAlertLegend = (WDTSegmentedRadioGroup) layout.findViewById(R.id.segmentAlertLegend);
                segmentAlertLegend.setOnCheckedChangeListener(this);

                SeekBar opacityBar = (SeekBar) layout.findViewById(R.id.opacity);
                // Also set before attaching the listener, so the initial value causes no callback.
                opacityBar.setProgress(this.mOverlayOpacity);
                opacityBar.setOnSeekBarChangeListener(this);

                Button dismissBtn = (Button) layout.findViewById(R.id.dismissButton);
                // The dismiss button unchecks the settings toggle and dismisses the managed dialog
                // by id.
                dismissBtn.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View inView) {
                        ToggleButton infoButton = (ToggleButton) findViewById(R.id.infoButton);
                        infoButton.setChecked(false);

                        WDTMapActivity activity = WDTMapActivity.this;
                        activity.dismissDialog(OVERLAYSETTINGS_DIALOG);
                    }

                    ;
                });

                builder = new AlertDialog.Builder(this);
                builder.setView(layout);

                dialog = builder.create();
                // Also covers back-press or outside dismissal, so the settings toggle is unchecked
                // on every close path.
                dialog.setOnDismissListener(this);
                break;
        }

        return (dialog);
    }

    ;

    /**
     * Keeps the settings toggle in step with the dialog being closed.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        ToggleButton infoButton = (ToggleButton) findViewById(R.id.infoButton);
        infoButton.setChecked(false);
    }

    ;

    /**
     * Branches on the group id. An unknown checked id in the base-map group still tracks an event
     * with an empty map type.
     */
    @Override
    public void onCheckedChanged(RadioGroup inGroup, int inCheckedId) {

        if (inGroup.getId() == R.id.segmentBaseMap) {
            String mapType = "";
            switch (inCheckedId) {
                case R.id.satellite:
                    mapType = "satellite";
                    mGoogleMapView.setSatellite(true);
                    break;
                case R.id.roads:
                    mapType = "standard";
                    mGoogleMapView.setSatellite(false);
                    break;
            }

            WDTJsonMap event = new WDTJsonMap();
            event.put("wdtBaseMap", mapType);
            this.trackEvent("baseMapChanged", event);
        } else if (inGroup.getId() == R.id.segmentWeatherLayer) {
            ImageView baseLayerLegend = (ImageView) findViewById(R.id.baseLayerLegend);
            switch (inCheckedId) {
                case R.id.radar:
                    mBaseLayer = getString(R.string.radarBaseLayer);
                    baseLayerLegend.setImageResource(R.drawable.map_legend_radar);
                    break;
                case R.id.clouds:
                    mBaseLayer = getString(R.string.cloudsBaseLayer);
                    baseLayerLegend.setImageResource(R.drawable.map_legend_clouds);
                    break;
            }

            WDTJsonMap event = new WDTJsonMap();
            event.put("$weatherLayer", mBaseLayer);
            this.trackEvent("weatherLayerChanged", event);

            refreshMosaicOverlayWithParamsAndResetTimer();
        } else if (inGroup.getId() == R.id.segmentAlertLegend) {
            int legendVisibility = View.VISIBLE;
            switch (inCheckedId) {
                case R.id.showAlertLegend:
                    legendVisibility = View.VISIBLE;
                    break;
                case R.id.hideAlertLegend:
                    legendVisibility = View.INVISIBLE;
                    break;
            }
            mMapLegend.setVisibility(legendVisibility);

            WDTJsonMap event = new WDTJsonMap();
            event.put("$alertLegendChanged", (legendVisibility == View.VISIBLE) ? "show" : "hide");
            this.trackEvent("alertLegendChanged", event);
        }
    }

    /**
     * Only records the value, so dragging does not redraw the overlay at every step.
     */
    @Override
    public void onProgressChanged(SeekBar inSeekBar, int inProgress, boolean inFromUser) {

        mOverlayOpacity = inProgress;
    }

    ;

    @Override
    public void onStartTrackingTouch(SeekBar inSeekBar) {

    }

    ;

    @Override
    public void onStopTrackingTouch(SeekBar inSeekBar) {

        // Applies the opacity once the drag ends.
        mMosaicOverlay.setOverlayOpacity(mOverlayOpacity);

        WDTJsonMap event = new WDTJsonMap();
        // Reported as a float string; for example, 128 becomes "128.0".
        event.put("$weatherOpacity", Float.toString(mOverlayOpacity));
        this.trackEvent("weatherOpacityChanged", event);
    }

    /**
     * Passed to runOnFirstFix when locate is turned on. It centers the map on the first fix,
     * truncating degrees to E6; for example, 40.25 becomes 40250000.
     */
    private Runnable mLocationFixRunnable = new Runnable() {
        public void run() {
            Location location = mLocationOverlay.getLastFix();

            int latitude = (int) (location.getLatitude() * 1E6);
            int longitude = (int) (location.getLongitude() * 1E6);

            GeoPoint geoLocation = new GeoPoint(latitude, longitude);

            MapController controller = mGoogleMapView.getController();
            controller.animateTo(geoLocation);
        }
    };

    /**
     * Fired by the overlays panel and directly by onCreate. It stores the product, parameter
     * format and style used by every later refresh, updates the legend and reloads the mosaic.
     */
    WDTOnOverlayChangedListener mOverlayChangedListener = new WDTOnOverlayChangedListener() {
        @Override
        public void onOverlayChanged(String inSevereOverlayProduct, String inOverlayParams, String inOverlayStyle) {

            // track overlay changes
            WDTJsonMap event = new WDTJsonMap();
            event.put("$mapProductId", inSevereOverlayProduct);
            trackEvent("productChanged", event);

            mSevereOverlayProduct = inSevereOverlayProduct;
            mOverlayParamsFormat = inOverlayParams;
            mOverlayStyle = inOverlayStyle;

            if (!inSevereOverlayProduct.equals(NO_OVERLAY)) {

                try {
                    // The legend is a drawable named from the product id; for example, product
                    // "xyz" looks up "legend_xyz", and an id of 0 keeps the previous image.
                    String legendResName = "legend_" + inSevereOverlayProduct;
                    int legendId = WDTResourceUtils.getDrawableId(legendResName);

                    if (legendId != 0) {
                        // map overlay - legend image
                        mMapLegend.setImageResource(legendId);
                    }
                } catch (IllegalArgumentException e) {
                    // not a legend drawable - some issue with resource - keep old bitmap for now
                } catch (OutOfMemoryError e) {
                    // out of memory - clear out drawable
                    mMapLegend.setImageDrawable(null);
                }

            } else {
                mMapLegend.setImageDrawable(null);
            }

            // Each product change flips the legend flag, and so do LAYERS taps, so fade-in and
            // fade-out alternate across both kinds of event combined.
            toggleMapLegend();

            refreshMosaicOverlayWithParamsAndResetTimer();
        }
    };

    /**
     * Reads the enum tag set in initButtons to choose the action.
     */
    View.OnClickListener mToolBarButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View inView) {

            TOOLBAR_BUTTONS button = (TOOLBAR_BUTTONS) inView.getTag();

            switch (button) {
                case ANIMATE:
                    // The overlay is taken off the map, or rebuilt after an animating onPause. It
                    // is reconfigured for the new mode, refreshed, and added back exactly once at
                    // the end.
                    mAnimating = !mAnimating;

                    if (mMosaicOverlay != null) {
                        mMosaicOverlay.removeOverlayTimers();
                        mMapOverlays.remove(mMosaicOverlay);
                    } else {
                        setMosaicOverlay();
                        // setMosaicOverlay added it; it is added once, below
                        mMapOverlays.remove(mMosaicOverlay);
                    }

                    if (mAnimating) {
                        // animate over several frames
                        mMosaicOverlay.setShowProgressBar(true);
                        // Animating uses five frames with the progress bar shown; static mode uses
                        // one frame.
                        mMosaicOverlay.setNumOfFrames(5);
                    } else {
                        mMosaicOverlay.setShowProgressBar(false);
                        mMosaicOverlay.setNumOfFrames(1);
                        // The overlay no longer drives the progress bar in single-frame mode, so
                        // it is hidden here.
                        mAnimationProgressBar.setVisibility(View.INVISIBLE);
                    }

                    refreshMosaicOverlayWithParamsAndResetTimer();

                    // Reapplied on both paths so the overlay uses the current SeekBar value.
                    mMosaicOverlay.setOverlayOpacity(mOverlayOpacity);
                    // Appended at the end, so it draws above overlays added earlier, such as the
                    // location pins.
                    mMapOverlays.add(mMosaicOverlay);
                    break;
                case SHARE:
                    // Shares a screenshot of the window's content view, with text naming the app's
                    // display name from config.
                    View layoutView = WDTMapActivity.this.findViewById(R.id.mapView);
                    // The window's content, whose context is this activity (the share starts from it)
                    View rootView = layoutView.getRootView().findViewById(android.R.id.content);

                    String shareExtra = String.format("Current radar from %s.",
                            WDTConfigManager.stringForKey("appDisplayName"));

                    WDTBitmapUtils.shareScreenshot(rootView, shareExtra);
                    break;
                case LAYERS:
                    // Without the store entitlement, the store page for the map overlays product
                    // opens instead of the panel.
                    if (WDTStoreManager.getInstance().areMapLayersAllowed()) {
                        mOverlaysPanel = (WDTWeatherOverlaysPanel) findViewById(R.id.overlaysListPanel);
                        mOverlaysPanel.toggle();

                        // Toggles the legend along with the panel, which flips mMapLegendVisible.
                        toggleMapLegend();
                    } else {
                        WDTStoreManager.openStoreForSku(WDTMapActivity.this, ".prod.mapoverlays");
                    }
                    break;
                case LOCATE:
                    // Each enable creates a new MyLocationOverlay, and the first fix recenters the
                    // map. Disabling removes it and nulls the field, which the null checks in
                    // onPause and onResume rely on.
                    mLocateMe = !mLocateMe;

                    if (mLocateMe) {
                        mLocationOverlay = new MyLocationOverlay(WDTMapActivity.this, mGoogleMapView);
                        mMapOverlays.add(mLocationOverlay);
                        mLocationOverlay.enableMyLocation();
                        mLocationOverlay.runOnFirstFix(mLocationFixRunnable);
                    } else {
                        mLocationOverlay.disableMyLocation();
                        mMapOverlays.remove(mLocationOverlay);
                        mLocationOverlay = null;
                    }
                    break;
                case SETTINGS:
                    // The first call builds the dialog through onCreateDialog; later calls reuse
                    // the cached dialog.
                    showDialog(OVERLAYSETTINGS_DIALOG);
                    break;
            }
        }
    };
}
