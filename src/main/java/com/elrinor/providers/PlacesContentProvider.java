/*
 * The places table: one row per place of a route, holding its position, geofence radius, pin
 * label, map-point and lock flags stored as integers, media items, and the quiz JSON that
 * Place.hasQuiz parses.
 */
package com.elrinor.providers;

import android.net.Uri;

public class PlacesContentProvider extends TableContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.elrinor.amersfoort.places/places");

    public PlacesContentProvider() {
        super("places", "route_id TEXT, place_id TEXT, name TEXT, description TEXT, lat REAL, lon REAL, "
                + "geofence REAL, pin TEXT, next TEXT, prev TEXT, alert_type TEXT, alert_source TEXT, "
                + "is_map_point INTEGER, is_locked INTEGER, has_data INTEGER, distance REAL, timestamp INTEGER, "
                + "media_items TEXT, quiz TEXT");
    }
}
