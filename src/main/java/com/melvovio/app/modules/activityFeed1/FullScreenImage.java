/*
 * Shows one post image at full size under its author's name and profile picture, all read from the
 * fragment arguments.
 */
package com.melvovio.app.modules.activityFeed1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.nbcuus300000594.R;

/**
 * Screen that shows a post's image full size (Navigation.FULL_SCREEN_IMAGE): KEY_IMAGE_URL, under
 * its author, KEY_FIRST_NAME and KEY_LAST_NAME with the picture at KEY_PROFILE_URL.
 */
public class FullScreenImage extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_full_screen_image, container, false);
        Bundle arguments = getArguments();
        // Missing names default to "", and the trim on the next line removes the joining space.
        // For example, only KEY_FIRST_NAME "Ann" gives "Ann " and then "Ann"; neither name gives
        // "".
        String name = arguments.getString("KEY_FIRST_NAME", "") + " " + arguments.getString("KEY_LAST_NAME", "");
        ((TextView) view.findViewById(R.id.tv_name)).setText(name.trim());
        // The profile picture call also passes R.drawable.icon_exhibitors, while the post image is
        // loaded through the resizing variant.
        ImageUtil.showImage(getContext(), (ImageView) view.findViewById(R.id.iv_profile_picture), arguments.getString("KEY_PROFILE_URL"), R.drawable.icon_exhibitors);
        ImageUtil.showImageWithResize(getContext(), arguments.getString("KEY_IMAGE_URL"), (ImageView) view.findViewById(R.id.iv_post_image));
        return view;
    }
}
