// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

/** Web Mercator: the world is 256 * 2^zoom pixels square, the map's center at the view's center. */
public class Projection {
    private final MapView mapView;

    Projection(MapView mapView) {
        this.mapView = mapView;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        GeoPoint center = mapView.getMapCenter();
        out.x = (int) Math.round(worldX(in) - worldX(center)) + mapView.getWidth() / 2;
        out.y = (int) Math.round(worldY(in) - worldY(center)) + mapView.getHeight() / 2;
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        GeoPoint center = mapView.getMapCenter();
        double size = worldSize();
        double wx = worldX(center) + x - mapView.getWidth() / 2;
        double wy = worldY(center) + y - mapView.getHeight() / 2;
        double lon = wx / size * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    private double worldSize() {
        return 256.0 * (1 << mapView.getZoomLevel());
    }

    private double worldX(GeoPoint p) {
        return (p.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
    }

    private double worldY(GeoPoint p) {
        double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }
}
