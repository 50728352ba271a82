/*
 * Checks how route and place downloads land in the routes and places content providers. The
 * downloads run through RouteUtils.getRoutes, PlaceUtils.getPlaces and PlaceDetailsUpdateService,
 * answered from the files under stubs/data. Rows are seeded with insertPlace and read back as one
 * joined string by places. Each test compares what remains after a successful or failed download,
 * so success and failure show in the stored rows as well as in the boolean results.
 */
package com.elrinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.elrinor.AppTest;
import com.elrinor.Place;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.providers.RoutesContentProvider;
import com.elrinor.services.PlaceDetailsUpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DownloadsTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Seeds a minimal row whose media_items is "[]", so a row that survives a download is
     * recognisable by that value.
     */
    private void insertPlace(String routeId, String placeId) {
        ContentValues values = new ContentValues();
        values.put("route_id", routeId);
        values.put("place_id", placeId);
        values.put("media_items", "[]");
        values.put("timestamp", 1);
        context.getContentResolver().insert(PlacesContentProvider.CONTENT_URI, values);
    }

    /**
     * Joins one column of every matching row in _id order, each value followed by ';'; rows 101,
     * 102, 103 give "101;102;103;", and no rows give "". The selection is raw SQL with no
     * arguments.
     */
    private String places(String column, String selection) {
        Cursor c = context.getContentResolver().query(PlacesContentProvider.CONTENT_URI, new String[] { column },
                selection, null, "_id");
        StringBuilder values = new StringBuilder();
        while (c.moveToNext()) {
            values.append(c.getString(0)).append(';');
        }
        c.close();
        return values.toString();
    }

    @Test
    public void newDownloadsReplaceTheStoredRoutesAndPlaces() throws Exception {
        ContentValues route = new ContentValues();
        route.put("route_id", "9");
        context.getContentResolver().insert(RoutesContentProvider.CONTENT_URI, route);
        assertTrue(RouteUtils.getRoutes(context, null));
        Cursor c = context.getContentResolver().query(RoutesContentProvider.CONTENT_URI, null, null, null, null);
        // Two rows must remain after the download, counting the seeded route "9" only if it was
        // kept.
        assertEquals(2, c.getCount());
        c.close();

        insertPlace("1", "999");
        insertPlace("2", "201");
        assertTrue(PlaceUtils.getPlaces(context, "1"));
        // The seeded place 999 of route 1 is gone, while place 201 of route 2 is untouched: a
        // download replaces only the places of its own route.
        assertEquals("101;102;103;", places("place_id", "route_id = '1'"));
        assertEquals("201;", places("place_id", "route_id = '2'"));
        // Fresh places come with their own lock flags: 101 and 103 open, 102 locked.
        assertEquals("0;1;0;", places("is_locked", "route_id = '1'"));
    }

    @Test
    public void detailsServiceStoresMediaAndQuizOfThePlace() throws Exception {
        assertTrue(PlaceUtils.getPlaces(context, "1"));
        // The service takes the place id from the intent extra and runs during runPending.
        context.startService(new Intent(context, PlaceDetailsUpdateService.class)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", "101"));
        runPending();
        // Only place 101 is flagged as having data; its route mates stay at 0.
        assertEquals("1;0;0;", places("has_data", "route_id = '1'"));
        assertTrue(places("media_items", "place_id = '101'").contains("tower.png"));
        assertTrue(Place.hasQuiz(context, "101"));
    }

    @Test
    public void failedDownloadsLeaveTheStoredData() throws Exception {
        insertPlace("9", "901");
        // No file answers for route 9, so the download fails and the seeded place keeps its "[]"
        // media list.
        assertFalse(PlaceUtils.getPlaces(context, "9"));
        context.startService(new Intent(context, PlaceDetailsUpdateService.class)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", "901"));
        runPending();
        assertEquals("[];", places("media_items", "route_id = '9'"));

        // A 200 answer with no JSON object in it fails the same way.
        File places = new File("stubs/data/places/9");
        File details = new File("stubs/data/place/901");
        // Both answers become a JSON array where an object is expected.
        Files.write(places.toPath(), "[]".getBytes());
        Files.write(details.toPath(), "[]".getBytes());
        try {
            assertFalse(PlaceUtils.getPlaces(context, "9"));
            context.startService(new Intent(context, PlaceDetailsUpdateService.class)
                    .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", "901"));
            runPending();
        } finally {
            places.delete();
            details.delete();
        }
        // Here places is the method; the local File of the same name does not hide a method call.
        assertEquals("[];", places("media_items", "route_id = '9'"));
    }

    @Test
    public void hasQuizOnlyWhenTheStoredQuizHoldsAQuestion() {
        insertPlace("1", "1");
        ContentValues values = new ContentValues();
        values.put("quiz", "[{\"question_id\":\"1\"}]");
        context.getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "place_id = '1'", null);
        // One question in the stored array is enough for hasQuiz. An empty array gives false, and
        // so does place "2", which has no row.
        assertTrue(Place.hasQuiz(context, "1"));
        values.put("quiz", "[]");
        context.getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "place_id = '1'", null);
        assertFalse(Place.hasQuiz(context, "1"));
        assertFalse(Place.hasQuiz(context, "2"));
    }
}
