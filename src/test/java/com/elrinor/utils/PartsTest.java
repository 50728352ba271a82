/*
 * Tests helper classes apart from the location flow. It covers the paged JSON reader against a
 * throwaway ContentServer, the HTTP body helper, the image loader's cache and thumbnails, and the
 * gallery and details pager adapters. Asynchronous results are awaited with until and runPending
 * from AppTest.
 */
package com.elrinor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.Constants;
import com.elrinor.Place;
import com.elrinor.adapters.DetailsFragmentPagerAdapter;
import com.elrinor.adapters.GalleryAdapter;
import com.elrinor.fragments.DetailsFragment;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PartsTest extends AppTest {

    @Test
    public void jsonUtilsFollowsAPagedFeed() throws Exception {
        File root = Files.createTempDirectory("feed").toFile();
        // Port 0 picks a free port, so the base URL is built from the port actually bound.
        HttpServer server = ContentServer.start(root, 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // Page 1 names page 2 by absolute URL in next_page; page 2 has no next_page.
        Files.write(new File(root, "1").toPath(), ("{\"items\": [1, 2], \"next_page\": \"" + base + "2\"}").getBytes());
        Files.write(new File(root, "2").toPath(), "{\"items\": [3]}".getBytes());
        try {
            JsonUtils feed = new JsonUtils();
            // getData returns the named array of the page and records its next_page, which hasNext
            // and getNextPage then report.
            assertEquals(2, feed.getData(base + "1", "items").length());
            assertTrue(feed.hasNext());
            assertEquals(3, feed.getData(feed.getNextPage(), "items").getInt(0));
            assertFalse(feed.hasNext());
            // No file "3" exists, so the 404 makes getData return null.
            assertNull(feed.getData(base + "3", "items"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
        assertEquals(2, JsonUtils.getJsonObject(new ByteArrayInputStream("{\"a\": [1, 2]}".getBytes())).getJSONArray("a").length());
        assertEquals(1, JsonUtils.getJsonArray(new ByteArrayInputStream("[{}]".getBytes())).length());
        // An unclosed "[" yields null rather than an exception.
        assertNull(JsonUtils.getJsonObject(new ByteArrayInputStream("[".getBytes())));
    }

    @Test
    public void requestHelperReturnsTheBodyOrNull() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(RequestHelper.getJsonString(activity, Constants.ROUTES_URL).contains("Old Town Walk"));
        // No file answers for places/9, so the 404 gives null instead of a body.
        assertNull(RequestHelper.getJsonString(activity, Constants.PLACES_URL + "9"));
    }

    @Test
    public void imageLoaderCachesOnDiskWithThumbs() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final ImageView image = new ImageView(activity);
        ImageLoader loader = new ImageLoader(activity);
        loader.displayImage(Constants.SERVER_URL + "media/tower.png", image, R.drawable.img_error);
        // The bitmap arrives asynchronously, so the test waits until the view holds a
        // BitmapDrawable.
        until(() -> image.getDrawable() instanceof BitmapDrawable);

        // A view rebound from a pending URL to one in memory keeps the one in memory.
        final ImageView reused = new ImageView(activity);
        loader.displayImage(Constants.SERVER_URL + "media/gate.png", reused, R.drawable.img_error);
        // The view is rebound from gate.png, still pending, to tower.png, which the first load
        // left in memory.
        loader.displayImage(Constants.SERVER_URL + "media/tower.png", reused, R.drawable.img_error);
        // The test waits for the loader thread to park in a wait, then runs the tasks it posted.
        // Only then could a late gate.png result overwrite the view.
        until(() -> loader.photoLoaderThread.getState() == Thread.State.WAITING);
        runPending();
        // The same Bitmap instance proves the view shows the cached tower.png and not the later
        // gate.png result.
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) reused.getDrawable()).getBitmap());

        ImageLoader thumbs = new ImageLoader(activity);
        thumbs.useThumbs = true;
        final ImageView thumb = new ImageView(activity);
        // No server is expected on port 1, so this load relies on tower.png being found in the
        // cache rather than fetched.
        thumbs.displayImage("http://localhost:1/media/tower.png", thumb, R.drawable.img_error);
        until(() -> thumb.getDrawable() instanceof BitmapDrawable);
        // With useThumbs set, the cached image comes back scaled to a width of 120 pixels.
        assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryAdapterShowsImagesFromUrls() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        GalleryAdapter adapter = new GalleryAdapter(activity,
                new ArrayList<String>(Arrays.asList(Constants.SERVER_URL + "media/gate.png")), true);
        assertEquals(1, adapter.getCount());
        // With no view to recycle, getView makes a new ImageView that loads its URL
        // asynchronously.
        final ImageView image = (ImageView) adapter.getView(0, null, null);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        adapter.clearAdapter();
    }

    @Test
    public void pagerAdapterGivesADetailsFragmentPerPlace() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ArrayList<Place> places = new ArrayList<Place>();
        for (String id : new String[] { "101", "102" }) {
            Place place = new Place();
            place.placeId = id;
            places.add(place);
        }
        DetailsFragmentPagerAdapter adapter = new DetailsFragmentPagerAdapter(activity.getSupportFragmentManager(), places);
        assertEquals(2, adapter.getCount());
        // Each fragment carries its place id in its arguments under the intent extra key.
        assertEquals("102", ((DetailsFragment) adapter.getItem(1)).getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID"));
        assertEquals(1, adapter.getPlacePosition("102"));
        // An unknown place id gives -1.
        assertEquals(-1, adapter.getPlacePosition("999"));
        // Page titles are 1-based positions as text, so index 1 is titled "2".
        assertEquals("2", adapter.getPageTitle(1));
    }
}
