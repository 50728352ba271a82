/*
 * Covers RouteMapActivityNew. Opened from the details screen's map item, it shows the route's
 * places as overlay items. A tap on a pin and then on its balloon sends the user back to the
 * details screen at that place. The tests also check that center, zoom and satellite mode carry
 * over to a new instance, and that a fix received while the map is up is stored through
 * LastKnownLocationHelper.
 */
package com.elrinor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.map.MapOverlay;
import com.elrinor.utils.LastKnownLocationHelper;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class RouteMapActivityNewTest extends AppTest {

    @Test
    public void mapShowsThePlacesAndABalloonTapSelectsItsPlace() throws Exception {
        ActivityController<NewRouteDetailsActivity> details = startRoute("1");

        // The map is opened through the menu item, so its intent is the one the app builds. The
        // details screen is then paused and stopped, as it would be behind the map.
        shadowOf(details.get()).clickMenuItem(R.id.action_map);
        Intent mapIntent = shadowOf(details.get()).getNextStartedActivity();
        assertEquals(RouteMapActivityNew.class.getName(), mapIntent.getComponent().getClassName());
        details.pause().stop();

        RouteMapActivityNew map = Robolectric.buildActivity(RouteMapActivityNew.class, mapIntent).setup().get();
        MapView mapView = mapViewOf(map);
        MapOverlay overlay = (MapOverlay) mapView.getOverlays().get(0);
        // Items come in route order, Tower, Gate, Market, so index 2 is Market.
        assertEquals(3, overlay.size());
        assertEquals("Tower", overlay.getItem(0).getTitle());
        assertEquals("Gate", overlay.getItem(1).getTitle());
        OverlayItem market = overlay.getItem(2);
        assertEquals("Market", market.getTitle());
        // Latitude in microdegrees: 52157000 is 52.157 degrees.
        assertEquals(52157000, market.getPoint().getLatitudeE6());

        // Tap just above the market's point, on its pin, then on the balloon that shows.
        Point p = mapView.getProjection().toPixels(market.getPoint(), null);
        tap(mapView, p.x, p.y - 5);
        // The balloon is the map view's last child, so that child is the one clicked.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();

        Intent back = shadowOf(map).getNextStartedActivity();
        assertEquals(NewRouteDetailsActivity.class.getName(), back.getComponent().getClassName());
        // The returned intent carries both ids, and the map finishes instead of staying in the
        // back stack.
        assertEquals("103", back.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID"));
        assertEquals("1", back.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID"));
        assertTrue(map.isFinishing());

        // Brought back to the front: the new intent, then onResume selects its place.
        details.newIntent(back).restart().resume();
        final NewRouteDetailsActivity activity = details.get();
        until(() -> "Market".equals(activity.getSupportActionBar().getSubtitle()));
    }

    @Test
    public void mapStateIsKeptAcrossPauses() throws Exception {
        // Both instances get the same intent, route 1 at place 101, so only saved state can make
        // the second one differ.
        ActivityController<RouteMapActivityNew> controller = Robolectric.buildActivity(RouteMapActivityNew.class,
                mapIntent()).setup();
        MapView mapView = mapViewOf(controller.get());
        mapView.getController().setCenter(new GeoPoint(52150000, 5380000));
        mapView.getController().setZoom(12);
        mapView.setSatellite(true);
        // Full teardown; the second instance has nothing of the first but what was saved.
        controller.pause().stop().destroy();

        mapView = mapViewOf(Robolectric.buildActivity(RouteMapActivityNew.class, mapIntent()).setup().get());
        // 52150000 and 5380000 microdegrees are 52.15 and 5.38 degrees.
        assertEquals(52150000, mapView.getMapCenter().getLatitudeE6());
        assertEquals(5380000, mapView.getMapCenter().getLongitudeE6());
        assertEquals(12, mapView.getZoomLevel());
        assertTrue(mapView.isSatellite());
    }

    @Test
    public void locationFixesShownOnTheMapAreSaved() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(RouteMapActivityNew.class, mapIntent()).setup();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.1575);
        fix.setLongitude(5.3861);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation gives the fix to registered listeners, and runPending then runs any
        // work they queue.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        runPending();

        Location saved = LastKnownLocationHelper.getLastKnownLocation(app);
        // A tolerance of 1E-6 degrees is about 0.11 m of latitude.
        assertEquals(52.1575, saved.getLatitude(), 1E-6);
        assertEquals(5.3861, saved.getLongitude(), 1E-6);
    }

    private static Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), RouteMapActivityNew.class)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", "1")
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", "101");
    }

    private static MapView mapViewOf(RouteMapActivityNew activity) {
        // The MapView is read as the first child of the content frame, so it must be the root of
        // the activity's layout.
        return (MapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tap(MapView mapView, int x, int y) {
        // Down and up share one timestamp, so they form an instant tap rather than a long press.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0);
        mapView.dispatchTouchEvent(down);
        mapView.dispatchTouchEvent(up);
        // Events from obtain come from a pool and go back to it once dispatched.
        down.recycle();
        up.recycle();
    }
}
