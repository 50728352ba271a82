/*
 * A map overlay of marker items that can show a balloon when an item is tapped. Items are kept in
 * a list. Each addOverlay call runs populate, which makes the superclass read them back through
 * size and createItem. A balloon tap goes to the optional listener, or falls back to the
 * superclass when no listener is set. The Bound value decides where the marker image is anchored
 * on the map point.
 */
package com.elrinor.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapOverlay extends BalloonItemizedOverlay<OverlayItem> {
    private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
    private OnBalloonTapListener onBalloonTapListener;
    
    public MapOverlay(Drawable defaultMarker, MapView mapView) {
        this(defaultMarker, Bound.Center, mapView, null);
    }
    
    public MapOverlay(Drawable defaultMarker, MapView mapView, OnBalloonTapListener listener) {
        this(defaultMarker, Bound.Center, mapView, listener);
    }
    
    public MapOverlay(Drawable defaultMarker, Bound bound, MapView mapView, OnBalloonTapListener listener) {
        // CenterBottom anchors the marker at its bottom middle, so a pin tip sits on the point;
        // any other value centres the image on it.
        super((bound == Bound.CenterBottom ? boundCenterBottom(defaultMarker) : boundCenter(defaultMarker)), mapView);
        
        onBalloonTapListener = listener;
    }
    
    public void addOverlay(OverlayItem overlayItem) {
        overlayItems.add(overlayItem);
        // populate has to run after each change, or the new item is not drawn or tappable.
        populate();
    }
    
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    	// The shadow flag is always passed as false, so marker shadows are never drawn.
    	super.draw(canvas, mapView, false);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return overlayItems.get(i);
    }

    @Override
    public int size() {
        return overlayItems.size();
    }
    
    @Override
    protected boolean onBalloonTap(int index) {
        // Returning true reports the tap as handled once the listener has been told.
        if (onBalloonTapListener != null) {
            onBalloonTapListener.onBalloonTap(index);
            return true;
        }
            
        return super.onBalloonTap(index);
    }
    
    public void hideBalloonOverlay() {
        hideBalloon();
    }
    
    public static interface OnBalloonTapListener {
        public void onBalloonTap(int index);
    }
    
    public static enum Bound { Center, CenterBottom };
}
