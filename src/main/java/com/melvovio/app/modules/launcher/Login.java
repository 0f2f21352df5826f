package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;

import com.melvovio.app.TCActivity;

/**
 * The login screen. Callers add the extras "homebutton" (whether the screen offers a way back) and
 * "isPincode" (a pincode instead of a login and password).
 */
public class Login extends TCActivity {

	public static Intent getLoginIntent(Context context) {
		return new Intent(context, Login.class);
	}
}
