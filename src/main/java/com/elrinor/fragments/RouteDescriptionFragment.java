/*
 * Fills a layout with the name and description of the route with id EXTRA_ROUTE_ID, read
 * synchronously from the routes provider when the view is created. The host activity must
 * implement OnButtonClickListener; the Start button reports its view id to it.
 */
package com.elrinor.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockFragment;
import com.elrinor.interfaces.OnButtonClickListener;
import com.elrinor.providers.RoutesContentProvider;

/**
 * Shows the name and description of the route of EXTRA_ROUTE_ID and a Start button, whose click
 * goes to the host.
 */
public class RouteDescriptionFragment extends SherlockFragment {

  private OnButtonClickListener mOnButtonClickListener;

  public static Fragment newInstance(Bundle args) {
    RouteDescriptionFragment frag = new RouteDescriptionFragment();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement OnButtonClickListener.
    mOnButtonClickListener = (OnButtonClickListener) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_route_description, container, false);

    final String routeId = getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID");
    // One query on the calling thread; only the first matching row is used.
    Cursor c = getActivity().getContentResolver().query(RoutesContentProvider.CONTENT_URI,
        new String[] { "name", "description" }, "route_id = ?", new String[] { String.valueOf(routeId) }, null);
    // With no matching route, the fields keep whatever text the layout gives them.
    if (c.moveToFirst()) {
      ((TextView) root.findViewById(R.id.name)).setText(c.getString(0));
      ((TextView) root.findViewById(R.id.description)).setText(c.getString(1));
    }
    c.close();

    root.findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the clicked view's id, so the host can tell this button apart from others it
        // handles.
        mOnButtonClickListener.onButtonClick(v.getId());
      }
    });

    return root;
  }

}
