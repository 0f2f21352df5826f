// Stand-in for Google Maps' MarkerOptions (play-services-maps, a map renderer): a marker's place,
// icon and the point of the icon (in fractions of its size) that sits on the place.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	public LatLng position;
	public BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(android.R.drawable.star_on);
	public float anchorU = 0.5f;
	public float anchorV = 1f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
