package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.AppParser;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The login screen. Callers add the extras "homebutton" (whether the screen offers a way back) and
 * "isPincode" (a pincode instead of a login and password).
 *
 * The login is proven with a getApp request carrying it; once the server accepts it, the login and
 * the md5 hash of the password are stored in the app's user preferences. A caller waiting for the
 * result gets RESULT_OK with its "launcherid", or 415 when it asked to "restart"; without a caller
 * (the splash, a logout) the app is opened.
 */
public class Login extends TCActivity {

	private EditText loginEditText;
	private EditText passwordEditText;
	private TextView messageView;
	private Button sendButton;
	private boolean isPincode;

	public static Intent getLoginIntent(Context context) {
		return new Intent(context, Login.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("homebutton", false));

		isPincode = getIntent().getBooleanExtra("isPincode", false);
		loginEditText = (EditText) findViewById(R.id.login_username_input);
		passwordEditText = (EditText) findViewById(R.id.login_password_input);
		messageView = (TextView) findViewById(R.id.login_message);

		// A pincode is typed in the password field alone.
		if (isPincode) {
			loginEditText.setVisibility(View.GONE);
			Localization.setText((TextView) findViewById(R.id.login_label), "login_label_pincode", R.string.login_label_pincode);
			Localization.setHint(passwordEditText, "login_placeholder_pincode", R.string.login_placeholder_pincode);
		} else {
			Localization.setText((TextView) findViewById(R.id.login_label), "login_label_login", R.string.login_label_login);
			Localization.setHint(loginEditText, "login_placeholder_username", R.string.login_placeholder_username);
			Localization.setHint(passwordEditText, "login_placeholder_password", R.string.login_placeholder_password);
		}

		sendButton = (Button) findViewById(R.id.login_submit_button);
		sendButton.setText(Localization.getStringByName(this, "login_action_login", R.string.login_action_login));
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitLogin();
			}
		});
	}

	/**
	 * Both fields must be filled before anything is sent. A pincode is both the login and the
	 * password.
	 */
	private void submitLogin() {
		final String password = passwordEditText.getText().toString();
		final String login = isPincode ? password.trim() : loginEditText.getText().toString().trim();

		if (login.isEmpty() || password.isEmpty()) {
			showMessage(Localization.getStringByName(this, "login_error_empty", R.string.login_error_empty));
			return;
		}

		messageView.setVisibility(View.GONE);
		sendButton.setEnabled(false);
		final String passhash = Converter.md5(password);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String error = checkLogin(login, passhash);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendButton.setEnabled(true);
						if (error != null) {
							showMessage(error);
						} else {
							loginDone(login, passhash);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Asks getApp with the login, as the app's own sync does. Returns null when the server accepts
	 * the login, else the message to show.
	 */
	private String checkLogin(String login, String passhash) {
		List<NameValuePair> postparams = new ArrayList<NameValuePair>();
		postparams.add(new BasicNameValuePair("appid", App.id));
		postparams.add(new BasicNameValuePair("bundleid", getPackageName()));
		postparams.add(new BasicNameValuePair("lang", User.getLanguage(this, Event.getInstance().getId())));
		postparams.addAll(UserModule.getUserCredentialsByLoginAndHash(this, login, passhash));

		byte[] response = read(Internet.requestInputstream("getApp", postparams, this, true));
		if (response == null)
			return Localization.getStringByName(this, "login_error_failed", R.string.login_error_failed);

		AppParser.Action action = new AppParser(this).parseGetApp(new ByteArrayInputStream(response), true);
		if (action == AppParser.Action.Continue)
			return null;

		String message = serverMessage(response);
		return message != null ? message : Localization.getStringByName(this, "login_error_failed", R.string.login_error_failed);
	}

	/**
	 * The text the server gives with a refused login: the "error" of its checklogin, else its own
	 * "error".
	 */
	private static String serverMessage(byte[] response) {
		String message = null;
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response), "UTF-8"));
			reader.setLenient(true);
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("checklogin") && reader.peek() == JsonToken.BEGIN_OBJECT) {
					reader.beginObject();
					while (reader.hasNext()) {
						if (reader.nextName().equals("error") && reader.peek() == JsonToken.STRING)
							message = reader.nextString();
						else
							reader.skipValue();
					}
					reader.endObject();
				} else if (name.equals("error") && message == null && reader.peek() == JsonToken.STRING) {
					message = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	/** The whole answer, or null when there is none. */
	private static byte[] read(InputStream in) {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	private void loginDone(String login, String passhash) {
		// The stored credentials are the ones UserModule adds to later requests.
		SharedPreferences.Editor edit = UserModule.getAppUserModulePreferences(this).edit();
		edit.putString("login", login);
		edit.putString("passhash", passhash);
		edit.commit();

		if (getCallingActivity() != null) {
			if (getIntent().getBooleanExtra("restart", false)) {
				setResult(415);
			} else {
				Intent result = new Intent();
				result.putExtra("launcherid", getIntent().getStringExtra("launcherid"));
				setResult(RESULT_OK, result);
			}
		} else {
			AppLauncherUtil.open(this, getIntent());
		}
		finish();
	}
}
