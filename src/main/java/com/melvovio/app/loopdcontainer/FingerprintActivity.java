/*
 * Shows a one-page, branded prompt that offers to enable fingerprint login and records on creation
 * that the prompt has been shown. Its button sets the fingerprint-enabled flag, and both the
 * button and the back key return RESULT_FINGERPRINT with the starting intent. Colours come from
 * LO.
 */
package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.SharedPreferenceHelper;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.nbcuus300000594.R;

public class FingerprintActivity extends TCActivity {

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist when TCActivity's
        // onCreate runs.
        setContentView(R.layout.layout_telratix_wizard_branded);
        super.onCreate(savedInstanceState);

        // This is set as soon as the screen is created, so the prompt counts as shown even if the
        // user backs out without enabling.
        SharedPreferenceHelper.Fingerprint.setFingerprintPromtHasBeenShown(this, true);

        init();
    }

    public void init() {
        findViewById(R.id.wrapper).setBackgroundColor(LO.getLo("buttonBackgroundColor"));
        setupViewpager();
    }

    public void setupViewpager() {
        viewPager = (ViewPager) findViewById(R.id.viewerpager);
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back returns the same result code and intent as the button but leaves the
        // fingerprint-enabled flag unchanged.
        setResult(TelratixLoginActivity.RESULT_FINGERPRINT, getIntent());
        finish();
        super.onBackPressed();
    }

    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Only one page exists, at position 0.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            View _view = (View) object;
            return view == _view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // "background" holds textcolorButtons and tints the label, the icon and the button
            // background, while "highlights" holds buttonBackgroundColor for the button text.
            int background = LO.getLo("textcolorButtons");
            int highlights = LO.getLo("buttonBackgroundColor");

            ViewPager viewPager = (ViewPager) container;
            View view = View.inflate(getApplicationContext(), R.layout.telratix_container_wizard_screen, null);
            TextView label = (TextView) view.findViewById(R.id.label);
            Localization.setText(view, R.id.label, "login_label_enable_touchid");
            label.setTextColor(background);

            ImageView image = (ImageView) view.findViewById(com.daimajia.easing.R.id.image);
            image.setImageResource(R.drawable.touch_id);
            image.setImageDrawable(UI.getColorOverlay(FingerprintActivity.this, R.drawable.touch_id, background));

            TelratixContainerButton button = (TelratixContainerButton) view.findViewById(R.id.button);
            Localization.setText(button, "login_action_enable_touchid");
            button.setButtonTextColor(highlights);
            button.setButtonBackgroundColor(background);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferenceHelper.Fingerprint.setIsFingerprintEnabled(FingerprintActivity.this, true);
                    setResult(TelratixLoginActivity.RESULT_FINGERPRINT, getIntent());
                    finish();
                }
            });

            // The adapter must add the page to the container itself before returning it as the
            // key.
            viewPager.addView(view);
            return view;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across a saved instance.
            return null;
        }

    }

}
