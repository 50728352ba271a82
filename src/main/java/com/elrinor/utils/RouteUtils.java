package com.elrinor.utils;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Constants;
import com.elrinor.providers.RoutesContentProvider;

/**
 * Static helpers only; no state is kept between calls.
 */
public class RouteUtils {
	
	/**
	 * Downloads the routes and saves them into the local database in place of the old ones
	 * 
	 * @return true on success false otherwise
	 */
	public static boolean getRoutes(Context context, String routeId) {
		String jsonStr = RequestHelper.getJsonString(context, Constants.ROUTES_URL, Constants.USER_AGENT);
		if (jsonStr == null)
			return false;
		JsonArray routes;
		try {
			routes = new JsonParser().parse(jsonStr).getAsJsonObject().getAsJsonArray("routes");
		} catch (JsonSyntaxException e) {
			return false;
		} catch (IllegalStateException e) {
			// An empty body or a top-level array holds no object.
			return false;
		}
		if (routes == null)
			return false;

		ContentValues[] routeValues = new ContentValues[routes.size()];
		for (int i = 0; i < routes.size(); i++) {
			JsonObject route = routes.get(i).getAsJsonObject();
			routeValues[i] = new ContentValues();
			routeValues[i].put("route_id", route.get("route_id").getAsString());
			routeValues[i].put("name", route.get("name").getAsString());
			routeValues[i].put("description", route.get("description").getAsString());
		}
		context.getContentResolver().delete(RoutesContentProvider.CONTENT_URI, null, null);
		context.getContentResolver().bulkInsert(RoutesContentProvider.CONTENT_URI, routeValues);
		return true;
	}
}
