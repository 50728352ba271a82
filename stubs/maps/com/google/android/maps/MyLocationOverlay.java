// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/** Follows GPS fixes while enabled and draws the latest one as a dot. */
public class MyLocationOverlay extends Overlay implements LocationListener {
    private final Context context;
    private final MapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location location;

    public MyLocationOverlay(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
        paint.setColor(0xFF2962FF);
    }

    /**
     * Registers with the GPS provider only and returns nothing, whereas the Maps v1 class also
     * uses the network provider and returns whether any provider was enabled.
     */
    public void enableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    public void disableMyLocation() {
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        this.location = location;
        mapView.postInvalidate();
    }

    @Override
    public synchronized void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || location == null) {
            return;
        }
        Point p = mapView.getProjection().toPixels(new GeoPoint((int) (location.getLatitude() * 1E6),
                (int) (location.getLongitude() * 1E6)), null);
        canvas.drawCircle(p.x, p.y, 8 * context.getResources().getDisplayMetrics().density, paint);
    }
}
