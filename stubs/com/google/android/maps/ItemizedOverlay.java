// Stand-in for Google Maps v1's ItemizedOverlay: draws a marker at each item's point. The items
// are read through size() and createItem() when populate() is called.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mMarker;
    private final ArrayList<Item> mItems = new ArrayList<Item>();

    public ItemizedOverlay(Drawable inDefaultMarker) {
        mMarker = inDefaultMarker;
    }

    /** Bounds the marker so that its bottom centre sits on the item's point. */
    protected static Drawable boundCenterBottom(Drawable inMarker) {
        int width = inMarker.getIntrinsicWidth();
        int height = inMarker.getIntrinsicHeight();
        inMarker.setBounds(-width / 2, -height, width - width / 2, 0);
        return inMarker;
    }

    protected abstract Item createItem(int inIndex);

    public abstract int size();

    protected final void populate() {
        mItems.clear();
        for (int i = 0; i < size(); i++) {
            mItems.add(createItem(i));
        }
    }

    @Override
    public void draw(Canvas inCanvas, MapView inMapView, boolean inShadow) {
        Point point = new Point();
        for (Item item : mItems) {
            inMapView.getProjection().toPixels(item.getPoint(), point);
            inCanvas.save();
            inCanvas.translate(point.x, point.y);
            mMarker.draw(inCanvas);
            inCanvas.restore();
        }
    }
}
