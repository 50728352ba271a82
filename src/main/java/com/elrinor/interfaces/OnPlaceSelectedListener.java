/*
 * Callback that receives the id of the place the user selected.
 */
package com.elrinor.interfaces;

public interface OnPlaceSelectedListener {
	public void onPlaceSelected(String placeId);
}
