package com.melvovio.app.utils.cardealer;

import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;

/**
 * A dealer account, with the fields of its JSON object.
 */
public class Account extends TCObject {

	public Account(JSONObject json) {
		super(json);
	}
}
