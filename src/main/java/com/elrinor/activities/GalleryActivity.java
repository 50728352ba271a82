/*
 * Shows a full-screen gallery of one place's media and lets the user choose an item. It reads the
 * place's media_items JSON from the places provider, parses it into groups of Media, and hands the
 * groups to GalleryMediaAdapter. Tapping an item finishes the activity and passes the tapped
 * position back as the result code.
 */
package com.elrinor.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.actionbarsherlock.R;
import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.adapters.GalleryMediaAdapter;
import com.elrinor.providers.PlacesContentProvider;

public class GalleryActivity extends SherlockActivity {

    private Gallery gallery;
    private GalleryMediaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries extras. A missing place id still yields a query,
        // but it matches no row.
        String placeId = extras.getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID");

        String[] projection = new String[] {
                "_id",
                "place_id",
                "media_items"
        };

        String selection = "place_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(placeId) };

        Cursor c = getContentResolver().query(PlacesContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
        // The activity then owns the cursor's lifecycle, so it is not closed here.
        startManagingCursor(c);

        // With no matching row the gallery is never set up and adapter stays null, which onDestroy
        // checks.
        if(c.moveToFirst()) {
            // Get group images
            String media = c.getString(c.getColumnIndex("media_items"));
            // Maps JSON keys written in lower_case_with_underscores onto the Media fields.
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
            Media[][] mediaItems = null;

            if(media != null) {
                try {
                    // Malformed JSON is ignored, leaving mediaItems null, and that null is what
                    // the adapter receives.
                    mediaItems = gson.fromJson(media, Media[][].class);
                } catch (JsonSyntaxException e) {}
            }

            gallery = (Gallery) findViewById(R.id.full_screen_gallery);
            gallery.setCallbackDuringFling(false);
            adapter = new GalleryMediaAdapter(this, mediaItems, true);
            gallery.setAdapter(adapter);
            gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The result code is the tapped position: tapping the third item returns 2.
                    setResult(position);
                    finish();

                    if(Constants.SUPPORTS_ECLAIR) {
                        // Called after finish so the exit uses a fade instead of the default
                        // transition.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            });
            // Starts on the position the caller asked for, or 0 when that extra is absent.
            gallery.setSelection(extras.getInt("com.elrinor.amersfoort.intent.EXTRA_SELECTION"));
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the place row was not found, because the adapter is only created inside that
        // branch.
        if (adapter != null) {
            adapter.clearAdapter();
        }
        super.onDestroy();
    }

}
