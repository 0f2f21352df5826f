// Stand-in for Google Maps' UiSettings (play-services-maps, a map renderer): the stand-in's map has
// no gestures, so there are none to turn off.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
