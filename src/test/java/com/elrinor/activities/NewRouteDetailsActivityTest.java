/*
 * Drives NewRouteDetailsActivity for route 1 against the served data. The tests cover place
 * selection through the navigation fragment, the grid and media fragments with back navigation,
 * and leaving with a double back press. Each test starts through startRoute and moves the app on
 * with until or runPending, because AsyncTasks and services only run when the base class lets
 * them.
 */
package com.elrinor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.AppTest;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.adapters.MediaGridAdapter;
import com.elrinor.fragments.GridFragment;
import com.elrinor.fragments.NavigationFragment;
import com.elrinor.services.FakeNotificationService;
import com.elrinor.services.UserLocationService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewRouteDetailsActivityTest extends AppTest {

    @Test
    public void showsTheRoutePlacesAndTheSelectedOne() throws Exception {
        // Route 1 opens on its first place, Tower, and the details fragment is present.
        ActivityController<NewRouteDetailsActivity> controller = startRoute("1");
        final NewRouteDetailsActivity activity = controller.get();
        assertEquals("Old Town Walk", activity.getSupportActionBar().getTitle());
        assertEquals("Tower", activity.getSupportActionBar().getSubtitle());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_details"));
        // Tower ends with two tabs and Market, selected next, with one, so the tab count follows
        // the selected place.
        until(() -> activity.getSupportActionBar().getTabCount() == 2);

        ((NavigationFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_navigation")).setSelection("103");
        // The subtitle changes only after the work started by the selection has run.
        until(() -> "Market".equals(activity.getSupportActionBar().getSubtitle()));
        assertEquals(1, activity.getSupportActionBar().getTabCount());

        // After a pause and resume, the map item must still carry the selected place, 103, not the
        // route's first place.
        controller.pause().resume();
        shadowOf(activity).clickMenuItem(R.id.action_map);
        assertEquals("103", shadowOf(activity).getNextStartedActivity().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID"));
    }

    @Test
    public void gridGroupOpensItsMediaAndBackReturns() throws Exception {
        final NewRouteDetailsActivity activity = startRoute("1").get();
        // Place 101's grid is put in directly, without going through a menu or tab.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GridFragment.newInstance("101"), "fragment_grid").commit();
        until(() -> ((GridView) activity.findViewById(R.id.grid)).getAdapter() != null);

        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // A recycled cell bound to a group with no image shows none.
        Media tower = new Media();
        tower.type = "image";
        tower.source = Constants.SERVER_URL + "media/tower.png";
        // Built by hand with an image group and an empty group, to check cell reuse apart from the
        // real data.
        MediaGridAdapter adapter = new MediaGridAdapter(activity, new Media[][] { { tower }, {} });
        // With no view to reuse, a new cell is made; its image loads in the background, so until
        // waits for it.
        View cell = adapter.getView(0, null, grid);
        final ImageView image = (ImageView) cell.findViewById(R.id.image);
        until(() -> image.getDrawable() != null);
        adapter.getView(1, cell, grid);
        assertNull(image.getDrawable());

        // Clicking position 0 opens the media fragment for the first group; runPending runs the
        // fragment commit, which is done on the main looper.
        grid.performItemClick(null, 0, 0);
        runPending();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_media"));
        assertEquals("The tower can be seen from far away.",
                ((TextView) activity.findViewById(R.id.caption)).getText().toString());

        // Back with the media fragment shown pops it and returns to the grid; the exit
        // confirmation does not come into play.
        activity.onBackPressed();
        runPending();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_media"));
        assertNotNull(activity.findViewById(R.id.grid));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceLeavesAndDestroyStopsTheServices() throws Exception {
        ActivityController<NewRouteDetailsActivity> controller = startRoute("1");
        NewRouteDetailsActivity activity = controller.get();
        // A stored map zoom that destroy is expected to remove.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt(activity.getString(R.string.pref_map_zoom), 12).commit();

        // The first back only shows the exit toast, and the second finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.toast_exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Destroy stops UserLocationService and then FakeNotificationService, in that order, and
        // clears the map zoom preference.
        controller.pause().stop().destroy();
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(UserLocationService.class.getName(), stopped.getComponent().getClassName());
        stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(FakeNotificationService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(activity.getString(R.string.pref_map_zoom)));
    }
}
