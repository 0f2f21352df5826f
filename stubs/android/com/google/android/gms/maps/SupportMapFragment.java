// Stand-in for Google Maps' SupportMapFragment (play-services-maps, a map renderer, with the old
// getMap()): a support fragment whose view is the plain map view of GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(inflater.getContext());
		return map.view;
	}

	/** The map of this fragment's view; null until the view is made. */
	public GoogleMap getMap() {
		return map;
	}
}
