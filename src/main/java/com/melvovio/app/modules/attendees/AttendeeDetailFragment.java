package com.melvovio.app.modules.attendees;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.conferencebag.util.FavoritesV2Util;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.StringUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.nbcuus300000594.R;

/**
 * Detail screen of one attendee (Navigation.ATTENDEE_DETAIL), opened with the attendee's "id":
 * picture, name, function, company, e-mail address and phone number, then the cell that adds the
 * attendee to the favourites or removes it.
 */
public class AttendeeDetailFragment extends BaseFragment {

    private FavoritesV2Util favorites;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendee_detail, container, false);
        TCObject attendee = DB.getFirstObject("attendees", "id", getArguments().getString("id"));

        String[] texts = {(attendee.get("firstname", "") + " " + attendee.get("name", "")).trim(), attendee.get("function"), attendee.get("company"), attendee.get("email"), attendee.get("phonenr")};
        int[] ids = {R.id.name, R.id.function, R.id.company, R.id.email, R.id.phone};
        // A field without a value is hidden.
        for (int i = 0; i < ids.length; i++) {
            TextView textView = (TextView) view.findViewById(ids[i]);
            UI.setFont(textView);
            textView.setTextColor(LO.getLo("textcolor"));
            textView.setText(texts[i]);
            textView.setVisibility(StringUtil.isNullOREmpty(texts[i]) ? View.GONE : View.VISIBLE);
        }

        ImageView image = (ImageView) view.findViewById(R.id.image);
        if (attendee.has("imageurl"))
            new FastImageLoader(getActivity()).DisplayImage(attendee.get("imageurl"), image);
        else
            image.setVisibility(View.GONE);

        favorites = new FavoritesV2Util(this, attendee, ModuleUtil.TABLE_ATTENDEES);
        favorites.addCell(view.findViewById(R.id.container));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The favourites screen may have removed the attendee meanwhile.
        favorites.updateCell();
    }
}
