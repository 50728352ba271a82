package com.elrinor.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * A pin whose tinted content is mPin, which subclasses may replace in initBitmaps.
 */
public class MapPinDrawable extends PinDrawable {
    // No initializer: initBitmaps sets it from PinDrawable's constructor, before field initializers run.
    protected Bitmap mPin;

    public MapPinDrawable(Resources res, int color, int iconResId) {
        super(res, color, iconResId);
    }

    public MapPinDrawable(Resources res, int color, String label) {
        super(res, color, label);
    }

    @Override
    protected void initBitmaps(Resources res) {
        super.initBitmaps(res);
        mPin = mContent;
    }

    @Override
    public void draw(Canvas canvas) {
        mContent = mPin;
        super.draw(canvas);
    }
}
