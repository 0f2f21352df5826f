/*
 * Lets a user who lost their access code ask for it by email. submitEmail checks the typed address
 * and passes it to BackgroundTaskUtil.performOperation, with this activity as the IBackgroundTask
 * callback. preTask locks the screen. performTask posts the email to four regional endpoints one
 * after another and folds their JSON replies into one int code. postTask unlocks the screen and
 * shows a dialog for that code, and cancelTask only unlocks it. The screen is closed only after a
 * success dialog is acknowledged.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TelratixLostAccessCodeActivity extends TCActivity implements BackgroundTaskUtil.IBackgroundTask {

    private EditText emailEditText;
    private TelratixContainerButton sendButton;

    /**
     * Result codes passed from performLostAccessCodeTask to the switch in postTask; -1 means none
     * of them applied, and postTask then shows nothing.
     */
    private final int MAIL_SENT = 1;
    private final int INVALID_EMAIL = 2;
    private final int EMAIL_NOT_FOUND = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_telratix_lost_access_code);
        init();
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against that layout
     * and would return null before it.
     */
    public void init() {

        // Translate the input fields and button
        Localization.setText((TextView) findViewById(R.id.access_code_lost_label), "lostcode_label_lost_access_code");
        Localization.setHint((EditText) findViewById(R.id.access_code_lost_email_input), "lostcode_placeholder_email");
        Localization.setText((TelratixContainerButton) findViewById(R.id.access_code_lost_submit_button), "lostcode_action_sendmail");

        // register views
        emailEditText = (EditText) findViewById(R.id.access_code_lost_email_input);
        sendButton = (TelratixContainerButton) findViewById(R.id.access_code_lost_submit_button);

        // set listeners
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

    }

    private void submitEmail() {

        String email = emailEditText.getText().toString();

        // Validate the email input
        if (StringUtil.isNullOREmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches()) {
            Toast.makeText(getApplicationContext(), Localization.getStringByName(getApplicationContext(), "general_alert_message_provide_valid_email"), Toast.LENGTH_SHORT).show();
            return;
        }

        // Perform the lost accesscode API call
        BackgroundTaskUtil.performOperation(this, "Lost Access Code", email);
    }


    /**
     * Used for the success message as well as errors; finishActivity true closes the screen when
     * OK is pressed, and setCancelable(false) makes OK the only way to dismiss the dialog.
     */
    private void showErrorDialog(String error, final boolean finishActivity) {
        new AlertDialog.Builder(this)
                .setMessage(error)
                .setPositiveButton(Localization.getStringByName(getApplicationContext(), "general_alert_button_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishActivity) {
                            finish();
                        }
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void preTask(String tag) {
        if (sendButton != null) {
            sendButton.showProgressBar();
        }
        emailEditText.setEnabled(false);
        // FLAG_NOT_TOUCHABLE blocks every touch on the window, so the button cannot be pressed
        // again while the requests run; postTask and cancelTask clear it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public Object performTask(String tag, Object input) {
        return performLostAccessCodeTask((String) input);
    }

    /**
     * Every URL is called, even after one reports success, and the flags only ever turn true, so
     * the result goes by priority: sent beats invalid, which beats not found. Example: EU answers
     * 400 with the not-found message and US answers 200, which gives MAIL_SENT.
     */
    private Object performLostAccessCodeTask(String email) {

        // put the urls in the list.
        ArrayList<String> urls = new ArrayList<String>();
        urls.add(getContext().getResources().getString(R.string.base_api_url_eu) + "accesscode/lost");
        urls.add(getContext().getResources().getString(R.string.base_api_url_syd) + "accesscode/lost");
        urls.add(getContext().getResources().getString(R.string.base_api_url_us) + "accesscode/lost");
        urls.add(getContext().getResources().getString(R.string.base_api_url_uat) + "accesscode/lost");

        boolean isMailSent = false;
        boolean isInvalidEmail = false;
        boolean isEmailNotFound = false;

        // iterate over the urls and perform calls
        JSONObject response = null;
        for (String url : urls) {

            // Perform the API call
            response = performTask(getContext(), url, email);

            // a null response means no response or connection error
            if (response != null) {

                // grab status and deal with it
                String status = response.optString("httpstatus", "");

                // mail was sent by this server
                if ("200".equals(status)) {
                    isMailSent = true;
                }
                // bad request, check the error message
                else if ("400".equals(status)) {

                    String errorMessage = response.optString("error", "");
                    if (!StringUtil.isNullOREmpty(errorMessage)) {

                        // Only these two exact messages are recognised; any other 400 message
                        // leaves the flags unchanged.
                        if ("Parameter not set".equals(errorMessage)) {
                            isInvalidEmail = true;
                        } else if ("No events with accesscode for this e-mail address found.".equals(errorMessage)) {
                            isEmailNotFound = true;
                        }
                    }
                }
            }
        }

        // If no server answers, or none answers with a recognised status, all flags stay false and
        // -1 is returned.
        return isMailSent ? MAIL_SENT : isInvalidEmail ? INVALID_EMAIL : isEmailNotFound ? EMAIL_NOT_FOUND : -1;
    }

    /**
     * Overload of the interface's performTask with different parameters; returns null when
     * offline, when the body is empty, or when it is not valid JSON, and the caller treats each of
     * these as no answer from that server.
     */
    private JSONObject performTask(Context context, String url, String email) {

        // build request params
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("email", email));

        String contents = null;

        // deal with connectivity
        if (Check.isConnectedToInternet(context)) {
            contents = Internet.request(url, params, context);
        }
        // Logs the raw body, which is null when the device is offline.
        App.Dev.log("Lost Access Code", "Lost Access code response : " + contents);

        JSONObject object;
        try {
            object = StringUtil.isNullOREmpty(contents) ? null : new JSONObject(contents);
        } catch (Exception e) {
            Log.e("Lost Access Code", "Error while getting lost access code response : " + e.getMessage());
            object = null;
        }

        return object;
    }

    @Override
    public void postTask(String tag, Object output) {
        if (sendButton != null) {
            sendButton.hideProgressBar();
        }
        emailEditText.setEnabled(true);
        // Undoes the lock set in preTask, which has to happen before a dialog is shown or it could
        // not be tapped.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // A -1 result reaches the default branch, so the user gets no message at all.
        if (output instanceof Integer) {

            int outputValue = (Integer) output;

            switch (outputValue) {
                case MAIL_SENT:
                    // Passing true makes pressing OK on the success dialog close this screen.
                    showErrorDialog(Localization.getStringByName(getApplicationContext(), "lostcode_label_email_sent"), true);
                    break;
                case INVALID_EMAIL:
                    showErrorDialog(Localization.getStringByName(getApplicationContext(), "general_alert_message_provide_valid_email"), false);
                    break;
                case EMAIL_NOT_FOUND:
                    showErrorDialog(Localization.getStringByName(getApplicationContext(), "lostcode_label_not_found"), false);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void cancelTask(String tag, Object output) {
        if (sendButton != null) {
            sendButton.hideProgressBar();
        }
        emailEditText.setEnabled(true);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }
}
