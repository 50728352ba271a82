/*
 * Downloads a route's places as JSON, turns each into a row of content values and replaces that
 * route's rows in the places content provider. Gson maps snake_case JSON keys onto the Place
 * fields; each row also gets its distance from the saved last known location and a timestamp
 * shared by the batch. A failed request, an unparseable body or a missing "places" key returns
 * false and leaves stored rows untouched.
 */
package com.elrinor.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Constants;
import com.elrinor.Place;
import com.elrinor.providers.PlacesContentProvider;

public class PlaceUtils {	

	/**
	 * Downloads and saves places for a specific route into local database
	 * 
	 * @param context
	 * @param routeId
	 * @return true on success false otherwise
	 */
	public static boolean getPlaces(Context context, String routeId) {
		// One timestamp for the whole batch; the delete below keys on it.
		long updateTime = System.currentTimeMillis();
		ContentResolver contentResolver = context.getContentResolver();
		// Gives 0,0 if no location was ever saved, so distances are then measured from that point.
		Location currentLocation = LastKnownLocationHelper.getLastKnownLocation(context);
		String url = Constants.PLACES_URL + routeId;		
		String jsonStr = RequestHelper.getJsonString(context, url, Constants.USER_AGENT);
		if (jsonStr != null) {
			Place[] places = null;
			try {
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
				JsonObject jobject = new JsonParser().parse(jsonStr).getAsJsonObject();
				places = gson.fromJson(jobject.get("places"), Place[].class);
				// A missing "places" key reaches fromJson as null, and it returns null.
				if (places == null)
					return false;
			} catch (JsonSyntaxException e) {
				return false;
			} catch (IllegalStateException e) {
				// An empty body or a top-level array holds no object.
				return false;
			}

			ContentValues[] placeValues = new ContentValues[places.length];
			for (int i=0; i<places.length; i++) {
				placeValues[i] = new ContentValues();
				placeValues[i].put("route_id", routeId);				
				placeValues[i].put("place_id", places[i].placeId);
				placeValues[i].put("name", places[i].name);
				placeValues[i].put("description", places[i].description);
				placeValues[i].put("lat", places[i].lat);
				placeValues[i].put("lon", places[i].lon);
				placeValues[i].put("geofence", places[i].geoFence);
				placeValues[i].put("pin", places[i].pin);
				placeValues[i].put("next", places[i].nextPlaceId);
				placeValues[i].put("prev", places[i].prevPlaceId);
				// Places without an alert get null in both alert columns.
				placeValues[i].put("alert_type", (places[i].alert != null) ? places[i].alert.type : null);
				placeValues[i].put("alert_source", (places[i].alert != null) ? places[i].alert.source : null);
				placeValues[i].put("is_map_point", places[i].isMapPoint);
				placeValues[i].put("is_locked", places[i].isLocked);
				placeValues[i].put("has_data", false); // default value for new place
				//Calculate distance to the current device location
				Location loc = new Location("json");
				loc.setLatitude(places[i].lat);
				loc.setLongitude(places[i].lon);
				// distanceTo gives meters as a float.
				float distance = loc.distanceTo(currentLocation);
				placeValues[i].put("distance", distance);			
				placeValues[i].put("timestamp", updateTime);
			}
			//Delete all older records for this route before inserting
			contentResolver.delete(PlacesContentProvider.CONTENT_URI, 
					"route_id = ? AND timestamp != " + updateTime, new String[] { routeId });
			contentResolver.bulkInsert(PlacesContentProvider.CONTENT_URI, placeValues);
			return true;
		}
		return false;
	}	
}
