// Stand-in for Google Maps' Marker (play-services-maps, a map renderer): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {

	public final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
