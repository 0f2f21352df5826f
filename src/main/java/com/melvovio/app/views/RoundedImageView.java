/*
 * Draws its image either as a circle with a border ring or as a rounded rectangle. It crops the
 * drawable's bitmap to a centered square, scales that square to the canvas, and paints it through
 * a BitmapShader. onMeasure records the border-adjusted width that onDraw uses for the circle's
 * center and radii. loadBitmap caches the cropped square in image until a new image is set.
 * Calling setInnerColor adds a second ring, and the square type or any other type falls back to
 * plain ImageView drawing. Clicks are delivered directly to the stored listener.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    private Paint paint;
    private Paint paintBorder;
    private Paint paintInnerBorder;
    private Bitmap image;
    private int borderWidth = 0;
    private int viewWidth;
    private int viewHeight;
    private BitmapShader shader;
    private OnClickListener clickListener;

    public static final int ICON_TYPE_CIRCLE = 1;
    public static final int ICON_TYPE_SQAURE = 2;
    public static final int ICON_TYPE_ROUNDED_CORNERS = 3;

    /**
     * Defaults to circle drawing; setIconType does not invalidate, so a new type shows on the next
     * redraw.
     */
    private int iconType = ICON_TYPE_CIRCLE;

    public RoundedImageView(Context context) {
        super(context);
        setup();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        paint = new Paint();
        paint.setAntiAlias(true);

        paintBorder = new Paint();
        // The border color is set after paintBorder exists, because setColor skips the paint while
        // it is null.
        setColor(Color.parseColor("#e6e6e6"));
        paintBorder.setAntiAlias(true);
        // The whole view is rendered in a software layer, using paintBorder as the layer paint.
        setLayerType(LAYER_TYPE_SOFTWARE, paintBorder);
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        this.invalidate();
    }

    public void setColor(int borderColor) {
        if (paintBorder != null)
            paintBorder.setColor(borderColor);
        this.invalidate();
    }

    /**
     * Creates the inner paint lazily. Once it exists, onDraw switches from two circles to three,
     * with smaller radii.
     */
    public void setInnerColor(int borderColor) {
        if (paintInnerBorder == null) {
            paintInnerBorder = new Paint();
            paintInnerBorder.setAntiAlias(true);
        }
        if (paintInnerBorder != null)
            paintInnerBorder.setColor(borderColor);
        this.invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the cached crop makes the next onDraw crop the new drawable again. The same
        // holds for the two overrides below.
        image = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        image = null;
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        image = null;
    }

    public void setIconType(int type) {
        this.iconType = type;
    }

    // Crops the drawable's bitmap to a centered square
    private void loadBitmap() {
        if (image == null) {
            BitmapDrawable bd = (BitmapDrawable) getDrawable();

            if (bd != null) {
                image = bd.getBitmap();
                if (image != null) {
                    // Takes the smaller side. Example: for a 300x200 bitmap the side is 200, x =
                    // (300-200)/2 = 50 and y = 0, so the crop is the 200x200 square starting at
                    // (50, 0).
                    int biggestSize = image.getHeight() > image.getWidth() ? image.getWidth() : image.getHeight();

                    int x = 0, y = 0;
                    if (image.getWidth() > biggestSize) {
                        x = (image.getWidth() - biggestSize) / 2;
                    }
                    if (image.getHeight() > biggestSize) {
                        y = (image.getHeight() - biggestSize) / 2;
                    }

                    image = Bitmap.createBitmap(image, x, y, biggestSize, biggestSize);
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (iconType == ICON_TYPE_CIRCLE) {
            loadBitmap();

            if (image != null) {
                // The square is stretched to the full canvas, so the shader maps it across the
                // whole view and the drawn shape clips it.
                Bitmap bitmap = Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false);

                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);

                // Example: measured width 100 with border 5 gives viewWidth 90 and circleCenter
                // 45, so the center is at (50, 50). That gives a border radius of 46 and an image
                // radius of 41; with an inner color the radii are 42, 40 and 37. Later circles
                // paint over earlier ones, leaving rings.
                int circleCenter = viewWidth / 2;
                if (paintInnerBorder == null) {
                    canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((circleCenter + borderWidth) - 4.0f), paintBorder); // outer border
                    canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, (circleCenter - 4.0f), paint);
                } else {
                    canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((circleCenter + borderWidth) - 8.0f), paintBorder);
                    canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, ((circleCenter + borderWidth) - 10.0f), paintInnerBorder);
                    canvas.drawCircle(circleCenter + borderWidth, circleCenter + borderWidth, (circleCenter - 8.0f), paint);
                }
            }
        } else if (iconType == ICON_TYPE_ROUNDED_CORNERS) {
            loadBitmap();

            if (image != null) {
                Bitmap bitmap = Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false);
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(shader);
                // Below API 21 the corner radius of 20 is not drawn, and ImageView's normal
                // drawing is used instead.
                if (Build.VERSION.SDK_INT >= 21) {
                    canvas.drawRoundRect(0, 0, canvas.getWidth(), canvas.getHeight(), 20, 20, paint);
                } else {
                    super.onDraw(canvas);
                }
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

        // The border is subtracted on both sides; onDraw adds borderWidth back to place the
        // circle's center.
        viewWidth = width - (borderWidth * 2);
        viewHeight = height - (borderWidth * 2);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Outside EXACTLY, the width is the image's own plus the border, within an AT_MOST size.
            result = resolveSize((getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth()) + borderWidth * 2, measureSpec);
        }
        return result;
    }

    private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpecHeight);
        int specSize = MeasureSpec.getSize(measureSpecHeight);
        // EXACTLY uses the given size; otherwise the drawable's intrinsic height plus both borders
        // is bounded by the spec.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = resolveSize((getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight()) + borderWidth * 2, measureSpecHeight);
        }
        // Two pixels are added in every case, so an exact height of 100 is measured as 102.
        return (result + 2);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The listener is kept so that performClick can call it directly.
        clickListener = l;
    }

    @Override
    public boolean performClick() {
        // Calls the listener without going through super.performClick. It plays the click sound
        // itself and returns true, or returns false when no listener is set.
        if (clickListener != null) {
            clickListener.onClick(this);
            playSoundEffect(android.view.SoundEffectConstants.CLICK);
            return true;
        } else {
            return false;
        }
    }
}
