/*
 * Feeds a swipeable pager with one details page per place in a list held by reference, so changes
 * to that list show in the pager only after notifyDataSetChanged. Each page's fragment is built
 * from its place's id alone. getItemPosition maps a live fragment back to its list index by
 * scanning for that id with getPlacePosition.
 */
package com.elrinor.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.elrinor.Place;
import com.elrinor.fragments.DetailsFragment;

import java.util.ArrayList;

public class DetailsFragmentPagerAdapter extends FragmentStatePagerAdapter {
	
	/** ArrayList containing all places in a current context. */
	private ArrayList<Place> mPlaces;
	
	public DetailsFragmentPagerAdapter(FragmentManager fm, ArrayList<Place> places) {
		super(fm);
		mPlaces = places;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Pages carry only the place id, not the Place object.
		return DetailsFragment.newInstance(mPlaces.get(position).placeId);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// The pager passes a page's fragment; a page whose place has left the list is dropped.
		if (object != null && object instanceof Fragment) {
			// getArguments must be non-null here, so every fragment handed to this pager needs
			// that argument bundle.
			int position = getPlacePosition(((Fragment) object).getArguments().getString("com.elrinor.amersfoort.intent.EXTRA_PLACE_ID"));
			// Example: a place moved from index 4 to 2 returns 2, so the pager moves the page; a
			// missing id gives POSITION_NONE and the page is removed.
			return (position != -1) ? position : POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}
	
	public Place getPlace(int position) {
		return mPlaces.get(position);
	}
	
	/**
	 * Linear scan with TextUtils.equals; a null id or no match gives -1, and with duplicate ids
	 * the lower index wins.
	 */
	public int getPlacePosition(String placeId) {
		if (placeId != null) {
			for (int i = 0, n = getCount(); i < n; i++) {
				Place place = mPlaces.get(i);
				if (TextUtils.equals(placeId, place.placeId)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	@Override
	public int getCount() {
		return mPlaces.size();
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are 1-based: position 0 shows "1".
		return String.valueOf(position+1);
	}
	
}
