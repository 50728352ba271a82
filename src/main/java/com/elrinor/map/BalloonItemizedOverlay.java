/*
 * One balloon view is created on the first tap and reused for every later tap. Each tap removes
 * the balloon from the map, fills it with the tapped item's title and snippet, and adds it back
 * anchored at the item's point. A click on the balloon calls onBalloonTap with the index of the
 * item last tapped, which subclasses override to act on the tap.
 */
package com.elrinor.map;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * A tapped item shows a balloon with its title and snippet above its marker; a tap on the balloon
 * goes to onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {
    private MapView mapView;
    private LinearLayout balloon;
    private TextView title;
    private TextView snippet;
    /**
     * Read by the click listener when the balloon is clicked, so it always refers to the item most
     * recently tapped.
     */
    private int balloonIndex;

    public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
        super(defaultMarker);
        this.mapView = mapView;
    }

    @Override
    protected boolean onTap(int index) {
        // Built lazily because it needs the map's context, and only once, so the views and the
        // listener are shared by all items.
        if (balloon == null) {
            // 8 dp in pixels: at density 2.0 this is 16 px on each side.
            int padding = (int) (8 * mapView.getResources().getDisplayMetrics().density);
            balloon = new LinearLayout(mapView.getContext());
            balloon.setOrientation(LinearLayout.VERTICAL);
            balloon.setBackgroundColor(Color.WHITE);
            balloon.setPadding(padding, padding, padding, padding);
            title = new TextView(mapView.getContext());
            title.setTextColor(Color.BLACK);
            title.setTypeface(null, Typeface.BOLD);
            snippet = new TextView(mapView.getContext());
            snippet.setTextColor(Color.DKGRAY);
            balloon.addView(title);
            balloon.addView(snippet);
            balloon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBalloonTap(balloonIndex);
                }
            });
        }

        // The balloon is removed before being added again, because a view that still has a parent
        // cannot be added a second time.
        hideBalloon();
        balloonIndex = index;
        Item item = getItem(index);
        title.setText(item.getTitle());
        snippet.setText(item.getSnippet());

        // Bottom of the balloon at the top of the item's marker.
        Drawable marker = item.getMarker(0);
        // Marker bounds set with a negative top, such as -40 for a 40 px pin, lift the balloon by
        // that amount. An item without its own marker gives 0, which anchors the balloon at the
        // point.
        int markerTop = marker != null ? marker.getBounds().top : 0;
        mapView.addView(balloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, markerTop));
        // Returning true consumes the tap.
        return true;
    }

    /**
     * Does nothing by default; the click listener ignores the return value.
     */
    protected boolean onBalloonTap(int index) {
        return false;
    }

    protected void hideBalloon() {
        // balloon is null before the first tap, so there is nothing to remove then.
        if (balloon != null) {
            mapView.removeView(balloon);
        }
    }
}
