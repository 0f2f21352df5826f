/*
 * Recolours Android views to a single colour, either picked from a theme name or given directly.
 * The id-based and varargs overloads resolve views and feed each one to changeViewColor(int,
 * View), which picks a branch by view type. Text views get a new text colour that keeps their old
 * alpha. Images, progress bars and backgrounds are tinted through a colour filter or GeneralUtil.
 * The background path keeps the view's padding across the drawable swap.
 */
package com.telratix.loopdmodules.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import timber.log.Timber;

public class ViewThemeHelper {
    public static final int THEME_LOGIN_PAGES = 1;
    public static final int THEME_MAIN_PAGES = 2;
    public static final int THEME_MENU_PAGES = 3;
    public static final String THEME_DARK = "DARK";
    public static final String THEME_LIGHT = "LIGHT";

    /**
     * Ids that are not found under rootView leave null entries, which changeViewColor(int, View)
     * skips.
     */
    public static void initViewThemeById(String theme, View rootView, int... viewIds) {
        View[] views = new View[viewIds.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = rootView.findViewById(viewIds[i]);
        }
        initViewTheme(theme, views);
    }

    /**
     * Same as the View overload, but each id is looked up through the activity.
     */
    public static void initViewThemeById(String theme, Activity activity, int... viewIds) {
        View[] views = new View[viewIds.length];
        for (int i = 0; i < views.length; i++) {
            views[i] = activity.findViewById(viewIds[i]);
        }
        initViewTheme(theme, views);
    }

    public static void initViewTheme(String theme, View... views) {
        int themeColor;
        // Only "LIGHT" gives black; "DARK", null or any other string falls through to white.
        if (THEME_LIGHT.equals(theme)) {
            themeColor = Color.BLACK;
        } else {
            themeColor = Color.WHITE;
        }
        changeViewColor(themeColor, views);
    }

    public static void changeViewColor(View rootView, int color, int... viewIds) {
        for (int viewId : viewIds) {
            changeViewColor(color, rootView.findViewById(viewId));
        }
    }

    public static void changeViewColor(int color, View... views) {
        for (View view : views) {
            changeViewColor(color, view);
        }
    }

    /**
     * Button and EditText are TextView subclasses, so they must be tested before TextView or they
     * would take that branch. Text branches keep the alpha of the default-state text colour and
     * take only the RGB of color: a current 0x80FFFFFF with Color.BLACK 0xFF000000 gives
     * 0x80000000.
     */
    public static void changeViewColor(int color, View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            changeImageViewColor((ImageView) view, color);
        } else if (view instanceof Button) {
            // 当前颜色
            int currentColor = (((Button) view).getTextColors()).getColorForState(new int[0], color);
            // 当前 alpha
            int currentAlpha = currentColor & 0xff000000;
            // 赋值 alpha 到指定颜色
            ((Button) view).setTextColor(currentAlpha | (color & 0x00ffffff));
            // Buttons also get their background drawable tinted; the EditText branch below leaves
            // its background alone.
            changeViewBackgroundColor(view, color);
        } else if (view instanceof EditText) {
            // 当前颜色
            int currentColor = ((EditText) view).getTextColors().getColorForState(new int[0], color);
            // 当前 alpha
            int currentAlpha = currentColor & 0xff000000;
            // 赋值 alpha 到指定颜色
            ((EditText) view).setTextColor(currentAlpha | (color & 0x00ffffff));
            // 当前颜色
            currentColor = ((EditText) view).getHintTextColors().getColorForState(new int[0], color);
            // 当前 alpha
            currentAlpha = currentColor & 0xff000000;
            // 赋值 alpha 到指定颜色
            ((EditText) view).setHintTextColor(currentAlpha | (color & 0x00ffffff));
        } else if (view instanceof TextView) {
            // 当前颜色
            int currentColor = ((TextView) view).getTextColors().getColorForState(new int[0], color);
            // 当前 alpha
            int currentAlpha = currentColor & 0xff000000;
            // 赋值 alpha 到指定颜色
            ((TextView) view).setTextColor(currentAlpha | (color & 0x00ffffff));
            ((TextView) view).setLinkTextColor(currentAlpha | (color & 0x00ffffff));
            // Link colour gets the same alpha-preserving value as the text.
            changeViewBackgroundColor(view, color);
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            // The indeterminate drawable is multiplied by the colour, so white leaves it unchanged
            // and black darkens it fully.
            changeViewBackgroundColor(view, color);
        } else if (view instanceof ViewGroup) {
            // Only the group's own background is tinted; its children are not visited.
            changeViewBackgroundColor(view, color);
        } else {
            // Any other view gets a solid fill that replaces its background drawable.
            view.setBackgroundColor(color);
        }
    }

    public static void changeViewBackgroundColor(View rootView, int color, int... viewIds) {
        for (int viewId : viewIds) {
            View view = rootView.findViewById(viewId);
            // Needed because the two-argument overload reads the view's padding without a null
            // check.
            if (view != null) {
                changeViewBackgroundColor(view, color);
            }
        }
    }


    /**
     * Padding is captured first because setBackground can replace it with the new drawable's
     * padding; it is put back at the end.
     */
    public static void changeViewBackgroundColor(View view, int color) {
        // 当前Padding
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();

        // Bail out if StateListDrawable lacks the expected state lookup methods
        try {
            // If either method is missing, the error is logged and the background is left
            // unchanged.
            StateListDrawable.class.getMethod("getStateDrawableIndex", new Class[]{int[].class});
            StateListDrawable.class.getMethod("getStateDrawable", new Class[]{int.class});
        } catch (NoSuchMethodException e) {
            Timber.e(e, "changeViewBackgroundColor NoSuchMethodException");
            e.printStackTrace();
            return;
        }
        Drawable drawable = view.getBackground();
        // A view with no background is left as is.
        if (drawable == null) {
            return;
        }
        // A StateListDrawable is tinted in place with SRC_ATOP, colouring the opaque pixels of
        // every state. Other drawables go to GeneralUtil, whose result becomes the background.
        if (drawable instanceof StateListDrawable) {
            ((StateListDrawable) drawable).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            view.setBackground(drawable);
        } else {
            drawable = GeneralUtil.INSTANCE.changeImageColor(view.getContext(), view.getBackground(), color);
            view.setBackground(drawable);
        }
        // Restores the padding saved before the background was replaced.
        view.setPadding(left, top, right, bottom);
    }

    public static void changeImageViewColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        // An ImageView with no image is only logged and left unchanged.
        if (drawable == null) {
            Timber.e("changeImageViewColor view.getBackground() null");
            return;
        }
        if (drawable instanceof StateListDrawable) {
            ((StateListDrawable) drawable).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(drawable);
        } else {
            // Tints a StateListDrawable in place like the background path; any other drawable is
            // replaced by GeneralUtil's result.
            imageView.setImageDrawable(GeneralUtil.INSTANCE.changeImageColor(imageView.getContext(), drawable, color));
        }
    }
}
