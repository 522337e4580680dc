package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Maps SupportMapFragment (the map renderer cannot be had here): a support
 * Fragment whose view is a plain empty FrameLayout, and whose getMap gives a GoogleMap that only
 * keeps the state set on it.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * The same map for the whole life of the fragment.
	 */
	public final GoogleMap getMap() {
		// Never null, whereas Google Maps' getMap gives null until the map is ready.
		return map;
	}
}
