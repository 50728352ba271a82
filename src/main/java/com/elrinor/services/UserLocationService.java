/*
 * Runs PlaceUtils.getPlaces for a route on a new thread and listens for GPS fixes. Each fix is
 * saved as the last known location and compared with the route's still-locked places. A fix inside
 * a place's geofence clears that place's locked flag and broadcasts ACTION_SHOW_ALERT with the
 * route and place ids. While Constants.IS_FOREGROUND is false, it also posts a notification that
 * opens NewRouteDetailsActivity at that place. The routeId field, set on each start, scopes both
 * the query and the update, and onDestroy removes the listener.
 */
package com.elrinor.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;

import com.actionbarsherlock.R;
import com.elrinor.Constants;
import com.elrinor.activities.NewRouteDetailsActivity;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.utils.LastKnownLocationHelper;
import com.elrinor.utils.PlaceUtils;

/**
 * Downloads the places of a route and follows the user's location: a fix inside a locked place's
 * geofence unlocks that place and sends ACTION_SHOW_ALERT for it, with a notification too while
 * the app is in the background.
 */
public class UserLocationService extends Service implements LocationListener {

    /**
     * Set in onStartCommand before location updates are requested, so every fix is matched against
     * that route; a later start with another route switches to it.
     */
    private String routeId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        routeId = intent.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlaceUtils.getPlaces(UserLocationService.this, routeId);
            }
        }).start();

        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Fixes come at most every 5000 ms and only after 5 m of movement. A second request with
        // the same listener replaces the first. START_REDELIVER_INTENT hands a restarted service
        // its last intent again, so routeId is set again.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // Without removeUpdates, the location manager would keep calling this listener after the
        // service is gone.
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Saved before the query, so a fix is kept even when the route has no locked place near
        // it.
        LastKnownLocationHelper.saveLastKnownLocation(this, location);

        String[] projection = { "place_id", "name", "lat", "lon", "geofence" };
        // Only locked rows are read, so a place unlocked by an earlier fix is not announced again.
        // The cursor columns follow the projection: 0 place_id, 1 name, 2 lat, 3 lon, 4 geofence.
        Cursor c = getContentResolver().query(PlacesContentProvider.CONTENT_URI, projection,
                "route_id = ? AND is_locked = 1", new String[] { routeId }, null);
        while (c.moveToNext()) {
            Location place = new Location("place");
            place.setLatitude(c.getDouble(2));
            place.setLongitude(c.getDouble(3));
            // distanceTo gives meters, so geofence is a radius in meters: with 50 a fix 30 m away
            // unlocks the place and one 80 m away does not.
            if (place.distanceTo(location) <= c.getFloat(4)) {
                unlock(c.getString(0), c.getString(1));
            }
        }
        c.close();
    }

    private void unlock(String placeId, String name) {
        ContentValues values = new ContentValues();
        values.put("is_locked", false);
        getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "route_id = ? AND place_id = ?",
                new String[] { routeId, placeId });

        Intent alert = new Intent("com.elrinor.amersfoort.intent.ACTION_SHOW_ALERT")
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_SHOW_ALERT", true);
        sendBroadcast(alert);

        if (!Constants.IS_FOREGROUND) {
            // putExtras copies the broadcast's ids into the tap's intent. NEW_TASK is needed to
            // start an activity from a service, and SINGLE_TOP with CLEAR_TOP reuses a running
            // NewRouteDetailsActivity instead of stacking another.
            Intent open = new Intent(this, NewRouteDetailsActivity.class).putExtras(alert)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The notification id and request code are both 0, so a later unlock replaces the
            // shown notification, and FLAG_UPDATE_CURRENT puts the newer place's extras into its
            // pending intent.
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_pin_base)
                    .setContentTitle(getString(R.string.alert_title, name))
                    .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setAutoCancel(true)
                    .build();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only; binding gets no interface.
        return null;
    }
}
