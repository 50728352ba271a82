/*
 * Binds cursor rows to gallery items that show a pin label or a locked icon, with connector lines
 * on either side. Rows are read by column name (is_locked, pin, place_id and name), so the
 * cursor's query must supply these columns. The left line is hidden on the first row and the right
 * line on the last. getPlaceId and getPlaceName move the adapter's cursor to a row and return null
 * when the position is outside it.
 */
package com.elrinor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.elrinor.Constants;

public class NavigationCursorAdapter extends CursorAdapter {
	
	/** Layout params. */
	private Gallery.LayoutParams params;
	
	public NavigationCursorAdapter(Context context, Cursor cursor, int flags) {
		super(context, cursor, flags);
		// A quarter of display width times DISPLAY_SCALE, truncated: width 720 and scale 1.5 give
		// 270 px.
		int w = (int) (Constants.DISPLAY_WIDTH * Constants.DISPLAY_SCALE / 4.0f);
		params = new Gallery.LayoutParams(w, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View newView = LayoutInflater.from(context).inflate(R.layout.gallery_item_navigation, null);
		// Every item shares this one params object, so all items get the same width.
		newView.setLayoutParams(params);
		return newView;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView pin = (TextView) view.findViewById(R.id.pin);
		ImageView leftLine = (ImageView) view.findViewById(R.id.line_left);
		ImageView rightLine = (ImageView) view.findViewById(R.id.line_right);
		ImageView locked = (ImageView) view.findViewById(R.id.locked);
		// Only the integer 1 counts as locked; 0 or any other value shows the pin.
		boolean isLocked = cursor.getInt(cursor.getColumnIndex("is_locked")) == 1;
		if (isLocked) {
			// Clearing the text matters because views are recycled and may still carry a previous
			// row's pin.
			pin.setText("");
			locked.setVisibility(View.VISIBLE);
		} else {
			String pinText = cursor.getString(cursor.getColumnIndex("pin"));
			// A missing, empty or literal "null" pin becomes blank.
			if (pinText == null || pinText.length() == 0 || pinText.equalsIgnoreCase("null")) {
				pinText = "";
			}
			pin.setText(pinText);
			locked.setVisibility(View.GONE);
		}
		// INVISIBLE keeps the line's space in the layout, unlike GONE, so items keep the same
		// shape at both ends.
		leftLine.setVisibility(cursor.isFirst() ? View.INVISIBLE : View.VISIBLE);
        rightLine.setVisibility(cursor.isLast() ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Returns place id. 
	 * @param position Position in cursor.
	 * @return Place id.
	 */
	public String getPlaceId(int position) {
		String placeId = null;
		Cursor cursor = getCursor();
		// moveToPosition returns false for positions outside 0 to count-1, which leaves the result
		// null; on success the cursor stays on this row.
		if (cursor.moveToPosition(position)) {
			placeId = cursor.getString(cursor.getColumnIndex("place_id"));
		}
		return placeId;
	}
	
    /**
     * Returns place name.
     * @param position Position in cursor.
     * @return Place name.
     */
    public String getPlaceName(int position) {
    	String placeName = null;
    	Cursor cursor = getCursor();
    	// Same lookup as getPlaceId, reading the name column instead.
    	if (cursor.moveToPosition(position)) {
    		placeName = cursor.getString(cursor.getColumnIndex("name"));
    	}
    	return placeName;
    }
	
}
