/*
 * Shared settings read once, when the class is first loaded, and never reassigned except
 * IS_FOREGROUND. The display size and scale come from the system resources, not from an activity,
 * so they describe the whole screen. Every URL below is built by appending a path to SERVER_URL,
 * so the amersfoort.server property has to be set before this class loads for them to follow it.
 */
package com.elrinor;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;

public class Constants {

    /** True while one of the app's activities is resumed. */
    public static boolean IS_FOREGROUND = false;

    /**
     * SDK_INT compared with the ECLAIR code, so this is true on that release and every later one.
     */
    public static final boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;

    public static final int DISPLAY_WIDTH = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static final float DISPLAY_SCALE = Resources.getSystem().getDisplayMetrics().density;

    public static final Typeface APP_FONT = Typeface.SANS_SERIF;

    public static final String USER_AGENT = "CityWalk/1.0 (Android " + Build.VERSION.RELEASE + ")";

    /** The content server; the system property amersfoort.server points it elsewhere. */
    public static final String SERVER_URL = System.getProperty("amersfoort.server", "http://localhost:8080/");

    public static final String ABOUT_URL = SERVER_URL + "about.html";
    public static final String ROUTES_URL = SERVER_URL + "routes";
    public static final String PLACES_URL = SERVER_URL + "places/";
    public static final String PLACE_DETAILS_URL = SERVER_URL + "place/";
}
