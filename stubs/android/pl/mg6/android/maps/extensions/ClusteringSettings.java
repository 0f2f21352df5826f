// Stand-in for ClusteringSettings of android-maps-extensions (pl.mg6.android.maps.extensions, not
// served; marker clustering over the map renderer): what a cluster's marker looks like.
package pl.mg6.android.maps.extensions;

import com.google.android.gms.maps.model.MarkerOptions;

public class ClusteringSettings {

	/** The marker options (icon, anchor) of a cluster of the given number of markers. */
	public interface IconDataProvider {
		MarkerOptions getIconData(int markersCount);
	}
}
