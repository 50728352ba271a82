package com.elrinor.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Constants;
import com.elrinor.providers.PlacesContentProvider;
import com.elrinor.utils.RequestHelper;

/**
 * Downloads the media groups and the quiz of one place into its row; a failed download leaves the
 * row as it was.
 */
public class PlaceDetailsUpdateService extends IntentService {

    public PlaceDetailsUpdateService() {
        super("PlaceDetailsUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String placeId = intent.getStringExtra("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");
        String jsonStr = RequestHelper.getJsonString(this, Constants.PLACE_DETAILS_URL + placeId, Constants.USER_AGENT);
        if (jsonStr == null)
            return;
        JsonObject details;
        try {
            details = new JsonParser().parse(jsonStr).getAsJsonObject();
        } catch (JsonSyntaxException e) {
            return;
        } catch (IllegalStateException e) {
            // An empty body or a top-level array holds no object.
            return;
        }

        ContentValues values = new ContentValues();
        values.put("media_items", String.valueOf(details.get("media_items")));
        values.put("quiz", String.valueOf(details.get("quiz")));
        values.put("has_data", true);
        getContentResolver().update(PlacesContentProvider.CONTENT_URI, values, "place_id = ?",
                new String[] { String.valueOf(placeId) });
    }
}
