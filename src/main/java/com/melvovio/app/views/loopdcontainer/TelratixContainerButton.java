/*
 * A horizontal compound button that inflates a layout holding a coloured wrapper, a text label, an
 * icon, a progress spinner and a spacer between label and icon. The setters switch these child
 * views between VISIBLE and GONE. The spacer is recomputed after every text or image change from
 * the current text and the hasImage flag. showProgressBar swaps the label and icon for the
 * spinner, and hideProgressBar brings them back.
 */
package com.melvovio.app.views.loopdcontainer;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.melvovio.nbcuus300000594.R;

public class TelratixContainerButton extends LinearLayout {

	private LinearLayout wrapper;
	private ProgressBar progressBar;
	private TextView textView;
	private ImageView imageView;
	private Space buttonTextSpace;
	/**
	 * Set to true by setImageResource and never reset here; it decides both the spacer and whether
	 * hideProgressBar brings the icon back.
	 */
	boolean hasImage;

	public TelratixContainerButton(Context context) {
		super(context);
		init(context);
	}

	public TelratixContainerButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching (false) and then added by addView below, so the layout root
		// becomes this view's single child.
		View v = inflater.inflate(R.layout.telratix_button, this, false);
		wrapper = (LinearLayout)v.findViewById(R.id.telratix_button_wrapper);
		progressBar = (ProgressBar)v.findViewById(R.id.telratix_button_progress_bar);
		textView = (TextView)v.findViewById(R.id.telratix_button_text);
		imageView = (ImageView)v.findViewById(R.id.telratix_button_icon);
		buttonTextSpace = (Space)v.findViewById(R.id.buttonTextSpace);
		addView(v);
	}

	public void setText(String text) {
		if (text == null) {
			// The text is also cleared, so the spacer check below sees it as empty and hides the
			// spacer.
			textView.setVisibility(GONE);
			textView.setText(null);
		} else {
			textView.setVisibility(VISIBLE);
			textView.setText(text);
		}
		showOrHideSpacer();
	}

	public void setImageResource(@DrawableRes int resource) {
		imageView.setImageResource(resource);
		imageView.setVisibility(VISIBLE);
		hasImage = true;
		showOrHideSpacer();
	}

	// The spacer is only shown when both text and an image are present
	private void showOrHideSpacer() {
		CharSequence text = textView.getText();
		// Empty text counts the same as null: setText("") keeps the label VISIBLE, but with an
		// image set the spacer stays GONE.
		boolean emptyText = text == null || text.length() == 0;
		if (emptyText || !hasImage) {
			buttonTextSpace.setVisibility(GONE);
		} else {
			buttonTextSpace.setVisibility(VISIBLE);
		}
	}

	public void setButtonBackgroundColor(@ColorInt int color) {
		wrapper.setBackgroundColor(color);
	}

	public void setButtonTextColor(@ColorInt int color) {
		textView.setTextColor(color);
	}

	public void showProgressBar() {
		// Only the content is hidden; the wrapper and its background colour stay in place while
		// the spinner shows.
		textView.setVisibility(GONE);
		imageView.setVisibility(GONE);
		progressBar.setVisibility(VISIBLE);
	}

	public void hideProgressBar() {
		textView.setVisibility(VISIBLE);
		// The icon comes back only if setImageResource was called at some point; a button with
		// text only stays text-only.
		if (hasImage) {
			imageView.setVisibility(VISIBLE);
		}
		progressBar.setVisibility(GONE);
	}


}
