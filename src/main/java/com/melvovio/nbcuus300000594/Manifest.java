/*
 * Holds the app's custom permission names as string constants, each prefixed with the package
 * name.
 */
package com.melvovio.nbcuus300000594;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.melvovio.nbcuus300000594.permission.C2D_MESSAGE";
		public static final java.lang.String MAPS_RECEIVE = "com.melvovio.nbcuus300000594.permission.MAPS_RECEIVE";
	}
}
