package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.nbcuus300000594.R;

/**
 * Asks for login and password. The login and the md5 hash of the password are kept as the user's
 * credentials and returned as the extras "login" and "passhash" with RESULT_OK.
 *
 * Started with FROM_TELRATIX_SPLASH_EVENT, nobody waits for the result: the splash screen is then
 * opened again for the current event, which loads it with the stored credentials.
 */
public class TelratixLoginActivity extends TCActivity {

    /** Request code of the splash screen waiting for the credentials. */
    public static int RESULT_GET_LOGIN_AND_PASSHASH = 624;
    /** Request and result code of the fingerprint prompt. */
    public static int RESULT_FINGERPRINT = 625;

    public static String FROM_TELRATIX_SPLASH_EVENT = "from_telratix_splash_event";

    private EditText loginEditText;
    private EditText passwordEditText;
    private TelratixContainerButton sendButton;

    private String login;
    private String passhash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_telratix_login_credentials);
        init();
    }

    public void init() {
        Localization.setText((TextView) findViewById(R.id.login_label), "login_label_login", R.string.login_label_login);
        Localization.setHint((EditText) findViewById(R.id.login_username_input), "login_placeholder_username", R.string.login_placeholder_username);
        Localization.setHint((EditText) findViewById(R.id.login_password_input), "login_placeholder_password", R.string.login_placeholder_password);

        loginEditText = (EditText) findViewById(R.id.login_username_input);
        passwordEditText = (EditText) findViewById(R.id.login_password_input);

        sendButton = (TelratixContainerButton) findViewById(R.id.login_submit_button);
        sendButton.setText(Localization.getStringByName(this, "login_action_login", R.string.login_action_login));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    /**
     * Both fields must be filled. The password itself is never kept, only its hash.
     */
    private void submitLogin() {
        String enteredLogin = loginEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString();

        if (enteredLogin.isEmpty() || password.isEmpty()) {
            return;
        }

        login = enteredLogin;
        passhash = Converter.md5(password);

        // The stored credentials are the ones UserModule adds to later requests.
        SharedPreferences.Editor edit = UserModule.getAppUserModulePreferences(this).edit();
        edit.putString("login", login);
        edit.putString("passhash", passhash);
        edit.commit();

        // The fingerprint prompt is shown once, and only on devices with enrolled fingerprints.
        if (!SharedPreferenceHelper.Fingerprint.hasFingerprintPromptBeenShown(this)) {
            startActivityForResult(new Intent(this, FingerprintActivity.class), RESULT_FINGERPRINT);
        } else {
            loginDone();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FingerprintActivity answers the same way whether accepted or dismissed.
        if (requestCode == RESULT_FINGERPRINT) {
            loginDone();
        }
    }

    private void loginDone() {
        // With fingerprint login switched on, the credentials are kept for it per app and event.
        if (SharedPreferenceHelper.Fingerprint.isFingerprintEnabled(this) && App.id != null) {
            SharedPreferenceHelper.FingerprintLogin.setCredentials(this, App.id, Event.getInstance().getId(), login, passhash);
        }

        if (getIntent().getBooleanExtra(FROM_TELRATIX_SPLASH_EVENT, false)) {
            // The app data is already loaded; the splash screen only fetches the event again.
            Intent intent = new Intent(this, TelratixSplashActivity.class);
            intent.putExtra(TelratixSplashActivity.FROM_EVENT_LIST, true);
            intent.putExtra("eventid", Event.getInstance().getId());
            startActivity(intent);
        } else {
            Intent result = new Intent();
            result.putExtra("login", login);
            result.putExtra("passhash", passhash);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
