package com.melvovio.app.utils.cardealer;

import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;

/**
 * A planning code of the dealer, with the fields of its JSON object.
 */
public class Planning extends TCObject {

	public Planning(JSONObject json) {
		super(json);
	}
}
