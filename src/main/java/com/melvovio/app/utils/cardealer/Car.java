package com.melvovio.app.utils.cardealer;

import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;

/**
 * A car of the user, with the fields of its JSON object.
 */
public class Car extends TCObject {

	public Car(JSONObject json) {
		super(json);
	}
}
