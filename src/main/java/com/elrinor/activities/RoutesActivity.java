/*
 * Builds its views in code: a root frame with id R.id.content holds a routes frame, which holds
 * the list and its current empty view. A CursorLoader over the routes provider feeds the adapter,
 * and its cursor follows changes notified on that URI. A background task runs RouteUtils.getRoutes
 * in the meantime, and when it ends the loading view is swapped for the empty message. The About
 * menu item replaces the content with a fragment on the back stack, and a back-stack listener
 * hides the routes frame while that fragment is shown.
 */
package com.elrinor.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrinor.adapters.RoutesCursorAdapter;
import com.elrinor.fragments.AboutFragment;
import com.elrinor.interfaces.OnRouteSelectedListener;
import com.elrinor.providers.RoutesContentProvider;
import com.elrinor.utils.RouteUtils;
import com.elrinor.view.EmptyView;
import com.elrinor.view.ProgressView;

/**
 * The launcher: downloads the routes and lists them. While they download the list shows a
 * ProgressView, and an EmptyView when none came.
 */
public class RoutesActivity extends SherlockFragmentActivity implements OnRouteSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private FrameLayout routes;
    private ListView list;
    private RoutesCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id lets the About transaction replace into this frame. replace only removes
        // fragments, so the plain routes views stay underneath, which is why they are hidden while
        // the back stack is not empty.
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.content);
        routes = new FrameLayout(this);
        list = new ListView(this);
        routes.addView(list);
        root.addView(routes);
        setContentView(root);

        adapter = new RoutesCursorAdapter(this, null, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the clicked position to a route id through the adapter's current cursor.
                onRouteSelected(adapter.getRouteId(position));
            }
        });

        final FragmentManager fm = getSupportFragmentManager();
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Shows the list again once Back has popped the About fragment and the entry count
                // is zero.
                routes.setVisibility(fm.getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });

        // With no rows yet, the list shows this progress view until the download task ends.
        ProgressView progress = new ProgressView(this);
        progress.setText(R.string.label_loading);
        setEmptyView(progress);
        getSupportLoaderManager().initLoader(0, null, this);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The Boolean result is ignored in onPostExecute, so the empty message replaces
                // the progress view whether or not the download succeeded.
                return RouteUtils.getRoutes(getApplicationContext(), null);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Shown only while the adapter has no rows; if routes have arrived through the
                // loader, the list hides it.
                setEmptyView(new EmptyView(RoutesActivity.this, R.string.label_routes_empty, R.drawable.img_generic));
            }
        }.execute();
    }

    /**
     * Removes the previous empty view from the routes frame first, so at most one is attached. The
     * new view is added to the frame before it is handed to the list, because the list only
     * toggles its visibility and does not attach it.
     */
    private void setEmptyView(View emptyView) {
        if (list.getEmptyView() != null) {
            routes.removeView(list.getEmptyView());
        }
        routes.addView(emptyView);
        list.setEmptyView(emptyView);
    }

    @Override
    public void onRouteSelected(String routeId) {
        startActivity(new Intent(this, RouteDescriptionActivity.class)
                .putExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID", routeId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single item without an id; onOptionsItemSelected treats any selected item as
        // About.
        menu.add(R.string.label_about).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The four fade animations cover enter, exit, pop-enter and pop-exit. addToBackStack lets
        // Back remove the fragment, which fires the listener that shows the routes again.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.content, new AboutFragment(), "fragment_about")
                .addToBackStack(null)
                .commit();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection and selection load every column of every route row.
        return new CursorLoader(this, RoutesContentProvider.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the previous cursor; the loader owns and closes the cursors it
        // delivers.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
