/*
 * Route details screen: a navigation fragment picks a place, and the content area below switches
 * between a details fragment and a quiz fragment through action bar tabs. Picking a place
 * refreshes the subtitle, starts a details update for it, shows or hides the quiz tab, and resets
 * the content to details. Media groups open a MediaFragment on the back stack. Show-alert intents
 * from AlertFragmentActivity's receiver arrive through onNewIntent and, for places with a
 * non-photo alert, start AlertActivity. A location service runs for the route from creation to
 * destruction.
 */
package com.elrinor.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.Place;
import com.elrinor.fragments.DetailsFragment;
import com.elrinor.fragments.MediaFragment;
import com.elrinor.fragments.NavigationFragment;
import com.elrinor.fragments.QuizFragment;
import com.elrinor.interfaces.OnMediaGroupSelectedListener;
import com.elrinor.interfaces.OnPlaceUpdatedListener;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.services.FakeNotificationService;
import com.elrinor.services.PlaceDetailsUpdateService;
import com.elrinor.services.UserLocationService;

public class NewRouteDetailsActivity extends RouteActivity implements ActionBar.TabListener, ActionBar.OnNavigationListener,
        OnMediaGroupSelectedListener, OnPlaceUpdatedListener {

    @SuppressWarnings("unused")
    private static final String TAG = "NewRouteDetailsActivity";

    /**
     * Mirrored in the intent's place id extra, so onResume can restore the selection from the
     * intent.
     */
    private String selectedPlaceId;
    /**
     * Set when an alert arrives while the app is in the background; onResume consumes it.
     */
    private boolean showAlertOnNextResume = false;
    /**
     * Set by the first Back press outside media, after which the next Back exits; it is never
     * cleared.
     */
    private boolean readyToExit = false;
    /**
     * Kept so onDestroy stops the same service that onCreate started.
     */
    private Intent locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_new);

        // Create navigation fragment
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.navigation, NavigationFragment.newInstance(getIntent().getExtras()), "fragment_navigation")
                .commit();

        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        if (getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                    R.array.tabs, R.layout.sherlock_spinner_item);
            list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

            getSupportActionBar().setListNavigationCallbacks(list, this);
        } else if (getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            // Tab positions 0 and 1 match the details and quiz branches of
            // onNavigationItemSelected; refresh and onPlaceUpdated later remove or re-add the quiz
            // tab at position 1.
            getSupportActionBar().addTab(
                    getSupportActionBar().newTab().setText(R.string.label_details).setTabListener(this));

            getSupportActionBar().addTab(
                    getSupportActionBar().newTab().setText(R.string.label_quiz).setTabListener(this));
        }

        // The route id comes from RouteActivity.onCreate, which runs first in super.onCreate.
        locationService = new Intent(this, UserLocationService.class);
        locationService.putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId);
        startService(locationService);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read from the intent because both onPlaceSelected and onNewIntent write the current
        // place into it, so the navigation fragment's highlight follows the latest choice.
        selectedPlaceId = getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");
        ((NavigationFragment) getSupportFragmentManager().findFragmentByTag("fragment_navigation"))
                .setSelection(selectedPlaceId);

        // A deferred alert uses the place id just read from the newest intent.
        if (showAlertOnNextResume) {
            showAlert(selectedPlaceId);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);

        // Replaces the stored intent so the following onResume reads the new place id.
        setIntent(newIntent);

        if (newIntent.getBooleanExtra("com.elrinor.amersfoort.intent.EXTRA_SHOW_ALERT", false)) {
            // When the activity is paused, onNewIntent runs before onResume, so setting the flag
            // here makes onResume show the alert.
            if (Constants.IS_FOREGROUND) {
                showAlert(newIntent.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID"));
            } else {
                showAlertOnNextResume = true;
            }
        }
    }

    /**
     * Queries the place's name and alert columns and only acts on the first row. An alert is shown
     * only when both type and source are present and the type is not "photo". For example, type
     * "video" with a source starts AlertActivity with that source as the URL, while type "photo"
     * shows nothing.
     */
    private void showAlert(String placeId) {
        // Cleared first so a deferred alert is shown only once.
        showAlertOnNextResume = false;

        Media alert = null;
        String title = null;

        String[] projection = {
                "name",
                "alert_type",
                "alert_source"
        };
        String selection = "place_id = ?";
        String[] selectionArgs = { String.valueOf(placeId) };

        Cursor c = getContentResolver().query(
                PlacesContentProvider.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
        if (c.moveToFirst()) {
            String source = c.getString(c.getColumnIndex("alert_source"));
            String type = c.getString(c.getColumnIndex("alert_type"));

            if (type != null && source != null && !TextUtils.equals(type, "photo")) {
                alert = new Media();
                alert.type = type;
                alert.source = source;

                // The title is built from the alert_title string resource with the place name
                // filled in.
                title = getString(R.string.alert_title, c.getString(c.getColumnIndex("name")));
            }
        }
        // Closed here because, unlike in GalleryActivity, this cursor is not managed by the
        // activity.
        c.close();

        if (title != null && alert != null) {
            startActivity(new Intent(this, AlertActivity.class)
                    .putExtra("com.elrinor.amersfoort.intent.EXTRA_URL", alert.source)
                    .putExtra("com.elrinor.amersfoort.intent.EXTRA_TITLE", title));
        }
    }

    @Override
    public void onPlaceSelected(String placeId) {
        selectedPlaceId = placeId;
        getIntent().putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId);
        refresh(placeId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.menu_route_details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // REORDER_TO_FRONT brings an existing map activity forward instead of starting another,
        // and passes it the route and the current place.
        if (item.getItemId() == R.id.action_map) {
            Intent intent = new Intent(this, RouteMapActivityNew.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId);
            intent.putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", selectedPlaceId);
            startActivity(intent);

            if (Constants.SUPPORTS_ECLAIR) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position 0 shows details and 1 shows the quiz for the selected place, and any other
        // position is reported as unhandled. commitAllowingStateLoss lets the swap run even after
        // the state has been saved.
        boolean handled = true;

        FragmentManager fm = getSupportFragmentManager();

        if (itemPosition == 0) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content, DetailsFragment.newInstance(selectedPlaceId), "fragment_details")
                    .commitAllowingStateLoss();
        } else if (itemPosition == 1) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.content, QuizFragment.newInstance(selectedPlaceId), "fragment_quiz")
                    .commitAllowingStateLoss();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Reuses the list-navigation handler, which commits its own transaction and ignores the
        // one passed in.
        onNavigationItemSelected(tab.getPosition(), 0);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Order matters: the subtitle and quiz tab are updated first, then any media fragment is
     * popped, details for the new place replace the content, and tab 0 is selected to match.
     */
    private void refresh(String placeId) {
        getSupportActionBar().setSubtitle(getPlaceName(placeId));
        selectedPlaceId = placeId;

        startService(
                new Intent(this, PlaceDetailsUpdateService.class)
                        .putExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId));

        boolean hasQuiz = Place.hasQuiz(this, selectedPlaceId);
        // The same rule as onPlaceUpdated: without a quiz only the details tab remains, and with
        // one the quiz tab is re-added at index 1.
        if (!hasQuiz) {
            if (getSupportActionBar().getTabCount() > 1) {
                getSupportActionBar().removeTabAt(1);
            }
        } else {
            if (getSupportActionBar().getTabCount() == 1) {
                getSupportActionBar().addTab(
                        getSupportActionBar().newTab().setText(R.string.label_quiz).setTabListener(this),
                        1);
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        // Drops the top back stack entry, such as an open MediaFragment, so Back does not return
        // to media of the previous place.
        fm.popBackStack();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, DetailsFragment.newInstance(placeId), "fragment_details")
                .commitAllowingStateLoss();

        getSupportActionBar().setSelectedNavigationItem(0);
    }

    @Override
    public void onBackPressed() {
        // Inside media, Back pops the back stack to the earlier content instead of counting toward
        // exit.
        if (getSupportFragmentManager().findFragmentByTag("fragment_media") != null) {
            super.onBackPressed();
        } else {
            if (readyToExit) {
                super.onBackPressed();
            } else {
                // First press only warns; readyToExit makes the next press leave.
                Toast.makeText(this, R.string.toast_exit_confirm, Toast.LENGTH_LONG).show();
                readyToExit = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the location service with the intent saved in onCreate, and stops
        // FakeNotificationService too.
        stopService(locationService);
        stopService(new Intent(this, FakeNotificationService.class));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears the stored map center, zoom and satellite preferences, so the next map starts
        // without them.
        prefs.edit().remove(getString(R.string.pref_map_center_lat))
                .remove(getString(R.string.pref_map_center_lon))
                .remove(getString(R.string.pref_map_zoom))
                .remove(getString(R.string.pref_map_satellite))
                .commit();
    }

    /**
     * Looks the name up by both place and route id. It returns null when routeId is null or no row
     * matches, and the subtitle is then null.
     */
    private String getPlaceName(String placeId) {
        String title = null;

        if (routeId != null) {
            Cursor c = getContentResolver().query(PlacesContentProvider.CONTENT_URI,
                    null,
                    "place_id = ? AND route_id = ?",
                    new String[] { String.valueOf(placeId), routeId },
                    null);
            if (c.moveToFirst()) {
                title = c.getString(c.getColumnIndex("name"));
            }
            c.close();
        }

        return title;
    }

    @Override
    public void onMediaGroupSelected(Media[] mediaGroup) {
        Bundle extras = new Bundle();
        extras.putParcelableArray("media", mediaGroup);

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        ft.replace(R.id.content, MediaFragment.newInstance(extras), "fragment_media");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onPlaceUpdated(String placeId) {
        boolean hasQuiz = Place.hasQuiz(this, selectedPlaceId);
        if (!hasQuiz) {
            if (getSupportActionBar().getTabCount() > 1) {
                getSupportActionBar().removeTabAt(1);
            }
        } else {
            if (getSupportActionBar().getTabCount() == 1) {
                getSupportActionBar().addTab(
                        getSupportActionBar().newTab().setText(R.string.label_quiz).setTabListener(this),
                        1);
            }
        }
    }

}
