/*
 * Shows a themed modal dialog that asks the user to type a code, and hands the typed text to a
 * ManualInputCallback when OK is pressed. The constructor stores the context and callback and
 * removes the title bar. onCreate inflates the layout, sets the localized texts and colors, wires
 * both buttons to this dialog and sizes it from the screen width. onClick handles both buttons: OK
 * reports the text and then dismisses, while Cancel only dismisses.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.melvovio.app.modules.conferencebag.util.EmailDialog;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.nbcuus300000594.R;

public class ManualInputDialog extends Dialog implements android.view.View.OnClickListener {
	private EmailDialog.EmailDialogListener listener;
	private EditText editText;
	private Context context;
	private String oldEmail;
	private ManualInputCallback callback;

	public ManualInputDialog(Context context, ManualInputCallback callback) {
		super(context, R.style.transparentDialogTheme);

		// Requested in the constructor because window features must be set before onCreate calls
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = this.getLayoutInflater();
		View v = (View) inflater.inflate(R.layout.confbag_dialog, null);
		editText = (EditText) v.findViewById(R.id.email);

		Localization.setText(v, R.id.title, "leadtracking_alert_title_enter_code");
		Localization.setText(v, R.id.description, "leadtracking_alert_body_enter_code");
		Localization.setHint(v, R.id.email, "leadtracking_alert_placeholder_enter_code", R.string.add);

		UI.show(R.id.title, v);
		v.setBackgroundColor(LO.getLo("launcherBackgroundColor"));


		Button ok = (Button) v.findViewById(R.id.ok);
		ok.setBackgroundColor(LO.getLo("topTabBackgroundcolor"));
		ok.setTextColor(LO.getLo("topTabTextColor"));


		ok.setOnClickListener(this);
		Button cancel = (Button) v.findViewById(R.id.cancel);
		cancel.setBackgroundColor(LO.getLo("topTabBackgroundcolor"));
		cancel.setTextColor(LO.getLo("topTabTextColor"));

		cancel.setOnClickListener(this);

		// The context must be an Activity, because its window manager supplies the display width;
		// any other Context fails this cast.
		WindowManager wm = ((Activity) context).getWindowManager();
		// Integer division runs first, so a 1080-pixel-wide phone gives 1080/5 = 216, times 4 =
		// 864 pixels, and a 1600-pixel tablet gives 320 times 3 = 960.
		int defaultWidth = wm.getDefaultDisplay().getWidth()/5 * ((App.tablet) ? 3 : 4);

		this.setContentView(v, new ViewGroup.LayoutParams(defaultWidth, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// The text is read before dismiss, and an empty field is still passed on as an empty
			// string.
			callback.manualInputReceived(editText.getText().toString());
			dismiss();
		} else if (v.getId() == R.id.cancel)
			dismiss();

	}

	public interface ManualInputCallback {
		public void manualInputReceived(String input);
	}
}
