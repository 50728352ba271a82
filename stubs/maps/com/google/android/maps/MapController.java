// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

public class MapController {
    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        mapView.center = point;
        mapView.requestLayout();
        mapView.invalidate();
    }

    public int setZoom(int zoomLevel) {
        mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
        mapView.requestLayout();
        mapView.invalidate();
        return mapView.zoom;
    }
}
