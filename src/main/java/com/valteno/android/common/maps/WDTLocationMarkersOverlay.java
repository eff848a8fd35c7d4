/*
 * Keeps a growing list of map markers that share one default icon, anchored so the icon's bottom
 * centre sits on each point. Markers are appended through addOverlay, and the ItemizedOverlay base
 * reads them back through size and createItem whenever populate is called.
 */
package com.valteno.android.common.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class WDTLocationMarkersOverlay extends ItemizedOverlay<OverlayItem> {

    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

    //------------------------------------------------------
    //Init/Reset
    //------------------------------------------------------

    /**
     * Constructor
     * @param inDefaultMarker
     */
    public WDTLocationMarkersOverlay(
        Drawable inDefaultMarker) {

        super(boundCenterBottom(inDefaultMarker));
        // populate runs while the list is still empty, so the overlay starts in a valid zero-item
        // state.
        populate();

    }

    //------------------------------------------------------
    //ItemizedOverlay Overrides.
    //------------------------------------------------------

    protected OverlayItem createItem(int inIndex) {

        return mOverlays.get(inIndex);

    }

    public int size() {

        return mOverlays.size();

    }

    //------------------------------------------------------
    //Overlay Methods
    //------------------------------------------------------

    public void addOverlay(OverlayItem inOverlay) {

        mOverlays.add(inOverlay);
        // populate must follow every add, or the base class keeps its old item cache and the new
        // marker is never drawn.
        populate();

    }

}
