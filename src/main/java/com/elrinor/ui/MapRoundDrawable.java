/*
 * Subclass of MapPinDrawable that keeps the parent's constructors and bitmap setup, then swaps the
 * base and pin bitmaps for round drawable resources.
 */
package com.elrinor.ui;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.actionbarsherlock.R;

public class MapRoundDrawable extends MapPinDrawable {
    public MapRoundDrawable(Resources res, int color, int iconResId) {
        super(res, color, iconResId);
    }
    
    public MapRoundDrawable(Resources res, int color, String letter) {
        super(res, color, letter);
    }
    
    @Override
    protected void initBitmaps(Resources res) {
        super.initBitmaps(res);
        
        // Assigned after super.initBitmaps, so these round images overwrite what the parent loaded
        // into the same fields.
        mBase = BitmapFactory.decodeResource(res, R.drawable.map_round_base);
        mPin = BitmapFactory.decodeResource(res, R.drawable.map_round_pin);
    }    
}
