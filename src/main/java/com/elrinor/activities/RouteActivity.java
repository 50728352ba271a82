/*
 * Base for route screens: on creation it reads the route id from the launching intent, looks up
 * that route's name in the routes provider, and shows it as the action bar title when both exist.
 * Subclasses then use routeId for their own queries and intents.
 */
package com.elrinor.activities;

import android.database.Cursor;
import android.os.Bundle;

import com.elrinor.interfaces.OnPlaceSelectedListener;
import com.elrinor.providers.RoutesContentProvider;

public abstract class RouteActivity extends AlertFragmentActivity implements OnPlaceSelectedListener {
    
    /**
     * Null when the intent has no route id extra.
     */
    protected String routeId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        routeId = getIntent().getStringExtra("com.elrinor.amersfoort.intent.EXTRA_ROUTE_ID");
        String title = getRouteTitle(routeId);
        
        if (title != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
    
    
    /**
     * Returns the name from the first matching row. It returns null when routeId is null or no row
     * matches, and the cursor is closed either way.
     */
    private String getRouteTitle(String routeId) {
        String title = null;

        if (routeId != null) {
            Cursor c = getContentResolver().query(RoutesContentProvider.CONTENT_URI, null,
                    "route_id = ?",
                    new String[] { routeId }, null);
            if (c.moveToFirst()) {
                title = c.getString(c.getColumnIndex("name"));
            }
            c.close();
        }

        return title;
    }
}
