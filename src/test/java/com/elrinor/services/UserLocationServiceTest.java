/*
 * Tests how GPS fixes unlock route places. Each test gets a NewRouteDetailsActivity controller
 * from startRoute("1") and clears whatever activities that setup started. It then feeds simulated
 * fixes through fix and checks two things: the is_locked column of the places table, and the
 * activities or notifications that follow. The alert reaches the screen in two hops, so alertOf
 * replays the first hop into the details screen and returns the second.
 */
package com.elrinor.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.elrinor.AppTest;
import com.elrinor.activities.AlertActivity;
import com.elrinor.activities.NewRouteDetailsActivity;
import com.elrinor.providers.PlacesContentProvider;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class UserLocationServiceTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void fix(double lat, double lon) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The clock moves ten seconds before the timestamp is taken, so successive fixes carry
        // elapsed-realtime stamps ten seconds apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        runPending();
    }

    /**
     * The place must have a row in the table; the flag comes back as 0 for unlocked and 1 for
     * locked.
     */
    private int locked(String placeId) {
        Cursor c = context.getContentResolver().query(PlacesContentProvider.CONTENT_URI, new String[] { "is_locked" },
                "place_id = ?", new String[] { placeId }, null);
        c.moveToFirst();
        int locked = c.getInt(0);
        c.close();
        return locked;
    }

    /** Delivers what AlertFragmentActivity's receiver started to the details screen. */
    private Intent alertOf(ActivityController<NewRouteDetailsActivity> controller) {
        // The first started intent must target NewRouteDetailsActivity. It is delivered back
        // through newIntent, and the method returns whatever the screen then starts, or null if it
        // starts nothing.
        Intent forward = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(NewRouteDetailsActivity.class.getName(), forward.getComponent().getClassName());
        controller.newIntent(forward);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void arrivalUnlocksThePlaceAndShowsItsAlert() throws Exception {
        ActivityController<NewRouteDetailsActivity> controller = startRoute("1");
        // Dropping the intents started during setup makes the next started activity the one caused
        // by the fix.
        shadowOf(controller.get()).clearNextStartedActivities();
        fix(52.1590, 5.3840);
        assertEquals(0, locked("102"));

        Intent alert = alertOf(controller);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("http://localhost:8080/media/bells.wav", alert.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_URL"));
        assertEquals("You have reached Gate", alert.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_TITLE"));
    }

    @Test
    public void onlyALockedPlaceWhoseFenceHoldsTheFixUnlocks() throws Exception {
        ActivityController<NewRouteDetailsActivity> controller = startRoute("1");
        shadowOf(controller.get()).clearNextStartedActivities();
        fix(52.1593, 5.3840); // 33 m from the gate, whose fence is 30 m
        assertEquals(1, locked("102"));
        fix(52.1561, 5.3878); // at the tower, already open
        // The fix matched no locked place, so not even the forward to the details screen was
        // started.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        fix(52.1592, 5.3840); // 22 m from the gate
        assertEquals(0, locked("102"));
    }

    @Test
    public void inTheBackgroundANotificationThenTheAlertOnResume() throws Exception {
        ActivityController<NewRouteDetailsActivity> controller = startRoute("1");
        shadowOf(controller.get()).clearNextStartedActivities();
        // Pausing puts the details screen in the background before the fix arrives.
        controller.pause();
        fix(52.1590, 5.3840);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the background the arrival gives exactly one notification instead of an alert.
        assertEquals(1, shadowOf(nm).size());

        // The forward still reaches the details screen, but while paused it starts no alert, so
        // alertOf returns null.
        assertNull(alertOf(controller));
        controller.resume();
        // Resuming makes the screen start the alert it held back.
        Intent alert = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(AlertActivity.class, alert).setup();
        // Setting up AlertActivity with that intent removes the notification.
        assertEquals(0, shadowOf(nm).size());
    }
}
