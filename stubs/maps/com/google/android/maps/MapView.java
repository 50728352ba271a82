// Stand-in for Google Maps v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it holds center, zoom and satellite, draws its overlays in order and hands
 * taps to them, topmost first. Children with MapView.LayoutParams are placed at their point.
 */
public class MapView extends ViewGroup {
    static final int MAX_ZOOM = 21;

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private boolean satellite;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private float downX;
    private float downY;

    /**
     * Built from a Context alone; a Maps v1 MapView created in code also needs an API key.
     */
    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
                for (int i = overlays.size() - 1; i >= 0; i--) {
                    if (overlays.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point p = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                projection.toPixels(lp.point, p);
                int left = p.x + lp.x - w / 2;
                int top = p.y + lp.y - h;
                child.layout(left, top, left + w, top + h);
            } else {
                child.layout(0, 0, w, h);
            }
        }
    }

    /** Places a child with its bottom center at point, moved by x, y pixels. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int x;
        public int y;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
        }
    }
}
