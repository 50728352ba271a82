/*
 * Shows a place's media groups as a grid and hands a tapped group to the host activity. A cursor
 * loader queries the place's row by id. onLoadFinished then either swaps the grid's empty view to
 * the locked view, or parses the media JSON into groups for the adapter and installs a click
 * listener. The grid shows its current empty view whenever it has no items, so the locked and
 * no-media cases need no other views.
 */
package com.elrinor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Media;
import com.elrinor.adapters.MediaGridAdapter;
import com.elrinor.interfaces.OnMediaGroupSelectedListener;
import com.elrinor.providers.PlacesContentProvider;

public class GridFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Stays null when the host activity does not implement the interface; taps are then ignored.
   */
  private OnMediaGroupSelectedListener mOnMediaGroupSelectedListener;

  private GridView grid;

  private View root;

  public static Fragment newInstance(String placeId) {
    GridFragment frag = new GridFragment();
    final Bundle args = new Bundle();
    args.putString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID", placeId);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      mOnMediaGroupSelectedListener = (OnMediaGroupSelectedListener) activity;
    } catch (ClassCastException e) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    root = inflater.inflate(R.layout.fragment_grid, null);

    grid = (GridView) root.findViewById(R.id.grid);
    // The plain empty view is the default until a locked row replaces it.
    grid.setEmptyView(root.findViewById(android.R.id.empty));

    return root;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Without arguments no loader is created and null is returned.
    CursorLoader loader = null;
    if (args != null) {
      final String placeId = args.getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");
      final String[] projection = { "_id", "place_id", "media_items", "is_locked" };
      // Escaping quotes the id, so a'b becomes 'a''b'.
      final String selection = "place_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(placeId));
      loader = new CursorLoader(getActivity(), PlacesContentProvider.CONTENT_URI, projection, selection, null,
          null);
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // If no row matches, the grid is left as it was.
    if (data.moveToFirst()) {
      final boolean isLocked = data.getInt(data.getColumnIndex("is_locked")) == 1;
      if(isLocked){
        grid.setEmptyView(root.findViewById(R.id.locked));
      } else {
        // Missing or malformed JSON leaves media null; a null or empty result sets no adapter, so
        // the empty view stays.
        final String json = data.getString(data.getColumnIndex("media_items"));
        final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Media[][] media = null;
        if (json != null) {
          try {
            media = gson.fromJson(json, Media[][].class);
          } catch (JsonSyntaxException e) {
          }
        }
        if ((media != null) && (media.length != 0)) {
          grid.setAdapter(new MediaGridAdapter(getActivity(), media));
          grid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              if (mOnMediaGroupSelectedListener != null) {
                // Each grid item is one group of Media, the same inner array parsed from the JSON.
                final Media[] media = (Media[]) parent.getItemAtPosition(position);
                mOnMediaGroupSelectedListener.onMediaGroupSelected(media);
              }
            }
          });
        }
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Removing the adapter and listener drops the references to data from the old cursor.
    grid.setAdapter(null);
    grid.setOnItemClickListener(null);
  }

}
