/*
 * Fills one chat message row from message data: body text, a relative time built from a seconds
 * timestamp, the sender name, an image, and the content of a linked message built by
 * PubnubUtil.LinkedMessageObject. Each setter looks up its child view by id on every call, so the
 * inflated layout must already hold those views; most setters skip a view that is not found. Empty
 * values hide the matching view instead of showing blank space. Plain images get rounded corners
 * from the inner RoundedTransformation, and setLinked also installs a click listener that resolves
 * the message's path and opens it through Navigation.
 */
package com.melvovio.app.modules.pubnub.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.melvovio.app.modules.pubnub.PubnubUtil;
import com.melvovio.app.utils.Dateparser;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.PathHelper;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.UI;

public class ChatMessageView extends RelativeLayout {
    public ChatMessageView(Context context) {
        super(context);
    }

    public ChatMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null or empty text hides the text view rather than clearing it, so a reused row does not
     * keep a blank gap. Unlike the other setters, this one does not check that the view exists.
     */
    public void setText(String text) {
        if (text != null && !text.equals("")) {
            findViewById(R.id.text).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.text)).setText(text);
        } else {
            findViewById(R.id.text).setVisibility(GONE);
        }
    }

    /**
     * Expects seconds as a decimal string and shows a relative time from Dateparser.getTimeAgo.
     * For example, "1500000000.5" becomes 1500000000500 ms. If parsing fails, for instance on the
     * empty string that a null becomes, the exception is only printed and the raw string is shown
     * as is.
     */
    public void setTime(String timestamp) {
        if (null == timestamp)
            timestamp = "";
        try {
            // Parsing as a double keeps fractional seconds; the product is truncated to whole
            // milliseconds on the next line.
            double d = Double.valueOf(timestamp) * 1000;
            long lastMessageTimestamp = new Double(d).longValue();
            timestamp = Dateparser.getTimeAgo(lastMessageTimestamp, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView tv = (TextView) findViewById(com.melvovio.nbcuus300000594.R.id.timestamp);
        if (null != tv)
            tv.setText(timestamp);
    }

    /**
     * A null or empty URL hides the image view. Otherwise the image is requested at 600 by 600
     * pixels with 8-pixel rounded corners.
     */
    public void setImage(String img, boolean fullScreen) {
        ImageView iv = (ImageView) findViewById(com.daimajia.easing.R.id.image);
        if (iv != null) {
            if (img == null || img.equals("")) {
                iv.setVisibility(GONE);
            } else {
                iv.setVisibility(VISIBLE);
                int imageHeight = 600;
                int imageWidth = 600;
                // Full-screen mode widens the request to the display width but keeps the height at
                // 600, so a 1080-pixel-wide screen asks for 1080 by 600.
                if (fullScreen) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(
                            Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);
                    imageWidth = metrics.widthPixels;
                }
                ImageUtil.showImageWithTransformAndCenterCropInside(getContext().getApplicationContext(), iv, img, imageWidth,
                        imageHeight,
                        new RoundedTransformation(8, 0));
            }
        }

    }

    /**
     * A null or empty name leaves the sender view untouched, keeping whatever text it showed
     * before.
     */
    public void setSender(String name) {
        if (name != null && !name.equals("")) {
            TextView tv = (TextView) findViewById(com.melvovio.nbcuus300000594.R.id.sender);
            if (tv != null) {
                tv.setText(name);
                tv.setTextColor(LO.getLo("navbarColor"));
            }
        }
    }

    /**
     * Builds a LinkedMessageObject from the body and the raw param, then fills the title,
     * subtitle, image or initials, and icons, and makes the whole row clickable. Nothing happens
     * if param or activity is null.
     */
    public void setLinked(final FragmentActivity activity, String msgBody, String param, boolean ownMessage) {
        if (param != null) {
            // Every "path:" occurrence is removed; the stripped value is what the click listener
            // navigates with, while the object above receives the unstripped param.
            String messagepayload = param.replace("path:", "");
            if (activity != null) {
                PubnubUtil.LinkedMessageObject lmo = new PubnubUtil.LinkedMessageObject(activity, msgBody, param);
                TextView tv = (TextView) findViewById(com.melvovio.nbcuus300000594.R.id.text_bold);
                if (null != tv)
                    if (StringUtil.isNullOREmpty(lmo.title)) {
                        tv.setVisibility(GONE);
                    } else {
                        tv.setVisibility(VISIBLE);
                        tv.setText(lmo.title);
                        // Own messages get the navigationColor tint on the title and subtitle;
                        // other messages keep the layout's colours.
                        if (ownMessage) {
                            tv.setTextColor(LO.getLo("navigationColor"));
                        }
                    }
                TextView subtitle = (TextView) findViewById(R.id.text);
                if (null != subtitle)
                    if (StringUtil.isNullOREmpty(lmo.subtitle)) {
                        subtitle.setVisibility(GONE);
                    } else {
                        subtitle.setVisibility(VISIBLE);
                        subtitle.setText(lmo.subtitle);
                        if (ownMessage) {
                            subtitle.setTextColor(LO.getLo("navigationColor"));
                        }
                    }

                ImageView iv = (ImageView) findViewById(com.daimajia.easing.R.id.image);
                if (iv != null) {
                    if (lmo.imageurl != null && !lmo.imageurl.equals("")) {
                        iv.setVisibility(VISIBLE);
                        ImageUtil.showImageWithCenterCrop(activity.getApplicationContext(), iv, lmo.imageurl, 100, 100);
                    } else {
                        iv.setVisibility(GONE);
                        // Initials drawn from the title are the fallback when there is no image,
                        // except for the sessions type id and for "102". A null title becomes an
                        // empty string.
                        if (!lmo.moduleTypeId.equals(ModuleUtil.typeid.get(ModuleUtil.TABLE_SESSIONS)) && !lmo.moduleTypeId.equals("102"))
                            StringUtil.setInitials(this, com.melvovio.nbcuus300000594.R.id.initial, lmo.title != null ? lmo.title : "");
                    }
                }

                ImageView icon = (ImageView) findViewById(R.id.icon);

                // The icon is tinted with navigationColor for own messages and navbarColor for
                // others.
                if (null != icon)
                    if (ownMessage) {
                        icon.setBackgroundDrawable(UI.getColorOverlay(
                                activity, lmo.iconId,
                                LO.getLo("navigationColor")));
                    } else {
                        icon.setBackgroundDrawable(UI.getColorOverlay(
                                activity, lmo.iconId,
                                LO.getLo("navbarColor")));
                    }
                // The forward icon is shown, tinted black, only for type "102"; otherwise it is
                // hidden so a reused row does not keep it.
                if (lmo.moduleTypeId.equals("102")) {
                    ImageView imageView = (ImageView) findViewById(com.melvovio.nbcuus300000594.R.id.icon_forward);
                    if (imageView != null) {
                        imageView.setVisibility(VISIBLE);
                        imageView.setImageDrawable(UI.getColorOverlay(activity, com.melvovio.nbcuus300000594.R.drawable.icon_menu_forward, Color.BLACK));
                    }
                } else {
                    ImageView imageView = (ImageView) findViewById(com.melvovio.nbcuus300000594.R.id.icon_forward);
                    if (imageView != null) {
                        imageView.setVisibility(GONE);
                    }
                }
                // The path is resolved at click time rather than at bind time. A null
                // NavigationObject makes the click do nothing.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null) {
                            Navigation.NavigationObject navObj = PathHelper.getNavigationObject(activity, messagepayload);
                            if (navObj != null) {
                                Navigation.open(activity, navObj.intent, navObj.clazz, navObj.title);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Picasso transformation that copies the source into a same-sized bitmap with rounded corners
     * of the given radius, inset by margin on every side.
     */
    private class RoundedTransformation implements Transformation {
        private final int radius;
        private final int margin;

        public RoundedTransformation(final int radius, final int margin) {
            this.radius = radius;
            this.margin = margin;
        }

        @Override
        public Bitmap transform(final Bitmap source) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            // With CLAMP tiling the shader paints the source pixels one to one inside the rounded
            // rectangle; the area outside stays transparent in the ARGB_8888 output.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            // With margin 0, as setImage passes, the rectangle covers the whole bitmap and only
            // the corners are cut.
            canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

            // Picasso's Transformation contract expects the input to be recycled when a different
            // bitmap is returned.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        /**
         * Picasso uses this key when it caches transformed images.
         */
        @Override
        public String key() {
            return "Rounded";
        }
    }
}
