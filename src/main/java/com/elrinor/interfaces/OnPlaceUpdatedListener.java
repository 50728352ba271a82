/*
 * Callback that receives the id of a place whose data changed.
 */
package com.elrinor.interfaces;

public interface OnPlaceUpdatedListener {
	public void onPlaceUpdated(String placeId);
}
