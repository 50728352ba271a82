/*
 * Exercises RoutesActivity. The route list fills from the server's two routes, and the about item
 * loads Constants.ABOUT_URL into a web view. A tapped route leads through
 * RouteDescriptionActivity, whose Start opens NewRouteDetailsActivity for that route.
 */
package com.elrinor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.Constants;
import com.elrinor.view.EmptyView;
import com.elrinor.view.ProgressView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RoutesActivityTest extends AppTest {

    private ListView list(RoutesActivity activity) {
        // The list is the first child of the first child of R.id.content, so a change to that
        // layout breaks every test here.
        return (ListView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void listsTheDownloadedRoutes() throws Exception {
        final RoutesActivity activity = Robolectric.setupActivity(RoutesActivity.class);
        final ListView list = list(activity);
        // While the download is pending, the empty view is a progress view.
        assertTrue(list.getEmptyView() instanceof ProgressView);

        until(() -> list.getCount() == 2);
        // After loading, an EmptyView takes over, hidden because the list has rows.
        assertTrue(list.getEmptyView() instanceof EmptyView);
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        // Robolectric does no layout by itself, so the list is sized by hand before its rows can
        // be read.
        list.layout(0, 0, 480, 800);
        assertEquals("Old Town Walk", ((TextView) list.getChildAt(0).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aboutItemShowsTheAboutPage() throws Exception {
        RoutesActivity activity = Robolectric.setupActivity(RoutesActivity.class);
        // runPending lets whatever the about click queued run before the web view is looked up.
        shadowOf(activity).clickMenuItem(0);
        runPending();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(Constants.ABOUT_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void routeOpensItsDescriptionWhoseStartOpensThePlaces() throws Exception {
        RoutesActivity activity = Robolectric.setupActivity(RoutesActivity.class);
        final ListView list = list(activity);
        until(() -> list.getCount() == 2);
        // Position 1 is Riverside Walk, whose id is 2, as the start intent shows.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));

        Intent description = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDescriptionActivity.class.getName(), description.getComponent().getClassName());
        RouteDescriptionActivity descriptionActivity = Robolectric.buildActivity(RouteDescriptionActivity.class, description).setup().get();
        assertEquals("Riverside Walk", ((TextView) descriptionActivity.findViewById(R.id.name)).getText().toString());

        descriptionActivity.findViewById(R.id.buttonStart).performClick();
        Intent places = shadowOf(descriptionActivity).getNextStartedActivity();
        assertEquals(NewRouteDetailsActivity.class.getName(), places.getComponent().getClassName());
        assertEquals("2", places.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID"));
        // The description finishes on Start, so back from the places screen does not return to it.
        assertTrue(descriptionActivity.isFinishing());
    }
}
