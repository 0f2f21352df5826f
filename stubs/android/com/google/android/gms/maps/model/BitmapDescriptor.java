// Stand-in for Google Maps' BitmapDescriptor (play-services-maps, a map renderer): a marker's
// image, from a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {

	private final int resId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resId, Bitmap bitmap) {
		this.resId = resId;
		this.bitmap = bitmap;
	}

	public Drawable drawable(Context context) {
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : context.getDrawable(resId);
	}
}
