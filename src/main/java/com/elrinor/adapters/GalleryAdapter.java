/*
 * Shows a list of image URLs as gallery items, each an ImageView whose picture is requested from
 * one ImageLoader per adapter, built with R.drawable.img_progress. The isFullScreen flag picks
 * between framed thumbnails sized to their image and black views that fill the gallery.
 * clearAdapter calls the loader's stopThread and clearCache, then asks the gallery to redraw.
 */
package com.elrinor.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.elrinor.utils.ImageLoader;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    
    private Context context;
    private boolean isFullScreen = false;
    private ImageLoader loader;
    private ArrayList<String> imageUrls;
    
    public GalleryAdapter(Context context, ArrayList<String> imageUrls, boolean isFullScreen) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.isFullScreen = isFullScreen;
        // Each adapter gets its own loader instance, so clearing it here does not touch other
        // adapters' loaders.
        this.loader = new ImageLoader(context, R.drawable.img_progress);
    }
    
    public void clearAdapter() {
        loader.stopThread();
        loader.clearCache();
        // Notifying last means any items the gallery rebuilds call displayImage only after the
        // cache has been emptied.
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return imageUrls.size();
    }
    
    @Override
    public Object getItem(int pos) {
        return pos;
    }
    
    @Override
    public long getItemId(int pos) {
        return pos;
    }
    
    @Override
    public View getView(int position, View cView, ViewGroup parent) {
        // convertView is ignored: every call creates a fresh ImageView, so nothing from an earlier
        // item carries over, at the cost of one allocation per item.
        ImageView image = new ImageView(context);
        image.setBackgroundResource(R.drawable.frame);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!isFullScreen) {
            // Thumbnail: width follows the image's aspect ratio while height fills the gallery.
            image.setAdjustViewBounds(true);
            image.setBackgroundResource(R.drawable.frame);
            image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        } else {
            // Full screen: the black background replaces the frame set above, and the view fills
            // the gallery both ways.
            image.setBackgroundColor(Color.BLACK);
            image.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        loader.displayImage(imageUrls.get(position), image, R.drawable.img_error);
        return image;
    }
    
    class ViewHolder {
        ImageView image;
    }
    
}
