/*
 * Measures a RoundedImageView holding a 60×40 bitmap: unconstrained, it takes the drawable's
 * intrinsic width and that height plus two, and an AT_MOST width caps it.
 */
package com.melvovio.app.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundedImageViewTest {

	@Test
	public void withoutAnExactSizeTheViewTakesItsImagesSizeWithinTheRoomGiven() {
		RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
		// The intrinsic size is read from the drawable rather than taken as 60×40, because a
		// bitmap drawable scales by the screen density.
		int width = view.getDrawable().getIntrinsicWidth();
		int height = view.getDrawable().getIntrinsicHeight();

		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(width, view.getMeasuredWidth());
		assertEquals(height + 2, view.getMeasuredHeight());

		// AT_MOST half the width, for example 30 when the intrinsic width is 60, caps the measured
		// width at exactly that bound.
		view.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		assertEquals(width / 2, view.getMeasuredWidth());
	}
}
