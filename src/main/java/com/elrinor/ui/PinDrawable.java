/*
 * Draws a map pin by compositing a base bitmap, a color-tinted content bitmap and either a centred
 * white text label or an icon into a cached ARGB back buffer. Each draw call scales that buffer
 * into the bounds. setColor marks the buffer stale and draw rebuilds it lazily. setAlpha and
 * setColorFilter act only on the final blit.
 */
package com.elrinor.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.R;

public class PinDrawable extends Drawable {
    protected Bitmap mBase;
    protected Bitmap mContent;
    protected Bitmap mMapPin;
    protected String mLabel;
    protected Resources mResources;
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mMapPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mColor;
    protected boolean mNeedRebuild;
    protected int mIconResId;
    protected Bitmap mIconBitmap;
    /**
     * Shared by all instances; at 0 the icon fills the full width-sized square.
     */
    protected static int padding = 0;
    
    /**
     * CLEAR mode zeroes every pixel, alpha included, so a rebuild starts from a transparent buffer
     * instead of the previous label or icon.
     */
    protected static final Paint sClearerPaint = new Paint();
    static {
        sClearerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }
    
    public PinDrawable(Resources res, int color, int iconResId) {
        // This must run before setColor, which reads the mResources set here.
        initBitmaps(res);
        setColor(color);
        setLabel(null);
        setIcon(iconResId);
        // The label constructor leaves the id at -1, which draw uses to skip the icon step.
        mIconBitmap = BitmapFactory.decodeResource(res, mIconResId);
    }
    
    public PinDrawable(Resources res, int color, String label) {
        initBitmaps(res);
        setColor(color);
        setLabel(label);
        setIcon(-1);
    }
    
    protected void initBitmaps(Resources res) {
        mResources = res;
        mBase = BitmapFactory.decodeResource(res, R.drawable.ic_pin_base);
        mContent = BitmapFactory.decodeResource(res, R.drawable.ic_pin_content);
    }
    
    public void setColor(int color) {
        if (mColor != color) {
            // The argument is a color resource id, resolved to ARGB here. The flag makes the next
            // draw repaint the back buffer.
            mColor = mResources.getColor(color);
            mNeedRebuild = true;
        }
    }
    
    private void setLabel(String label) {
        mLabel = label;
    }
    
    private void setIcon(int iconResId) {
        mIconResId = iconResId;
    }
    
    @Override
    public boolean isStateful() {
        return true;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return mBase != null ? mBase.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBase != null ? mBase.getHeight() : -1;
    }
    
    @Override
    public void draw(Canvas canvas) {
        // Tint pass: a multiply of 0xFF000000 zeroes each content pixel's RGB and adds mColor's,
        // keeping the pixel's alpha. For example, mColor 0xFF3366CC turns visible content pixels
        // into 33,66,CC.
        if (mNeedRebuild) {
            if (mMapPin == null) {
                // Allocated once at the base size; later rebuilds clear and reuse it.
                mMapPin = Bitmap.createBitmap(mBase.getWidth(), mBase.getHeight(), Bitmap.Config.ARGB_8888);
            }
            
            // Draw in back-buffer
            Canvas c = new Canvas(mMapPin);
            // Erase previous
            c.drawRect(0, 0, mMapPin.getWidth(), mMapPin.getHeight(), sClearerPaint);
            // Copy base
            c.drawBitmap(mBase, 0, 0, null);
            // Tint
            mPaint.setColorFilter(new LightingColorFilter(0xFF000000, mColor));
            // Copy content
            c.drawBitmap(mContent, 0, 0, mPaint);
            
            if (mLabel != null) {
                // Draw text
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Converts 14 density-independent pixels to device pixels, e.g. 28 at density 2.
                final float textSize = 14 * mResources.getDisplayMetrics().density;
                mPaint.setTextSize(textSize);
                mPaint.setFakeBoldText(true);
                mPaint.setColor(Color.WHITE);
                final float textLength = mPaint.measureText(mLabel);
                c.translate(0f, textSize);
                // After the translate, the baseline sits 1.5 × textSize from the top. x centres
                // the text, e.g. width 60 and text length 20 give x = 20.
                c.drawText(mLabel, (c.getWidth() - textLength)/2, textSize/2, mPaint);                
            }
            
            if (mIconResId != -1) {
                // layout icon
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setColor(Color.WHITE);
                
                // Both right and bottom use the canvas width, so the icon goes into a width-sized
                // square from the top-left.
                Rect rectDest = new Rect(padding, padding, c.getWidth() - padding, c.getWidth() - padding);
                c.drawBitmap(mIconBitmap, null, rectDest, mPaint);
            }
            
            // Back-buffer is up to date
            mNeedRebuild = false;
        }
        
        // The external alpha and filter live only on mMapPinPaint, so they never alter the tint
        // pass.
        canvas.drawBitmap(mMapPin, null, getBounds(), mMapPinPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mMapPinPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mMapPinPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
