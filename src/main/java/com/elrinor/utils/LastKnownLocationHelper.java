/*
 * Keeps one last known position in the default shared preferences as two ints scaled by a million,
 * and rebuilds a Location from them.
 */
package com.elrinor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.actionbarsherlock.R;

public class LastKnownLocationHelper {
	
	/**
	 * Saves a location as last known location
	 * 
	 * @param context
	 * @param location
	 */
	public static void saveLastKnownLocation(Context context, Location location) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// Scaling by 1E6 and truncating keeps six decimal places, e.g. 52.5200089 is stored as
		// 52520008; 180 degrees scales to 180000000, well inside int range.
		editor.putInt(context
				.getString(R.string.pref_last_known_location_lat), (int) (location
				.getLatitude() * 1E6));
		editor.putInt(context
				.getString(R.string.pref_last_known_location_lon), (int) (location
				.getLongitude() * 1E6));
		editor.commit();
	}

	/**
	 * Read last known location from shared preferences
	 * 
	 * @param context
	 * @return
	 */
	public static Location getLastKnownLocation(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Location location = new Location("LastKnownLocation");
		// When nothing was saved yet both default to 0, so the result is 0,0 rather than null.
		double lat = prefs.getInt(context
				.getString(R.string.pref_last_known_location_lat), 0) / 1E6;
		double lon = prefs.getInt(context
				.getString(R.string.pref_last_known_location_lon), 0) / 1E6;
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}
}
