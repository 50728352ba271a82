/*
 * Callback that hands over the media groups the user selected.
 */
package com.elrinor.interfaces;

import com.elrinor.Media;

public interface OnMediaGroupSelectedListener {
	public void onMediaGroupSelected(Media[] mediaGroups);
}
