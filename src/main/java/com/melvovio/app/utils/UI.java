package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvovio.app.utils.database.DB;
import com.melvovio.app.views.Cell;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

/**
 * Applies the app's look (see {@link LO}) to views.
 */
public class UI {

	/** Tints the loading bars of the splash screen with navigationColor, when the app sets one. */
	public static void setSplashLoadingBarColors(Activity activity) {
		if (activity == null || LO.getValue("navigationColor", App.id, Event.getInstance().getId()) == null) {
			return;
		}
		int color = LO.getLo("navigationColor");
		for (ProgressBar bar : findAll(activity.getWindow().getDecorView(), ProgressBar.class, new java.util.ArrayList<ProgressBar>())) {
			if (bar.getIndeterminateDrawable() != null) {
				bar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
			if (bar.getProgressDrawable() != null) {
				bar.getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	private static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				findAll(group.getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** A copy of the drawable painted in the colour (its shape kept by its alpha). */
	/** The drawable tinted with the colour; null stays null. */
	public static Drawable getColorOverlay(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		Drawable d = drawable.mutate();
		d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return d;
	}

	/** The drawable resource tinted with the colour; with no context or no resource (0), null. */
	public static Drawable getColorOverlay(Context context, int drawable, int color) {
		if (context == null || drawable == 0) {
			return null;
		}
		Drawable d = ContextCompat.getDrawable(context, drawable);
		if (d == null) {
			return null;
		}
		d = d.mutate();
		d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return d;
	}

	/**
	 * Sets the app font (the default font path set up in TCApplication, if any) on the text view,
	 * or on every text view inside a view group. Null is ignored.
	 */
	public static void setFont(View view) {
		if (view instanceof TextView) {
			String fontPath = CalligraphyConfig.get().getFontPath();
			if (fontPath != null) {
				CalligraphyUtils.applyFontToTextView(view.getContext(), (TextView) view, fontPath);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFont(group.getChildAt(i));
			}
		}
	}

	/** A transparent cell background that shows a light navigationColor while pressed. */
	public static Drawable getBackground() {
		int color = LO.getLo("navigationColor");
		return states(Color.TRANSPARENT, Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
	}

	/** A background of the colour that darkens while pressed. */
	public static Drawable getBackground(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return states(color, Color.HSVToColor(Color.alpha(color), hsv));
	}

	private static Drawable states(int normal, int pressed) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(pressed));
		drawable.addState(new int[] {}, new ColorDrawable(normal));
		return drawable;
	}

	/** Sets the text colour of the text view with the id in the parent (the parent itself may have it). */
	public static void setTextColor(int id, int color, View parent) {
		if (parent != null) {
			View v = parent.findViewById(id);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
	}

	/** Sets the text colour of the button with the id; its callers colour its background shape themselves. */
	public static void setButtonTextColor(int id, int color, View parent) {
		if (parent != null) {
			View v = parent.findViewById(id);
			if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		}
	}

	/** Sets the background colour of the view with the id in the parent. */
	public static void setColor(int id, int color, View parent) {
		if (parent != null) {
			View v = parent.findViewById(id);
			if (v != null) {
				v.setBackgroundColor(color);
			}
		}
	}

	/** Makes the view with the id in the parent visible. */
	public static void show(int id, View parent) {
		if (parent != null) {
			View v = parent.findViewById(id);
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Readies an image button of the fragment's screen: the icon (painted navigationColor on a
	 * white navigation bar), no button frame, and the click listener.
	 */
	public static void tidyUpImageButton(Fragment fragment, int id, int drawable, View.OnClickListener listener) {
		View v = fragment.getView() != null ? fragment.getView().findViewById(id) : null;
		if (v == null && fragment.getActivity() != null) {
			v = fragment.getActivity().findViewById(id);
		}
		if (!(v instanceof ImageButton)) {
			return;
		}
		ImageButton button = (ImageButton) v;
		if (LO.getLo("navbarColor") == Color.WHITE) {
			button.setImageDrawable(getColorOverlay(button.getContext(), drawable, LO.getLo("navigationColor")));
		} else {
			button.setImageResource(drawable);
		}
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(listener);
	}

	/** Adds a cell with the text and icon to the parent view group, and returns it. */
	public static Cell addCell(View parent, String text, View.OnClickListener listener, Drawable icon) {
		Cell cell = new Cell(parent.getContext(), text, icon);
		cell.setOnClickListener(listener);
		((ViewGroup) parent).addView(cell);
		return cell;
	}

	/**
	 * Adds the meta data of a record to the container: for each row of the table whose column
	 * holds the id, its name as a small label above its value. Rows without a value are skipped.
	 */
	public static void AddMetaData2017(Fragment fragment, String table, String column, String id, LinearLayout container) {
		Context context = fragment.getActivity();
		if (context == null || container == null || id == null) {
			return;
		}
		int padding = Converter.convertDpToPixel(16, context);
		for (TCObject row : DB.getListFromDb(table, column, id)) {
			String value = row.get("value");
			if (value == null) {
				continue;
			}
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setPadding(padding, padding / 2, padding, padding / 2);

			TextView label = new TextView(context);
			label.setText(row.get("name", ""));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			label.setTextColor(LO.getLo("textcolor"));
			label.setAlpha(0.6f);
			cell.addView(label);

			TextView text = new TextView(context);
			text.setText(value);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			text.setTextColor(LO.getLo("textcolor"));
			cell.addView(text);

			setFont(cell);
			container.addView(cell);
		}
	}
}
