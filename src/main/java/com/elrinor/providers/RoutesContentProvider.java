/*
 * The routes table, holding the id, name and description of each route, read by the route list and
 * the description screen.
 */
package com.elrinor.providers;

import android.net.Uri;

public class RoutesContentProvider extends TableContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.elrinor.amersfoort.routes/routes");

    public RoutesContentProvider() {
        super("routes", "route_id TEXT, name TEXT, description TEXT");
    }
}
