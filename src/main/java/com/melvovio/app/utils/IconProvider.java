/*
 * Draws the marker count of a map cluster onto a copy of a bundled cluster bitmap and returns it
 * as a centered icon for the clustering library. The constructor loads the bitmap and prepares a
 * bold, white, centered paint once, and every getIconData call reuses both.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.nbcuus300000594.R;

import pl.mg6.android.maps.extensions.ClusteringSettings;

public class IconProvider implements ClusteringSettings.IconDataProvider {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	int five;
	Bitmap base;
	Context con;

	public IconProvider(Context c) {
		con = c;
		// base is only ever copied, so each icon starts from the same unmarked image.
		base = ((BitmapDrawable) con.getResources().getDrawable(R.drawable.cluster)).getBitmap();
		// 18dp, converted to pixels, becomes the text size.
		int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, con.getResources()
				.getDisplayMetrics());
		five = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, con.getResources().getDisplayMetrics());

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(offsetY);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
	}

	@Override
	public MarkerOptions getIconData(int markersCount) {
		int x, y;

		// Draw the cluster size centered on a mutable copy of the base icon
		Bitmap marker = base.copy(Bitmap.Config.ARGB_8888, true);
		// Drawing needs a mutable bitmap, which is why getIconData works on an ARGB_8888 copy of
		// base.
		Canvas c = new Canvas(marker);

		x = c.getWidth() / 2;
		// Move the baseline by half of descent plus ascent to center the digits vertically: with
		// ascent -14 and descent 4 it sits 5 px below the middle.
		y = (int) (c.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);

		c.drawText(String.valueOf(markersCount), x, y, paint);
		// Anchor at the bitmap's center so the icon sits over the cluster position.
		MarkerOptions r = new MarkerOptions().anchor(0.5f, 0.5f);
		r.icon(BitmapDescriptorFactory.fromBitmap(marker));

		return r;
	}
}
