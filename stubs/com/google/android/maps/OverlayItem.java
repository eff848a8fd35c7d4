// Stand-in for Google Maps v1's OverlayItem: a marked point (its title and snippet are not shown).
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint mPoint;

    public OverlayItem(GeoPoint inPoint, String inTitle, String inSnippet) {
        mPoint = inPoint;
    }

    GeoPoint getPoint() {
        return mPoint;
    }
}
