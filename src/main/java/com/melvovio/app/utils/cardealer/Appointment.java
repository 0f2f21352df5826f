package com.melvovio.app.utils.cardealer;

import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;

/**
 * An appointment at the dealer, with the fields of its JSON object.
 */
public class Appointment extends TCObject {

	public Appointment(JSONObject json) {
		super(json);
	}
}
