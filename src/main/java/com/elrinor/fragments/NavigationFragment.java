/*
 * A Gallery strip over the places of one route, loaded with a CursorLoader whose arguments carry
 * the route id. Each selection in the strip goes to the host activity, which must implement
 * OnPlaceSelectedListener. setSelection can be called before the data arrives: the id is kept in
 * pendingPlaceId and applied again in onLoadFinished, so the host can select a place at any time
 * after the view exists.
 */
package com.elrinor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;

import com.actionbarsherlock.app.SherlockFragment;
import com.elrinor.adapters.NavigationCursorAdapter;
import com.elrinor.interfaces.OnPlaceSelectedListener;
import com.elrinor.providers.PlacesContentProvider;

/**
 * Strip of the places of the route of EXTRA_ROUTE_ID. The selected place goes to the host.
 */
public class NavigationFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    OnItemSelectedListener {

  private OnPlaceSelectedListener mOnPlaceSelectedListener;

  private Gallery gallery;
  private NavigationCursorAdapter adapter;

  /** A place asked for before the places have loaded. */
  private String pendingPlaceId;

  public static Fragment newInstance(Bundle args) {
    NavigationFragment frag = new NavigationFragment();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement OnPlaceSelectedListener.
    mOnPlaceSelectedListener = (OnPlaceSelectedListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is built in code; the adapter starts with no cursor until the loader delivers one.
    gallery = new Gallery(getActivity());
    adapter = new NavigationCursorAdapter(getActivity(), null, 0);
    gallery.setAdapter(adapter);
    gallery.setOnItemSelectedListener(this);
    return gallery;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Passes the fragment arguments as loader arguments, so onCreateLoader can read the route id
    // from them.
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  /**
   * The id is stored first and cleared only on a match, so an id that matches no loaded row stays
   * pending and is tried again on the next load. A null id stops onLoadFinished from retrying.
   */
  public void setSelection(String placeId) {
    pendingPlaceId = placeId;
    // Before the first load the cursor is null, so the request is only stored.
    if (adapter.getCursor() != null) {
      for (int i = 0, n = adapter.getCount(); i < n; i++) {
        // The scan does not stop at a match; with duplicate ids the last matching position is
        // selected.
        if (TextUtils.equals(placeId, adapter.getPlaceId(i))) {
          gallery.setSelection(i);
          pendingPlaceId = null;
        }
      }
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // A missing route id becomes the text "null", which matches no row.
    final String routeId = args.getString("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID");
    // _id is included because a CursorAdapter needs that column.
    final String[] projection = { "_id", "place_id", "name", "pin", "is_locked" };
    return new CursorLoader(getActivity(), PlacesContentProvider.CONTENT_URI, projection, "route_id = ?",
        new String[] { String.valueOf(routeId) }, null);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // Retries a selection that was requested before the data was loaded.
    adapter.swapCursor(data);
    if (pendingPlaceId != null) {
      setSelection(pendingPlaceId);
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    adapter.swapCursor(null);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // The position is mapped to a place id through the adapter's current cursor.
    mOnPlaceSelectedListener.onPlaceSelected(adapter.getPlaceId(position));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

}
