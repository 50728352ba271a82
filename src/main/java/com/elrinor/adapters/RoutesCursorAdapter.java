package com.elrinor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.Constants;

import java.text.DecimalFormat;

public class RoutesCursorAdapter extends CursorAdapter {
	
	/** Layout inflater. */
	private LayoutInflater inflater;
	
	/**
	 * Constructor.
	 * @param context A Context for the CursorAdapter.
	 * @param cursor A Cursor to adapt.
	 * @param flags Flags used to determine the behavior of the adapter.
	 */
	public RoutesCursorAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating against parent without attaching it keeps the root layout params from the XML.
		return inflater.inflate(R.layout.list_item_route, parent, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView) view.findViewById(R.id.text);
		name.setTypeface(Constants.APP_FONT);
		name.setText(cursor.getString(cursor.getColumnIndex("name")));
	}
	
	/**
	 * Returns route id. 
	 * @param position Position in cursor.
	 * @return Route id.
	 */
	public String getRouteId(int position) {
		String routeId = null;
		Cursor cursor = getCursor();
		// Returns null when the position lies outside the cursor.
		if (cursor.moveToPosition(position)) {
			routeId = cursor.getString(cursor.getColumnIndex("route_id"));
		}
		return routeId;
	}
	
	/**
	 * Formats distance according to its value.
	 * @param distance in meters.
	 * @return Formatted distance.
	 */
	private String getFormattedDistance(int distance) {
		// Tiers, for example: 350 gives "350 m", 1250 gives "1.25 km", 12345 gives "12.3 km", and
		// 123456 gives "123 km" through integer division. Negative values fall into the metre
		// branch. DecimalFormat uses the default locale's decimal separator.
		String formatted;
		if (distance <= 500) {
			formatted = String.valueOf(distance) + " m";
		} else if (distance > 500 && distance <= 10000) {
			DecimalFormat f = new DecimalFormat("0.##");
			formatted = f.format(distance / 1000.0) + " km";
		} else if (distance > 10000 && distance < 100000) {
			DecimalFormat f = new DecimalFormat("0.#");
			formatted = f.format(distance / 1000.0) + " km";
		} else {
			formatted = String.valueOf(distance / 1000) + " km";
		}
		return formatted;
	}
	
}
