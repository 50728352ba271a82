/*
 * Map of one route's places, opened with a route id and, optionally, a place id. onCreate reads
 * the route's places from the provider, gives each one a marker in a balloon overlay, and keeps
 * placeIds in the same order so an overlay index maps back to a place. A tap on a balloon opens
 * the details screen for that place and closes the map. The viewport (centre, zoom, satellite) is
 * saved to the default preferences in onPause and restored in onCreate; only when nothing was
 * saved does the map centre on the selected place. The location overlay listens for position
 * updates only between onResume and onPause.
 */
package com.elrinor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.actionbarsherlock.R;
import com.elrinor.map.MapOverlay;
import com.elrinor.map.SmartLocationOverlay;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.ui.MapRoundDrawable;
import com.elrinor.ui.PinDrawable;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class RouteMapActivityNew extends MapActivity {

    /**
     * Zoom used to centre on the selected place, and the fallback when the saved zoom cannot be
     * read.
     */
    private static final int PLACE_ZOOM = 16;

    private String routeId;
    private MapView mapView;
    private SmartLocationOverlay locationOverlay;
    /**
     * Parallel to the overlay's items: index i here is the place of overlay item i, because both
     * are appended in the same loop.
     */
    private ArrayList<String> placeIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        routeId = getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID");
        String selectedPlaceId = getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");

        mapView = new MapView(this);
        setContentView(mapView);

        // The pin with no label is only the overlay's default marker; each item sets its own
        // marker below.
        MapOverlay placesOverlay = new MapOverlay(new PinDrawable(getResources(), R.color.pin_place, null),
                mapView, new MapOverlay.OnBalloonTapListener() {

                    @Override
                    public void onBalloonTap(int index) {
                        Intent intent = new Intent(RouteMapActivityNew.this, NewRouteDetailsActivity.class);
                        // REORDER_TO_FRONT reuses a details screen already on the stack, and
                        // finish() removes the map, so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId);
                        intent.putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeIds.get(index));
                        startActivity(intent);
                        finish();
                    }
                });

        String[] projection = {
                "place_id",
                "name",
                "description",
                "lat",
                "lon",
                "pin",
                "is_map_point"
        };
        String selection = "route_id = ?";
        String[] selectionArgs = { routeId };

        GeoPoint selectedPoint = null;
        Cursor c = getContentResolver().query(PlacesContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        // A route with no places leaves selectedPoint null, so the map keeps its default view
        // unless a viewport was saved.
        while (c.moveToNext()) {
            String placeId = c.getString(c.getColumnIndex("place_id"));
            // GeoPoint takes microdegrees: a latitude of 52.15 becomes Math.round(52150000.0),
            // which is 52150000.
            GeoPoint point = new GeoPoint((int) Math.round(c.getDouble(c.getColumnIndex("lat")) * 1E6),
                    (int) Math.round(c.getDouble(c.getColumnIndex("lon")) * 1E6));
            String pin = c.getString(c.getColumnIndex("pin"));

            Drawable marker;
            // is_map_point is stored as INTEGER; only 1 gives the round marker, and any other
            // value gives a pin.
            if (c.getInt(c.getColumnIndex("is_map_point")) == 1) {
                marker = new MapRoundDrawable(getResources(), R.color.pin_map_point, pin);
            } else {
                marker = new PinDrawable(getResources(), R.color.pin_place, pin);
            }
            // Centered-bottom: the pin's tip is on the place.
            marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
                    marker.getIntrinsicWidth() - marker.getIntrinsicWidth() / 2, 0);

            OverlayItem item = new OverlayItem(point, c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("description")));
            item.setMarker(marker);
            placesOverlay.addOverlay(item);
            // Appended right after addOverlay so the indices stay aligned for onBalloonTap.
            placeIds.add(placeId);

            // The first place becomes the default centre, and a row whose id equals
            // selectedPlaceId replaces it. An unknown or null selectedPlaceId therefore leaves the
            // first place as the centre.
            if (selectedPoint == null || placeId.equals(selectedPlaceId)) {
                selectedPoint = point;
            }
        }
        c.close();

        // The location overlay is added after the places overlay in the overlay list.
        locationOverlay = new SmartLocationOverlay(this, mapView);
        mapView.getOverlays().add(placesOverlay);
        mapView.getOverlays().add(locationOverlay);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved zoom key marks that a viewport exists. A saved viewport takes precedence over
        // the place passed in the intent, and it is shared by every route because the keys do not
        // include routeId.
        if (prefs.contains(getString(R.string.pref_map_zoom))) {
            // Centre values are stored as microdegree ints, the same units getLatitudeE6 returns
            // in onPause.
            mapView.getController().setCenter(new GeoPoint(
                    prefs.getInt(getString(R.string.pref_map_center_lat), 0),
                    prefs.getInt(getString(R.string.pref_map_center_lon), 0)));
            mapView.getController().setZoom(prefs.getInt(getString(R.string.pref_map_zoom), PLACE_ZOOM));
            mapView.setSatellite(prefs.getBoolean(getString(R.string.pref_map_satellite), false));
        } else if (selectedPoint != null) {
            mapView.getController().setCenter(selectedPoint);
            mapView.getController().setZoom(PLACE_ZOOM);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with disableMyLocation in onPause, so location updates run only while the map is
        // visible.
        locationOverlay.enableMyLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();

        locationOverlay.disableMyLocation();

        // commit() writes synchronously, so the next onCreate finds the viewport even if the
        // process is restarted.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt(getString(R.string.pref_map_center_lat), mapView.getMapCenter().getLatitudeE6())
                .putInt(getString(R.string.pref_map_center_lon), mapView.getMapCenter().getLongitudeE6())
                .putInt(getString(R.string.pref_map_zoom), mapView.getZoomLevel())
                .putBoolean(getString(R.string.pref_map_satellite), mapView.isSatellite())
                .commit();
    }
}
