/*
 * Shows one picture per media entry in a gallery, where each entry is an array of Media and the
 * first item typed "image", in any case, supplies the source URL. Entries that are null, have no
 * image, or whose source is empty or the text "null" show R.drawable.img_generic and are never
 * sent to the loader. The fullscreen flag, fixed at construction, chooses between full-size views
 * built directly and square views taken from an inflated layout. clearAdapter empties the cache of
 * this adapter's own ImageLoader.
 */
package com.elrinor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.utils.ImageLoader;

public class GalleryMediaAdapter extends BaseAdapter {
	
	/** Context. */
	private Context mContext;
	/** Media */
	private Media[][] media;
	/** Layout params. */
	private Gallery.LayoutParams params;
	/** Image loader. */
	private ImageLoader loader;
	/** Is it full screen? */
	private boolean isFullscreen;
	
	public GalleryMediaAdapter(Context context, Media[][] media, boolean isFullScreen) {
		mContext = context;
		this.media = media;
		isFullscreen = isFullScreen;
		loader = new ImageLoader(mContext);
		if (isFullscreen) {
			params = new Gallery.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {
			// Two thirds of the display width, e.g. 720 px gives 480; the non-fullscreen branch of
			// getView sets its own square size instead.
			params = new Gallery.LayoutParams(Constants.DISPLAY_WIDTH * 2 / 3, LayoutParams.MATCH_PARENT);
		}
	}
	
    public void clearAdapter() {
    	loader.clearCache();
    }
    
	@Override
	public int getCount() {
		return media.length;
	}
	
	@Override
	public Object getItem(int position) {
		return media[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; each call builds a new view.
		String photo = null;
		Media[] entry = media[position];
		if (entry != null) {
			// The break keeps only the first image-typed Media; later ones are ignored.
			for (Media m : entry) {
				if ("image".equalsIgnoreCase(m.type)) {
					photo = m.source;
					break;
				}
			}
		}
		if (isFullscreen) {
			ImageView fullImage = new ImageView(mContext);
			fullImage.setLayoutParams(params);
			// A source equal to "null" in any case counts as missing, as does an empty one.
			if (photo == null || photo.length() <= 0 || photo.equalsIgnoreCase("null")) {
				fullImage.setImageResource(R.drawable.img_generic);
			} else {
				loader.displayImage(photo, fullImage, R.drawable.img_error);
			}
			return fullImage;
		} else {
			// Only the R.id.image view is kept from the inflated layout, and it gets new Gallery
			// params below.
			ImageView dynamicImage = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.gallery_item_image, null).findViewById(R.id.image);
			// Side is 180 scaled by DISPLAY_SCALE, e.g. scale 1.5 gives 270 px; the cast drops any
			// fraction.
			int size  = (int) (180 * Constants.DISPLAY_SCALE);
			dynamicImage.setLayoutParams(new Gallery.LayoutParams(size, size));
			if (photo == null || photo.length() <= 0 || photo.equalsIgnoreCase("null")) {
				dynamicImage.setImageResource(R.drawable.img_generic);
			} else {
				loader.displayImage(photo, dynamicImage, R.drawable.img_error);
			}
			return dynamicImage;
		}
	}
	
}
