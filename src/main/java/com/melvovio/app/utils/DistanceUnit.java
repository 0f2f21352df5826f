package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The unit in which distances are shown, chosen in the settings.
 */
public enum DistanceUnit {
	KILOMETERS(R.string.unit_kilometers),
	MILES(R.string.unit_miles);

	private final int label;

	DistanceUnit(int label) {
		this.label = label;
	}

	public String getUnit(Context context) {
		return context.getString(label);
	}

	public static ArrayList<DistanceUnit> getAvailableUnits() {
		return new ArrayList<>(Arrays.asList(values()));
	}
}
