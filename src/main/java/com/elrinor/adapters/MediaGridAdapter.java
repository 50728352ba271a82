/*
 * Fills a grid with one cell per media entry, each cell showing the entry's picture and, when one
 * exists, an HTML caption. Cells are recycled through convertView and a ViewHolder, so every bind
 * overwrites both the image and the caption state left by an earlier entry. Each cell is a square
 * sized from the display width. clearAdapter empties the cache of this adapter's own ImageLoader.
 */
package com.elrinor.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.Constants;
import com.elrinor.Media;
import com.elrinor.utils.ImageLoader;

public class MediaGridAdapter extends BaseAdapter {
	
	/** Context. */
	private Context mContext;
	/** Media */
	private Media[][] media;
	/** Layout params. */
	private AbsListView.LayoutParams params;
	/** Image loader. */
	private ImageLoader loader;
	
	public MediaGridAdapter(Context context, Media[][] media) {
		mContext = context;
		this.media = media;
		loader = new ImageLoader(mContext);
		// Integer division: a 1080 px display gives 360 px cells, and leftover pixels are dropped.
		int size = Constants.DISPLAY_WIDTH / 3;
		params = new AbsListView.LayoutParams(size, size);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, null);
			// Params are set only when a cell is created; recycled cells keep them.
			convertView.setLayoutParams(params);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			// The tag holds the child lookups so rebinding a recycled cell skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String image = null;
		String caption = null;
		Media[] entry = media[position];
		if (entry != null) {
			// There is no break, so with several image or text items the last of each kind wins.
			for (Media m : entry) {
				if ("image".equalsIgnoreCase(m.type)) {
					image = m.source;
				} else if ("text".equalsIgnoreCase(m.type)) {
					caption = m.source;
				}
			}
		}
		if (image != null) {
			loader.displayImage(image, holder.image, 0);
		} else {
			// A recycled cell would still show the previous entry's picture.
			holder.image.setImageDrawable(null);
		}
		if (caption != null) {
			// The caption source is read as HTML markup and shown as styled spans.
			holder.text.setText(Html.fromHtml(caption), TextView.BufferType.SPANNABLE);
			holder.text.setVisibility(View.VISIBLE);
		} else {
			// GONE also hides a caption left visible by a recycled cell.
			holder.text.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView image;
		public TextView text;
	}
	
}
