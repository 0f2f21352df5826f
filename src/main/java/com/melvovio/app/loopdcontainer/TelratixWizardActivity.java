/*
 * Runs a two-page onboarding pager: the first page asks for coarse and fine location, and the
 * second opens the access code screen. onCreate builds the pager, its adapter and a row of dot
 * markers, and onPageSelected keeps the active dot on the current page. The pager moves to the
 * ready page either straight from the location button when both permissions are already held, or
 * from onRequestPermissionsResult when the first result is granted.
 */
package com.melvovio.app.loopdcontainer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AppLauncherUtil;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.loopdcontainer.TelratixContainerButton;
import com.melvovio.nbcuus300000594.R;

public class TelratixWizardActivity extends TCActivity implements ViewPager.OnPageChangeListener {

    private ViewPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Request code matched in onRequestPermissionsResult to recognise the location prompt.
     */
    private int REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_telratix_wizard);

        super.onCreate(savedInstanceState);

        init();
    }

    public void init() {
        setupViewpager();
    }

    public void setupViewpager() {
        viewPager = (ViewPager) findViewById(R.id.viewerpager);

        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        LinearLayout markers = (LinearLayout) findViewById(R.id.markers);

        markers.removeAllViews();

        // Markers are only built for more than one page; with getCount fixed at 2 there are always
        // two, and the first is marked active to match the initial page.
        if (adapter.getCount() > 1) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ImageView iv = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 2;
                lp.rightMargin = 2;
                iv.setLayoutParams(lp);
                iv.setBackgroundDrawable(getResources()
                        .getDrawable(
                                i == 0 ? R.drawable.viewpager_marker_active
                                        : R.drawable.viewpager_marker_inactive));
                markers.addView(iv);
            }
        }
    }

    /**
     * On the last page this opens the launcher target with the original intent; on any earlier
     * page it moves one page forward.
     */
    public void next(View v) {
        if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            AppLauncherUtil.open(TelratixWizardActivity.this, getIntent());
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_LOCATION){
            if(grantResults != null && grantResults.length > 0) {
                // Only the first result is checked, which is coarse location in the order
                // requested; a denial leaves the user on the first page to tap again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    viewPager.setCurrentItem(1, true);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Markers are looked up by id again; if none were built, the loop does nothing.
        LinearLayout markers = (LinearLayout) findViewById(R.id.markers);

        int len = markers.getChildCount();
        for (int i = 0; i < len; i++) {
            ImageView iv = (ImageView) markers.getChildAt(i);

            // Exactly one marker, the one at the selected position, gets the active drawable.
            iv.setBackgroundDrawable(getResources().getDrawable(
                    i == position ? R.drawable.viewpager_marker_active
                            : R.drawable.viewpager_marker_inactive));
        }

    }

    /**
     * The page count is fixed; instantiateItem only fills positions 0 and 1, so raising getCount
     * would add pages with the inflated layout but no text, image or click handler.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            ViewPager viewPager = (ViewPager) collection;
            View view;

            // A new view is inflated for each page request and added to the pager; the returned
            // view is the page key compared in isViewFromObject.
            view = View.inflate(getApplicationContext(),
                    R.layout.telratix_container_wizard_screen, null);

            TelratixContainerButton button = (TelratixContainerButton) view.findViewById(R.id.button);
            TextView label = (TextView) view.findViewById(R.id.label);
            ImageView image = (ImageView) view.findViewById(R.id.image);


            if(position == 0){
                Localization.setText(view, R.id.label, "wizard_label_allow_location");
                Localization.setText(button, "wizard_action_allow_location");

                image.setImageResource(R.drawable.telratix_wizard_location);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests both permissions if either is missing. When both are already
                        // granted, the tap starts no request and advances straight to the ready
                        // page.
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(getApplicationContext(),
                            android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(TelratixWizardActivity.this,
                                    new String[]{
                                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                            android.Manifest.permission.ACCESS_FINE_LOCATION
                                    }, REQUEST_LOCATION);
                        } else {
                            viewPager.setCurrentItem(1, true);
                        }
                    }
                });
            } else if(position == 1){
                Localization.setText(view, R.id.label, "wizard_label_ready");
                Localization.setText(button, "wizard_action_ready");

                image.setImageResource(R.drawable.telratix_wizard_go);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing removes the wizard from the back stack, so pressing back on
                        // the access code screen does not return here.
                        startActivity(new Intent(getApplicationContext(), TelratixAccessCodeActivity.class));
                        finish();
                    }
                });
            }

            viewPager.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            View _view = (View) object;
            return view == _view;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
