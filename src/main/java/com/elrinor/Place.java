/*
 * Plain data for one place of a route, plus a check of whether the place's stored quiz holds any
 * questions. The check reads the quiz column of the places provider and parses it as JSON into
 * QuizQuestion objects with Gson.
 */
package com.elrinor;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elrinor.providers.PlacesContentProvider;

public class Place {
    public String placeId;
    public String name;
    public String description;
    public double lat;
    public double lon;
    /** Radius in metres around lat/lon in which the place unlocks. */
    public float geoFence;
    public String pin;
    public String nextPlaceId;
    public String prevPlaceId;
    public Media alert;
    public boolean isMapPoint;
    public boolean isLocked;

    /**
     * @return true when the stored quiz of the place holds a question
     */
    public static boolean hasQuiz(Context context, String placeId) {
        QuizQuestion[] questions = null;
        // String.valueOf turns a null placeId into the text "null", so the query matches nothing
        // rather than failing.
        Cursor c = context.getContentResolver().query(PlacesContentProvider.CONTENT_URI, new String[] { "quiz" },
                "place_id = ?", new String[] { String.valueOf(placeId) }, null);
        // Only the first matching row counts; a missing row or a null quiz column leaves questions
        // null, so the method returns false.
        if (c.moveToFirst() && c.getString(0) != null) {
            try {
                // Snake-case naming maps JSON keys such as quiz_id onto fields such as quizId.
                // Malformed JSON is swallowed, leaving questions null, which again yields false.
                questions = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create().fromJson(c.getString(0), QuizQuestion[].class);
            } catch (JsonSyntaxException e) {
            }
        }
        c.close();
        return questions != null && questions.length > 0;
    }
}
