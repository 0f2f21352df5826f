package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Puts remote images into views (Picasso, which leaves the views' tags to their callers; Glide
 * where a resize or crop is asked for) and renders views to bitmaps. Null or empty urls load
 * nothing.
 */
public class ImageUtil {

	public static void showImage(Context context, ImageView imageView, String url) {
		if (context == null || imageView == null || StringUtil.isNullOREmpty(url)) {
			return;
		}
		Picasso.with(context).load(url).into(imageView);
	}

	/** Shows the placeholder while loading, and keeps it when the image can't be had. */
	public static void showImage(Context context, ImageView imageView, String url, int placeholder) {
		if (context == null || imageView == null) {
			return;
		}
		if (StringUtil.isNullOREmpty(url)) {
			imageView.setImageResource(placeholder);
			return;
		}
		Picasso.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
	}

	/** The callback hears whether the image was shown; an empty url is an error. */
	public static void showImage(Context context, String url, ImageView imageView, Callback callback) {
		if (context == null || imageView == null) {
			return;
		}
		if (StringUtil.isNullOREmpty(url)) {
			if (callback != null) {
				callback.onError();
			}
			return;
		}
		Picasso.with(context).load(url).into(imageView, callback);
	}

	/** Scales the image to fit inside the view, keeping its proportions. */
	public static void showImageWithResize(Context context, String url, ImageView imageView) {
		if (context == null || imageView == null || StringUtil.isNullOREmpty(url)) {
			return;
		}
		Glide.with(context).load(url).apply(new RequestOptions().fitCenter()).into(imageView);
	}

	/** Scales the image to fit inside width x height pixels, then applies the transformation. */
	public static void showImageWithTransformAndCenterCropInside(Context context, ImageView imageView, String url, int width, int height, Transformation transformation) {
		if (context == null || imageView == null || StringUtil.isNullOREmpty(url)) {
			return;
		}
		Picasso.with(context).load(url).resize(width, height).centerInside().transform(transformation).into(imageView);
	}

	/** Scales the image to cover width x height pixels and crops what is outside. */
	public static void showImageWithCenterCrop(Context context, ImageView imageView, String url, int width, int height) {
		if (context == null || imageView == null || StringUtil.isNullOREmpty(url)) {
			return;
		}
		Picasso.with(context).load(url).resize(width, height).centerCrop().into(imageView);
	}

	/**
	 * Draws the view into a new bitmap of its size; a view not laid out yet is measured and laid
	 * out at its wanted size first. Null when the view has no size.
	 */
	public static Bitmap loadBitmapFromView(View view) {
		if (view == null) {
			return null;
		}
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}
}
