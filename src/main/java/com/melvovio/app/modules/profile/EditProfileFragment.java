/*
 * Builds its form once from the user's registrant: FIELDS and IDS pair each column with its
 * EditText by index, and one inflated field per stored meta value keeps that meta value row as its
 * tag. A picked image is copied into a cache file, which save passes to the update together with
 * the current imageurl. The view is kept in v across view recreation, so setup runs only on the
 * first onCreateView.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.profile.util.ProfileRequest;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edits the registrant of the user (Navigation.PROFILE_EDIT): the fields of the profile, its
 * picture, picked from the device's images, and its meta values. Save sends the fields and the
 * picture with ProfileRequest.update and the meta values with ProfileRequest.updateMetavalues,
 * then closes the screen; a refused update is reported and the screen stays.
 */
public class EditProfileFragment extends BaseFragment implements ProfileRequest.ProfileRequestListener {

	private static final int PICK_PICTURE = 1;
	/**
	 * FIELDS and IDS are parallel: entry i of one belongs with entry i of the other, and save
	 * passes the values to ProfileRequest.update in this order, so both arrays and that call must
	 * change together.
	 */
	private static final String[] FIELDS = {"firstname", "name", "company", "function", "email", "phonenr", "description", "country"};
	private static final int[] IDS = {R.id.firstname, R.id.name, R.id.company, R.id.function, R.id.email, R.id.phonenr, R.id.description, R.id.country};

	private TCObject registrant;
	/**
	 * Cache file for a newly picked picture; it exists after a successful pick and is removed by
	 * setup and by a failed copy.
	 */
	private File picture;
	private List<EditText> metavalues = new ArrayList<EditText>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The first call builds and fills the form; later calls reuse the kept view, detaching it
		// from its old parent so it can be attached again.
		if (v == null) {
			v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
			setup(inflater);
		} else {
			retained = true;
			if (v.getParent() != null)
				((ViewGroup) v.getParent()).removeView(v);
		}
		return v;
	}

	private void setup(LayoutInflater inflater) {
		registrant = UserModule.getRegistrant(getActivity());
		picture = new File(getActivity().getCacheDir(), "profilepicture");
		// Removes a picture left from an earlier visit so it is not sent with this save.
		picture.delete();

		for (int i = 0; i < FIELDS.length; i++)
			((EditText) v.findViewById(IDS[i])).setText(registrant.get(FIELDS[i], ""));

		ImageView image = (ImageView) v.findViewById(R.id.image);
		if (registrant.has("imageurl"))
			new FastImageLoader(getActivity()).DisplayImage(registrant.get("imageurl"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			}
		});

		// One field a meta value, its name as the hint.
		LinearLayout container = (LinearLayout) v.findViewById(R.id.container);
		for (TCObject metavalue : DB.getListFromDb("registrantmetavalue", "registrantid", registrant.get("id"))) {
			EditText field = (EditText) inflater.inflate(R.layout.cell_edit_metavalue, container, false);
			field.setHint(metavalue.get("name", ""));
			field.setText(metavalue.get("value", ""));
			// The meta value row rides on the field as its tag, so save can get its id and name
			// back.
			field.setTag(metavalue);
			container.addView(field);
			metavalues.add(field);
		}

		v.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				save();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and a result without a content URI.
		if (requestCode != PICK_PICTURE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			try {
				OutputStream out = new FileOutputStream(picture);
				try {
					byte[] buffer = new byte[8192];
					// Copies the stream in 8 KB chunks until read signals the end with -1.
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			((ImageView) v.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed copy leaves no partial file in the cache.
			picture.delete();
		}
	}

	private void save() {
		String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++)
			values[i] = ((EditText) v.findViewById(IDS[i])).getText().toString();

		JSONArray changed = new JSONArray();
		try {
			// Each meta value is written to the local table first and then gathered for one server
			// call; an exception ends the loop, and the ones gathered before it are still sent.
			for (EditText field : metavalues) {
				TCObject metavalue = (TCObject) field.getTag();
				ContentValues cv = new ContentValues();
				cv.put("value", field.getText().toString());
				DB.update("registrantmetavalue", cv, "id = ?", new String[]{metavalue.get("id")});
				changed.put(new JSONObject().put("id", metavalue.get("id")).put("registrantid", registrant.get("id"))
						.put("name", metavalue.get("name", "")).put("value", field.getText().toString()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Skipped when the registrant has no meta value fields.
		if (changed.length() > 0)
			ProfileRequest.updateMetavalues(getActivity(), changed);

		loading.show();
		// Field values go in FIELDS order, followed by the current imageurl (empty when none) and
		// the picture file.
		ProfileRequest.update(this, getActivity(), registrant.get("id"), Event.getInstance().getId(), values[0], values[1],
				values[2], values[3], values[4], values[5], values[6], values[7], registrant.get("imageurl", ""), picture);
	}

	@Override
	public void onComplete() {
		// Success closes the hosting activity, not only this fragment.
		loading.dismiss();
		getActivity().finish();
	}

	@Override
	public void onError() {
		// On a refused update the dialog closes and the form keeps what was typed, so the user can
		// try again.
		loading.dismiss();
		new AlertDialog.Builder(getActivity())
				.setMessage(Localization.getStringByName(getActivity(), "profile_alert_message_update_failed", R.string.somethingwrong))
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
