/*
 * Shows a dialog that asks for the user's email address, prefilled from the shared preferences
 * file that the static getEmail also reads. Tapping OK with a valid address saves it, logs it to
 * analytics, closes the dialog, syncs notes, updates favorites under any previous address and then
 * calls the listener. Tapping Cancel closes the dialog and, when a cancel message key is given,
 * asks for confirmation, with "no" reopening the dialog. The listener is called only after a
 * successful save, so callers can defer their own work until an address exists.
 */
package com.melvovio.app.modules.conferencebag.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvovio.app.modules.notes.NotesSync;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;
import com.melvovio.tcanalytics.TCAnalytics;

public class EmailDialog extends Dialog implements View.OnClickListener {

	private TextView title;
	private EditText email;
	private EmailDialogListener listener;
	private SharedPreferences pref;
	private String oldEmail;
	private Context context;
	private String cancelKey;

	public EmailDialog(Context context, EmailDialogListener listener, String cancelKey) {
		super(context, R.style.transparentDialogTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.listener = listener;
		this.cancelKey = cancelKey;
		// The file name is "melvovio" plus App.id, the same name getEmail reads, so both see one
		// stored address.
		pref = getContext().getSharedPreferences("melvovio" + App.id, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inf = getLayoutInflater();
		View v = inf.inflate(R.layout.confbag_dialog, null);

		title = (TextView) v.findViewById(R.id.title);
		email = (EditText) v.findViewById(R.id.email);
		Localization.setText(v, R.id.title, "general_dialog_title_enter_email", R.string.conf_des);
		Localization.setHint(v, R.id.email, "general_label_email", R.string.your_email);
		email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
		
		// getEmail returns "" rather than null when nothing is stored, so the field is normally
		// filled, possibly with an empty string.
		oldEmail = getEmail(getContext());
		if(oldEmail != null)
			email.setText(oldEmail);

		// The extra view is shown only when the app id is exactly "4220".
		if (App.id.equals("4220"))
			v.findViewById(R.id.isautosalon2014).setVisibility(View.VISIBLE);
		
		v.setBackgroundColor(LO.getLo("launcherBackgroundColor"));
		title.setVisibility(View.GONE);

		int buttonBackgroundColor = LO.getLo("buttonBackgroundColor");
		int buttonTextColor = LO.getLo("textcolorButtons");
		Button ok = (Button) v.findViewById(R.id.ok);
		ok.setBackgroundColor(buttonBackgroundColor);
		ok.setTextColor(buttonTextColor);
		ok.setOnClickListener(this);

		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setBackgroundColor(buttonBackgroundColor);
		cancel.setTextColor(buttonTextColor);
		cancel.setOnClickListener(this);
		// The integer division runs first, so the width is whole fifths of the screen width: 1080
		// px gives 216 * 4 = 864 on a phone, and 1280 px gives 256 * 3 = 768 on a tablet. The
		// context must be an Activity, or the cast throws.
		int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() / 5 * (App.tablet ? 3 : 4);

		setContentView(v, new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		Log.v("FRD_DIALOG", "onClick");
		
		// An editor is taken on every click but used only on the valid-OK path.
		SharedPreferences.Editor edit = pref.edit();

		if (v.getId() == R.id.ok) {
			if(Utils.isValidEmail(email.getText().toString())){
				// commit writes synchronously, so the new address is stored before the sync and
				// favorites calls below run.
				edit.putString("email", email.getText().toString()).commit();
				TCAnalytics.log(context, "email", email.getText().toString(), Event.getInstance().getId());
	
				dismiss();
	
				NotesSync.sync(context);
					// Favorites are updated only when an address was stored before, so a
					// first-time entry skips this call.
					if (oldEmail != null && !oldEmail.equals("")) {
						Internet.updateFavorites(oldEmail, context.getApplicationContext());
					}
				
				
				// This is reached only after a valid save; Cancel never calls the listener, so the
				// caller's pending action is dropped.
				if (listener != null) {
					listener.onFinish();
				}
			}else{
				Toast.makeText(context, context.getString(R.string.invalidemail), Toast.LENGTH_LONG).show();
			}
			
		} else if (v.getId() == R.id.cancel) {
			
			// With a null or empty cancelKey, nothing follows the dismissal.
			dismiss();

			// The handler dismisses the alert in every case; "yes" leaves the email dialog closed
			// and "no" shows it again.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					switch (which) {
					case Dialog.BUTTON_POSITIVE:
						// yes button clicked
						break;

					case Dialog.BUTTON_NEGATIVE:
						// no button clicked
						show();
						break;
					}
				}
			};
			if (!StringUtil.isNullOREmpty(cancelKey)) {
				AlertDialog.Builder alertbox = new AlertDialog.Builder(getContext());
				// cancelKey is a localization key name resolved at runtime, not the message text
				// itself.
				alertbox.setMessage(Localization.getStringByName(getContext(), cancelKey));

				alertbox.setPositiveButton(
						Localization.getStringByName(context,
								"general_alert_button_yes"), dialogClickListener);

				alertbox.setNegativeButton(
						Localization.getStringByName(context,
								"general_alert_button_no"), dialogClickListener);

				alertbox.show();

			}
		}
	}
	
	public interface EmailDialogListener {
		public void onFinish();
	}
	
	/**
	 * The file name matches the constructor's, so this reads what onClick commits; it returns ""
	 * when no address is stored.
	 */
	public static String getEmail(Context context) {
		SharedPreferences pref = context.getSharedPreferences("melvovio" + App.id, 0);
		return pref.getString("email", "");
	}

}
