/*
 * Callback that receives the id of the route the user selected.
 */
package com.elrinor.interfaces;

public interface OnRouteSelectedListener {
	public void onRouteSelected(String routeId);
}
