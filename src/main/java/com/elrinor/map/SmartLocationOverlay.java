/*
 * A location overlay that passes each location update to the superclass first, then saves it
 * through the helper with the context given at construction.
 */
package com.elrinor.map;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.elrinor.utils.LastKnownLocationHelper;

public class SmartLocationOverlay extends MyLocationOverlay {
	private Context context;

	public SmartLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
		this.context = context;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		super.onLocationChanged(location);

		LastKnownLocationHelper.saveLastKnownLocation(context, location);
	}
}
