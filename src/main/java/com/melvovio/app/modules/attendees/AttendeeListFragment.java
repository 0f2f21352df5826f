/*
 * Shows an event's attendees from the local database, optionally limited to one session or to
 * category groups chosen elsewhere, as a list with letter separators, search and two sort modes.
 * setupListFirstName and setupListCompany each run a query on a background thread, wrap the rows
 * in a PersonAdapter and post it with a build number to the handler, which installs only the
 * newest build's adapter, reapplies the search text and updates the empty-state view. In
 * online-only search mode the local attendees table is emptied, and submitting a query stores the
 * server's matches and then asks the handler to rebuild both lists. The chosen groups are shared
 * through the "multiplechoice" preferences key "selecteditems", which onCreate clears unless the
 * intent carries "doNotRemoveSelection". Two sort flags set from the menu decide query order,
 * separator labels and which fields are drawn bold.
 */
package com.melvovio.app.modules.attendees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvovio.app.BaseListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.AdHelper;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.Normalizer;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.SearchBar;
import com.melvovio.nbcuus300000594.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendeeListFragment extends BaseListFragment {

    /**
     * Menu item ids handled by onOptionsItemSelected; the values 0, 1, 2 and 4 are distinct so the
     * switch there can tell the items apart.
     */
    final int GROUPS = 0;
    final int TOGGLE_SORT_ORDER = 1;
    private static final int CLEAR = 2;
    final int TOGGLE_SORT_COMPANY = 4;

    /**
     * Both are read from the arguments in onActivityCreated; a non-null sessionid limits queries
     * to that session's attendees through persprog and suppresses the search bar and the
     * categories menu item.
     */
    String eventid, sessionid;
    /**
     * Root view kept across onCreateView calls so it can be reattached instead of inflated again;
     * the background builders also look up the ListView through it.
     */
    View v;
    ProgressDialog dialog;
    /**
     * Adapter currently on screen, assigned only by the handler when the newest build arrives.
     */
    PersonAdapter adapter;
    boolean retained;
    /**
     * True orders by the name column then firstname, takes separators from the first letter of
     * name and draws sub1 bold; false orders by firstname first and draws the main text bold.
     */
    boolean orderByLastNameForFirstNameSwitch = true;
    /**
     * True orders the company list by name then company; false orders by company first, uses the
     * full company name as separator and draws sub2 bold.
     */
    boolean orderByLastNameForCompanySwitch = true;
    MenuItem sortByNameMenuItem;
    MenuItem sortByCompanyMenuItem;
    SearchBar searchBar;
    /**
     * Cleared by the first-name build as soon as any attendee row has an order_value above zero.
     */
    boolean showSortOrderButton = true;
    /**
     * adapterQuery is the raw text of the adapter's last filter run, prevquery the last text
     * submitted to the online search; onResume rebuilds the lists only while both are blank or the
     * string "null".
     */
    String adapterQuery, prevquery;
    /**
     * Keeps the "no results" alert from appearing for the first adapter accepted after onResume
     * starts a rebuild.
     */
    private boolean firstSearch = true;
    /**
     * Number of the last requested list build. Only the adapter of that build is shown.
     */
    private int listBuild;

    /**
     * Returns the retained root view when there is one; a new progress dialog is created on every
     * call because onDestroyView may have dismissed and dropped the previous one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reset so that, after the view is recreated, only adapterQuery decides whether onResume
        // rebuilds the lists.
        prevquery = "";

        // When the view is reused it is still attached to its old container, and returning it with
        // a parent would make the framework throw an IllegalStateException when adding it again,
        // so it is detached first.
        if (Check.inflateView(v))
            v = inflater.inflate(R.layout.listview, container, false);
        else {
            ((ViewGroup) v.getParent()).removeView(v); // Remove from parent
            retained = true;
        }

        // Not cancelable, so the user cannot dismiss it while a build or online search is running;
        // the handler and onDestroyView dismiss it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(Localization.getStringByName(getActivity(), "general_alert_message_loading", com.paging.listview.R.string.loading));
        dialog.setCancelable(false);

        return v;
    }

    /**
     * Clears the group selection and puts the filter title into the arguments before calling
     * super.onCreate, so the arguments already hold the title when the base class's onCreate runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without "doNotRemoveSelection" the screen is opened fresh, so the stored selection is
        // emptied; commit writes synchronously, so builders started afterwards read the empty
        // value.
        if (!getActivity().getIntent().hasExtra("doNotRemoveSelection")) {
            SharedPreferences p = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
            p.edit().putString("selecteditems", "").commit();
        }

        // A non-empty filter title means a group filter is active; it replaces the title argument.
        String title = LauncherUtil.getFilterTitle(getActivity());
        if (!title.isEmpty()) {
            getArguments().putString("title", title);
        }

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The Clear item appears only while a filter title exists, and the categories item only
     * outside a session when the event's "attendeecategories" group has child groups. Both sort
     * items are always added.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        String title = LauncherUtil.getFilterTitle(getActivity());
        if (!title.isEmpty()) {
            MenuItem item_group = menu.add(0, CLEAR, 0, Localization.getStringByName(getActivity(), "attendee_clear_filters"));
            item_group.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        if (sessionid == null && DB.getSize("groups", "parentid", DB.getFirstObject("groups", "eventid == " + eventid + " AND name", "attendeecategories").get("id")) > 0) {
            MenuItem item_group = menu.add(0, GROUPS, 0, Localization.getStringByName(getActivity(), "attendee_action_categories", R.string.categorieen));
            item_group.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            item_group.setIcon(UI.getColorOverlay(getActivity(), R.drawable.icon_categories, LO.getLo("navigationColor")));
        }

        // Kept in fields so onOptionsItemSelected can change their titles when the sort mode
        // flips.
        sortByCompanyMenuItem = menu.add(0, TOGGLE_SORT_COMPANY, 0, Localization.getStringByName(getActivity(), "attendees_sort_company"));

        sortByNameMenuItem = menu.add(0, TOGGLE_SORT_ORDER, 0, Localization.getStringByName(getActivity(), "attendees_sort_firstname"));
        sortByNameMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        sortByNameMenuItem.setIcon(UI.getColorOverlay(getActivity(), R.drawable.icon_sort, LO.getLo("navigationColor")));

        // The search bar exists only for the full event list, not for a session's attendee list.
        if (sessionid == null) {
            searchBar = new SearchBar(this);
            searchBar.onCreateOptionsMenu(menu, inflater);
        }

        // The sessionid check here guarantees searchBar was created just above.
        if (ModuleUtil.searchOnlineOnly(eventid) && sessionid == null) {
            searchBar.getSearch().setOnQueryTextListener(myOnQueryTextListener);

            // With a group filter active in online-only mode, an empty query is submitted at once,
            // so the server returns attendees of the selected groups without the user typing.
            if (!title.isEmpty()) {
                myOnQueryTextListener.onQueryTextSubmit("");
            }
        }
    }

    /**
     * Adapter over a mixed list: TCListObject entries are attendee rows, String entries are
     * separator headers and plain Object instances are "show on floor plan" rows. It keeps its own
     * two lists, items holding everything and filtered holding what is shown, and getCount,
     * getItem, add and remove use those instead of ArrayAdapter's storage.
     */
    public class PersonAdapter extends ArrayAdapter {
        private Filter filter;
        /**
         * Section labels built by setSections; with sections off there is one blank label per
         * shown entry.
         */
        private String[] sections = new String[]{};
        /**
         * Maps each section label to the lowest position in filtered that carries it.
         */
        private HashMap<String, Integer> alphaIndexer;
        private int layout = R.layout.cell_tcobject_person;
        public boolean showSections = false;
        private FastImageLoader fil;
        private List<Object> items;
        private List<Object> filtered;
        private int defaultImage;
        /**
         * Positions below this count are grouped under the "*" section; the constructors called in
         * this class pass zero.
         */
        private int premiumCount;
        private int textColor;
        private boolean trash;

        private LayoutInflater mInflater;

        /**
         * The shorter constructors chain to the full one with defaults: icon R.drawable.icon,
         * sections on and no premium rows.
         */
        public PersonAdapter(Context context, List objects) {
            this(context, objects, R.drawable.icon, true);
        }

        public PersonAdapter(Context context, List objects, int defaultImage) {
            this(context, objects, defaultImage, true);
        }

        public PersonAdapter(Context context, List objects, int defaultImage, int premiumCount) {
            this(context, objects, defaultImage, true, premiumCount);
        }

        public PersonAdapter(Context context, List objects, int defaultImage, boolean sections) {
            this(context, objects, defaultImage, sections, 0);
        }

        /**
         * The passed list is copied into items and filtered, so later changes to the caller's list
         * do not reach the adapter.
         */
        public PersonAdapter(Context context, List objects, int defaultImage, boolean sections, int premiumCount) {
            super(context, 0, objects);
            fil = new FastImageLoader(context);
            this.showSections = sections;
            this.items = new ArrayList<Object>();
            this.filtered = new ArrayList<Object>();
            this.items.addAll(objects);
            this.filtered.addAll(objects);
            mInflater = LayoutInflater.from(context);

            this.defaultImage = defaultImage;
            this.premiumCount = premiumCount;

            textColor = LO.getLo("textcolor");
            setSections();
        }


        public void setLayout(int layout) {
            this.layout = layout;
        }

        @Override
        public int getCount() {
            return filtered.size();
        }

        /**
         * Appends to both lists but does not notify observers; callers must call
         * notifyDataSetChanged themselves.
         */
        @Override
        public void add(Object object) {
            items.add(object);
            filtered.add(object);
        }

        @Override
        public void remove(Object object) {
            items.remove(object);
            filtered.remove(object);
        }

        @Override
        public Object getItem(int position) {
            return filtered.get(position);
        }

        /**
         * Walks filtered from the end to the start, so each label finally holds its smallest
         * position. Only String entries yield a label; for example separators "A" at 0 and "B" at
         * 3 give {A=0, B=3}. The try block skips strings that have no first character.
         */
        private void setSections() {
            alphaIndexer = new HashMap<String, Integer>();

            if (showSections) {
                for (int i = filtered.size() - 1; i >= 0; i--) {
                    String s = " ";
                    if (i < premiumCount)
                        alphaIndexer.put("*", i);
                    else {
                        Object o = filtered.get(i);
                        try {
                            if (o.getClass() == String.class) {
                                String str = (String) o;
                                s = str.substring(0, 1).toUpperCase();
                            }
                        } catch (Exception ex) {
                        }

                        if (!s.equals(" ")) {
                            alphaIndexer.put(s, i);
                        }
                    }
                }


                // The labels are sorted alphabetically so the section array follows the same order
                // as the separators in a name-sorted list.
                Set<String> sectionLetters = alphaIndexer.keySet();
                ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
                Collections.sort(sectionList);
                sections = new String[sectionList.size()];
                sectionList.toArray(sections);
            } else {
                sections = new String[getCount()];
                for (int i = 0, l = sections.length; i < l; i++) {
                    sections[i] = " ";
                }
            }
        }

        /**
         * Builds a new row for every call without reusing convertView and picks the layout by the
         * exact class of the entry, so a TCListObject subclass falls through to the blank view.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            Object o = filtered.get(position);


            if (o.getClass() == TCListObject.class) {
                final TCListObject tlo = (TCListObject) o;

                v = mInflater.inflate(layout, null);


                UI.setFont((TextView) v.findViewById(android.support.v4.R.id.text));
                UI.setFont((TextView) v.findViewById(R.id.initial));
                UI.setFont((TextView) v.findViewById(R.id.sub1));
                UI.setFont((TextView) v.findViewById(R.id.sub2));

                UI.setTextColor(android.support.v4.R.id.text, LO.getLo("textcolor"), v);
                UI.setTextColor(R.id.sub1, LO.getLo("textcolor"), v);
                UI.setTextColor(R.id.sub2, LO.getLo("textcolor"), v);


                TextView text = ((TextView) v.findViewById(android.support.v4.R.id.text));
                TextView initial = ((TextView) v.findViewById(R.id.initial));
                TextView sub1 = ((TextView) v.findViewById(R.id.sub1));
                TextView sub2 = ((TextView) v.findViewById(R.id.sub2));
                TextView sub3 = ((TextView) v.findViewById(R.id.sub3));
                ImageView icon = (ImageView) v.findViewById(android.support.v4.R.id.icon);

                try {
                    // Premium attendees get the premium text and background colors; others reset
                    // to the layout text color and a transparent background because rows are
                    // inflated fresh.
                    if (tlo.ispremium) {
                        text.setTextColor(LO.getLo("premiumCellTextColor"));
                        sub1.setTextColor(LO.getLo("premiumCellTextColor"));
                        sub2.setTextColor(LO.getLo("premiumCellTextColor"));
                        v.setBackgroundDrawable(UI.getBackground(LO.getLo("premiumCellBgColor")));
                    } else {
                        text.setTextColor(textColor);
                        sub1.setTextColor(textColor);
                        sub2.setTextColor(textColor);
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }

                    if (tlo.getText() == null)
                        text.setVisibility(View.GONE);
                    else {
                        // HTML entities in the stored text are decoded, then passed through
                        // Converter.unicodeToString before display.
                        text.setText(Converter.unicodeToString(Html.fromHtml(tlo.getText()).toString()) + " ");

                        // The field the list is currently sorted by is drawn bold; with the
                        // first-name flag true the main text is normal and sub1 bold.
                        if (orderByLastNameForFirstNameSwitch) {
                            text.setTypeface(null, Typeface.NORMAL);
                        } else {
                            text.setTypeface(null, Typeface.BOLD);
                        }
                    }

                    if (tlo.getSub1() == null) {
                        sub1.setVisibility(View.GONE);
                    } else if (tlo.getSub1().equals(""))
                        sub1.setVisibility(View.GONE);
                    else {
                        sub1.setVisibility(View.VISIBLE);
                        sub1.setText(Converter.unicodeToString(Html.fromHtml(tlo.getSub1()).toString()));

                        if (orderByLastNameForFirstNameSwitch) {
                            sub1.setTypeface(null, Typeface.BOLD);
                        } else {
                            sub1.setTypeface(null, Typeface.NORMAL);
                        }

                        // With company ordering first, sub2 becomes bold and sub1 is set back to
                        // normal, overriding the choice made just above. This runs only when sub1
                        // has text.
                        if (orderByLastNameForCompanySwitch) {
                            sub2.setTypeface(null, Typeface.NORMAL);
                        } else {
                            sub2.setTypeface(null, Typeface.BOLD);
                            sub1.setTypeface(null, Typeface.NORMAL);
                        }
                    }

                    if (tlo.getSub2() == null)
                        sub2.setVisibility(View.GONE);
                    else if (tlo.getSub2().equals(""))
                        sub2.setVisibility(View.GONE);
                    else {
                        sub2.setVisibility(View.VISIBLE);
                        sub2.setText(Converter.unicodeToString(Html.fromHtml(tlo.getSub2()).toString()));
                    }

                    if (sub3 != null) {
                        if (tlo.getSub3() != null) {
                            sub3.setText(Converter.unicodeToString(Html.fromHtml(tlo.getSub3()).toString()));
                            sub3.setVisibility(View.VISIBLE);
                        } else
                            sub3.setVisibility(View.GONE);
                    }

                    // A null image shows the initial letter from text plus sub1. An empty image
                    // hides the icon when defaultImage is 0, otherwise shows the initial, or the
                    // tinted default image if the layout has no initial view. A URL shows a
                    // placeholder first and then loads the picture.
                    if (tlo.getImg() == null) {
                        icon.setVisibility(View.GONE);
                        initial.setText(Converter.getInitial(tlo.getText() + " " + tlo.getSub1()).toUpperCase());
                        initial.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                        if (initial != null)
                            initial.setVisibility(View.GONE);
                        if (tlo.getImg().equals("")) {

                            if (defaultImage == 0)
                                icon.setVisibility(View.GONE);
                            else {
                                icon.setVisibility(View.GONE);
                                if (initial != null) {
                                    initial.setVisibility(View.VISIBLE);
                                    initial.setText(Converter.getInitial(tlo.getText() + " " + tlo.getSub1()).toUpperCase());
                                } else {
                                    icon.setVisibility(View.VISIBLE);
                                    icon.setImageDrawable(UI.getColorOverlay(getContext(), defaultImage, LO.getLo("placeholderOverlayColor")));
                                    if (icon instanceof RoundedImageView) {
                                        icon = (RoundedImageView) icon;
                                        ((RoundedImageView) icon).setIconType(2);
                                    }
                                }
                            }
                        } else {
                            // The layout-configured placeholder takes precedence over the default
                            // image; a defaultImage of 1 leaves the icon empty until the download
                            // arrives.
                            if (LO.getLoDrawable(getContext(), "placeholder") != null) {
                                icon.setImageDrawable(LO.getLoDrawable(getContext(), "placeholder"));
                            } else if (defaultImage != 1) {
                                icon.setImageResource(defaultImage);
                            } else {
                                icon.setImageDrawable(null);
                            }
                            // The image is requested at the size set in the icon's layout params,
                            // so the loader decodes it at that size instead of at full resolution.
                            int height = icon.getLayoutParams().height;
                            int width = icon.getLayoutParams().width;
                            fil.DisplayImage(tlo.getImg(), icon, height, width);
                            if (icon instanceof RoundedImageView) {
                                icon = (RoundedImageView) icon;
                                ((RoundedImageView) icon).setIconType(1);
                            }
                        }
                    }

                    // The color bar is stretched to the row's height. An unmeasured row, the usual
                    // case for a freshly inflated view, has height 0, so the resize is posted to
                    // run after layout.
                    if (tlo.getColor() != null && v.findViewById(R.id.color) != null) {
                        final View v2 = v.findViewById(R.id.color);
                        v2.setBackgroundDrawable(UI.getBackground(Color.parseColor(tlo.getColor())));
                        if (v.getMeasuredHeight() == 0) {
                            final View copy = v;
                            // Not measured yet: size the color bar once the row has been laid out
                            v.post(new Runnable() {
                                @Override
                                public void run() {

                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v2.getLayoutParams();
                                    params.height = copy.getMeasuredHeight();
                                    v2.setLayoutParams(params);
                                }
                            });
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v2.getLayoutParams();
                            params.height = v.getMeasuredHeight();
                            v2.setLayoutParams(params);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    v = new View(getContext());
                }
            } else if (o.getClass() == String.class) {
                // Separator rows are tagged "sep" and use the separator colors from the layout
                // configuration.
                v = mInflater.inflate(R.layout.separator, null);
                TextView tv = (TextView) v.findViewById(android.support.v4.R.id.text);
                v.setTag("sep");
                UI.setFont(tv);
                tv.setBackgroundColor(LO.getLo("seperatorBackgroundColor"));
                tv.setTextColor(LO.getLo("separatorTextColor"));
                tv.setText((String) o);
            }else if(o.getClass() == Object.class){
                v = mInflater.inflate(R.layout.cell_showonfloorplan,null);
                v.setTag("floorplan");
                TextView showon=(TextView)v.findViewById(R.id.showon);
                UI.setFont(showon);
                TCObject mapLauncher= DB.getFirstObject("launchers","moduletypeid","72");
                if(!mapLauncher.has("title")){
                    mapLauncher=DB.getFirstObject("launchers","moduletypeid","5");
                }
                showon.setText(getContext().getString(R.string.showfloorplan)+" "+mapLauncher.get("title"));
            } else {
                v = new View(getContext());
            }


            return v;
        }

        /**
         * Both notify methods rebuild the sections first, so the section index matches the current
         * filtered list before observers redraw.
         */
        @Override
        public void notifyDataSetChanged() {
            setSections();
            super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            setSections();
            super.notifyDataSetInvalidated();
        }

        /**
         * Lets the list skip separators: only attendee rows and floor-plan rows are clickable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return (filtered.get(position) instanceof TCListObject || filtered.get(position).getClass() == Object.class);
        }

        /**
         * Created lazily once per adapter and reused for every filter call.
         */
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new TCFilter();
            return filter;
        }

        private class TCFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on Filter's worker thread; it records the raw constraint in the fragment so
                // onResume can tell that a search is active.
                adapterQuery = constraint.toString();

                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                List<Object> filt = new ArrayList<Object>();
                List<Object> buffer = new ArrayList<Object>();

                if (constraint != null && constraint.toString().length() > 0) {
                    // Any character above 127 in the query means the user typed accents, so names
                    // keep theirs; otherwise accents are stripped from names, so "jose" matches
                    // "José".
                    boolean isDiacritical = false;
                    for (int i = 0, l = constraint.length(); i < l; i++) {
                        if (constraint.charAt(i) > 127) {
                            isDiacritical = true;
                        }
                    }

                    for (int i = 0, l = items.size(); i < l; i++) {
                        if (items.get(i).getClass() == TCListObject.class) {
                            TCListObject tlo = (TCListObject) items.get(i);
                            String text = tlo.getText() == null ? "" : tlo.getText().toLowerCase();
                            if (!isDiacritical) {
                                text = Normalizer.removeDiacritic(text);
                            }
                            // An attendee matches when its lowercased text contains the query or
                            // its search string contains it; the search string is lowercased but
                            // its accents are not stripped.
                            if (text.contains(constraint) ||
                                    (tlo.getSearch() != null && tlo.getSearch().toLowerCase().contains(constraint))) {
                                buffer.add(tlo);
                            }
                        } else {
                            buffer.add(items.get(i));
                        }
                    }

                    // Drop separators that are not followed by a matching item
                    for (int i = 0, l = buffer.size(); i < l; i++) {
                        Object buf = buffer.get(i);
                        if (buf.getClass() == String.class) {
                            // A separator survives only if the next entry is an attendee; for
                            // example [A, Anna, B, C, Carl] with B's attendees filtered out
                            // becomes [A, Anna, C, Carl]. A string at the very end, such as the
                            // 100-results footer, is dropped too.
                            if (i + 1 < l && buffer.get(i + 1).getClass() == TCListObject.class) {
                                filt.add(buf);
                            }
                        } else {
                            filt.add(buf);
                        }
                    }

                    result.count = filt.size();
                    result.values = filt;
                } else {
                    // An empty query returns the items list itself, so filtered then refers to the
                    // same list as items.
                    result.count = items.size();
                    result.values = items;
                }

                return result;
            }

            /**
             * Runs on the main thread; both notify calls recompute sections before the list
             * redraws.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (List<Object>) results.values;
                notifyDataSetChanged();
                notifyDataSetInvalidated();
            }

        }

    }

    /**
     * The ids are available only from here on, so the option menu and builders depend on this
     * having run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        eventid = arguments.getString("eventid");
        sessionid = arguments.getString("sessionid");

        // In online-only mode the local attendees table is emptied so the full list starts empty
        // until the user searches.
        if (sessionid == null && ModuleUtil.searchOnlineOnly(eventid)) {
            DB.getDatabase().delete("attendees", null, null);
        }

        AdHelper.showAds(this, AdHelper.buildPath("14", "list", null));

        if (retained) {
        }
    }

    /**
     * Logs the page view, then rebuilds only when no online query and no filter text are active,
     * so returning to the screen keeps the current search results.
     */
    @Override
    public void onResume() {
        super.onResume();

        MixpanelHandler.INSTANCE.trackPageView("launcher", getArguments().getString("launcherid", null));

        if ((prevquery == null || prevquery.isEmpty() || "null".equals(prevquery)) && (adapterQuery == null || adapterQuery.isEmpty() || "null".equals(adapterQuery))) {
            if (sessionid == null && ModuleUtil.searchOnlineOnly(eventid)) {
            }

            // Without a filter the title comes from the launcher with module type 14; with one,
            // the options menu is rebuilt so the Clear item appears.
            String title = LauncherUtil.getFilterTitle(getActivity());
            if (title.isEmpty()) {
                title = DB.getFirstObject("launchers", "moduletypeid", "14").get("title");
            } else {
                getActivity().invalidateOptionsMenu();
            }

            ActionBar ab = ((TCActivity) this.getActivity()).getSupportActionBar();

            ab.setTitle(title);
            ab.setDisplayShowTitleEnabled(true);
            ab.setBackgroundDrawable(new BitmapDrawable(getResources(), LO.getNavbarBackground(getActivity())));

            // Both lists are rebuilt. Each posts message 0, and the handler shows only the adapter
            // of the last requested build.
            firstSearch = true;
            setupListFirstName();
            setupListCompany();
        }
    }

    /**
     * Must be called on the main thread, since it shows the dialog; the build number is taken
     * before the thread starts so a later call makes this result stale.
     */
    public void setupListFirstName() {
        dialog.show();
        final int build = ++listBuild;

        new Thread(new Runnable() {

            public void run() {
                // A weak reference is taken so the selection and the adapter are used only while
                // the fragment is still reachable.
                WeakReference<AttendeeListFragment> fragmentWeakReference = new WeakReference<AttendeeListFragment>(AttendeeListFragment.this);

                ((ListView) v.findViewById(android.R.id.list)).setFastScrollEnabled(true);

                String ids = "";

                if (fragmentWeakReference.get() != null) {
                    Context context = fragmentWeakReference.get().getContext();
                    SharedPreferences p = context.getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
                    ids = p.getString("selecteditems", "");
                }

                // The stored selection looks like ",group:12,group:15"; after this and the next
                // steps it becomes "'12','15'" for the IN clause.
                if (ids.startsWith(",")) {
                    ids = ids.replaceFirst(",", "");
                }

                if (!ids.equals("")) {
                    ids = ids.replaceAll("group:", "");

                    ids = sqlQuoteList(ids);
                }

                // order_value+1 DESC puts higher order_value first, then names in localized
                // collation.
                String orderBy = "";
                if (orderByLastNameForFirstNameSwitch) {
                    orderBy = "ORDER BY attendees.order_value+1 DESC, attendees.name COLLATE LOCALIZED, attendees.firstname COLLATE LOCALIZED";
                } else {
                    orderBy = "ORDER BY attendees.order_value+1 DESC, attendees.firstname COLLATE LOCALIZED, attendees.name COLLATE LOCALIZED";
                }

                String query = "";
                // A session limits rows to attendees linked in persprog. Without a selection all
                // of the event's attendees are listed. With a selection, online-only mode lists
                // every local row because the server search already applied the groups, and
                // offline mode joins groupitems on the selected group ids.
                if (sessionid != null) {
                    query = String.format(
                            "SELECT attendees.*, attendees.company || ' ' || attendees.country || ' ' || IFNULL(" +
                                    "GROUP_CONCAT(tagsv2.tag, ' '), '') AS tag FROM attendees " +
                                    "INNER JOIN persprog ON attendees.id == persprog.attendeeid AND persprog.sessionid == %1$s " +
                                    "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                                    "WHERE attendees.eventid == %2$s GROUP BY attendees.id " + orderBy,
                            sqlQuote(sessionid), sqlQuote(eventid));
                } else {
                    if (ids.isEmpty()) { // Empty query (full attendee listing)
                        // The tag column joins company, country and all tags of the attendee;
                        // IFNULL gives an empty string to attendees without tags.
                        query = String.format(
                                "SELECT attendees.*, attendees.company || ' ' || attendees.country || ' ' || IFNULL(" +
                                        "GROUP_CONCAT(tagsv2.tag, ' '), '') AS tag FROM attendees " +
                                        "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                                        "WHERE attendees.eventid == %1$s " +
                                        "GROUP BY attendees.id " +
                                        orderBy, sqlQuote(eventid));
                    } else { // Group listing (category filtered listing)
                        if (ModuleUtil.searchOnlineOnly(eventid)) {
                            query = String.format(
                                    "SELECT attendees.*, attendees.company || ' ' || attendees.country || ' ' || '' AS tag FROM attendees " +
                                            "WHERE attendees.eventid == %1$s GROUP BY attendees.id " + orderBy, sqlQuote(eventid));
                        } else {
                            query = String.format(
                                    "SELECT attendees.*, attendees.company || ' ' || attendees.country || ' ' || '' AS tag FROM attendees " +
                                            "INNER JOIN groupitems g ON g.itemid = attendees.id AND " +
                                            "g.itemtable = 'attendees' AND g.groupid IN (%2$s) WHERE " +
                                            "attendees.eventid == %1$s GROUP BY attendees.id " + orderBy, sqlQuote(eventid), ids);
                        }
                    }
                }

                List<TCObject> list = DB.getQueryFromDb(query);
                List<Object> listitems = new ArrayList<Object>();

                // A separator is added whenever the first letter changes: names Adams, Allen,
                // Baker give A, Adams, Allen, B, Baker. Letters are stripped of accents, so "É"
                // yields the separator "E".
                String prev_sep = "";
                for (TCObject tco : list) {
                    String firstChar = "";

                    if (orderByLastNameForFirstNameSwitch) {
                        firstChar = tco.get("name", " ").substring(0, 1).toUpperCase();
                    } else {
                        firstChar = tco.get("firstname", " ").substring(0, 1).toUpperCase();
                    }

                    firstChar = Normalizer.removeDiacritic(firstChar);

                    if (!prev_sep.equals(firstChar)) {
                        prev_sep = firstChar;
                        listitems.add(firstChar);
                    }

                    TCListObject tlo = new TCListObject(tco.get("id"), tco.get("firstname"), tco.get("name"), tco.get("company"), tco.get("imageurl"));

                    // The search string combines the listed columns so the filter can match on
                    // company, email and the other fields as well as the name.
                    tlo.setSearch(tco, "firstname", "name", "company", "country", "function", "email", "phonenr");
                    listitems.add(tlo);

                    if (Integer.parseInt(tco.get("order_value", "0")) > 0) {
                        showSortOrderButton = false;
                    }
                }

                // In online-only mode a local table of exactly 100 rows is taken to mean the
                // results were cut off, and a footer string is appended.
                if (ModuleUtil.searchOnlineOnly(eventid)
                        && DB.getSize("attendees") == 100) {
                    listitems.add(Localization.getStringByName(getActivity(), "attendees_label_showing_first_100_results"));
                }

                // The adapter is posted only while the fragment is still attached; message 0
                // carries the build number in arg1 and the adapter in obj.
                if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getActivity() != null) {
                    PersonAdapter built = new PersonAdapter(fragmentWeakReference.get().getActivity(), listitems, R.drawable.icon_attendee);
                    handler.obtainMessage(0, build, 0, built).sendToTarget();
                }
            }

        }).start();

    }

    /**
     * Same flow as setupListFirstName, ordered by name or company. When both builders are started
     * together, this one takes the higher build number, so its adapter is the one the handler
     * shows.
     */
    public void setupListCompany() {
        dialog.show();
        final int build = ++listBuild;

        new Thread(new Runnable() {

            public void run() {
                // Ends without posting anything when the fragment is no longer attached.
                Activity a = getActivity();
                if (a == null)
                    return;

                ((ListView) v.findViewById(android.R.id.list)).setFastScrollEnabled(true);

                SharedPreferences p = a.getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
                String ids = p.getString("selecteditems", "");

                if (ids.startsWith(",")) {
                    ids = ids.replaceFirst(",", "");
                }

                if (!ids.equals("")) {
                    ids = ids.replaceAll("group:", "");

                    ids = sqlQuoteList(ids);
                }

                // order_value still sorts first, so ranked attendees stay on top in both modes.
                String orderBy = "";
                if (orderByLastNameForCompanySwitch) {
                    orderBy = "ORDER BY attendees.order_value+1 DESC, attendees.name COLLATE LOCALIZED, attendees.company COLLATE LOCALIZED";
                } else {
                    orderBy = "ORDER BY attendees.order_value+1 DESC, attendees.company COLLATE LOCALIZED, attendees.name COLLATE LOCALIZED";
                }

                String query = "";
                if (sessionid != null) {
                    query = String.format(
                            "SELECT attendees.id, attendees.firstname, attendees.name, " +
                                    "attendees.company, attendees.imageurl, attendees.order_value, attendees.company || " +
                                    "' ' || attendees.country || ' ' || IFNULL(GROUP_CONCAT(tagsv2.tag, ' '), '') " +
                                    "AS tag FROM attendees " +
                                    "INNER JOIN persprog ON attendees.id == persprog.attendeeid AND persprog.sessionid == %1$s " +
                                    "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                                    "WHERE attendees.eventid == %2$s GROUP BY attendees.id " + orderBy,
                            sqlQuote(sessionid), sqlQuote(eventid));

                } else {
                    if (ids.isEmpty()) { // Empty query (full attendee listing)
                        query = String.format(
                                "SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || IFNULL(" +
                                        "GROUP_CONCAT(tagsv2.tag, ' '), '') AS tag FROM attendees " +
                                        "LEFT OUTER JOIN tagsv2 ON tagsv2.itemid == attendees.id AND tagsv2.itemtype == 'attendees' " +
                                        "WHERE attendees.eventid == %1$s " +
                                        "GROUP BY attendees.id " + orderBy, sqlQuote(eventid));
                    } else { // Group listing (category filtered listing)
                        if (ModuleUtil.searchOnlineOnly(eventid)) {
                            query = String.format(
                                    "SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || '' AS tag FROM attendees " +
                                            "WHERE attendees.eventid == %1$s GROUP BY attendees.id " + orderBy, sqlQuote(eventid));
                        } else {
                            query = String.format("SELECT attendees.id, attendees.firstname, attendees.name, attendees.company, attendees.imageurl, attendees.order_value, attendees.company || ' ' || attendees.country || ' ' || '' AS tag " +
                                    "FROM attendees " +
                                    "INNER JOIN groupitems g ON g.itemid = attendees.id AND " +
                                    "g.itemtable = 'attendees' AND g.groupid IN (%2$s) WHERE " +
                                    "attendees.eventid == %1$s GROUP BY attendees.id " + orderBy, sqlQuote(eventid), ids);
                        }
                    }
                }

                DB.getQueryFromDb("SELECT * FROM attendees");


                List<TCObject> list = DB.getQueryFromDb(query);
                List<Object> listitems = new ArrayList<Object>();

                String prev_sep = "";
                for (TCObject tco : list) {
                    String firstChar = "";

                    // With company ordering the separator is the whole uppercased company name, so
                    // each distinct company gets its own header.
                    if (orderByLastNameForCompanySwitch) {
                        firstChar = tco.get("name", " ").substring(0, 1).toUpperCase();
                    } else {
                        firstChar = tco.get("company", " ").toUpperCase();
                    }

                    firstChar = Normalizer.removeDiacritic(firstChar);

                    if (!prev_sep.equals(firstChar)) {
                        prev_sep = firstChar;
                        listitems.add(firstChar);
                    }

                    TCListObject tlo = new TCListObject(tco.get("id"), tco.get("firstname"), tco.get("name"), tco.get("company"), tco.get("imageurl"));

                    // Only first name, name and company are joined for search here, without spaces
                    // between them.
                    tlo.setSearch(tco.get("firstname") + tco.get("name") + tco.get("company"));

                    listitems.add(tlo);
                }


                if (ModuleUtil.searchOnlineOnly(eventid)
                        && DB.getSize("attendees") == 100) {
                    listitems.add(Localization.getStringByName(getActivity(), "attendees_label_showing_first_100_results"));
                }

                // The adapter is handed to the handler together with this build's number.
                PersonAdapter built = new PersonAdapter(a, listitems, R.drawable.icon_attendee);

                handler.obtainMessage(0, build, 0, built).sendToTarget();
            }

        }).start();

    }

    /**
     * String.valueOf turns null into "null", which is then quoted; sqlEscapeString wraps the value
     * in single quotes and doubles inner quotes, so O'Brien becomes 'O''Brien'.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * The split limit of -1 keeps empty parts, so "12,,15," becomes '12','','15','' and every part
     * is quoted.
     */
    private static String sqlQuoteList(String commaSeparated) {
        String[] parts = commaSeparated.split(",", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(DatabaseUtils.sqlEscapeString(parts[i]));
        }
        return sb.toString();
    }

    /**
     * Created without a looper argument, it binds to the looper of the thread that builds the
     * fragment, and all list updates happen in handleMessage on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1 is sent by the online search when its results are stored; any other value carries
            // a finished adapter.
            int status = msg.what;

            // 1: online search finished, rebuild the lists; otherwise a list is ready to show
            if (status == 1) {
                setupListFirstName();
                setupListCompany();

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } else {
                // Results of older builds are dropped, as are results arriving after the view is
                // gone.
                if (msg.arg1 != listBuild || getView() == null)
                    return;
                adapter = (PersonAdapter) msg.obj;
                // The current search text is applied to the new adapter; filtering runs
                // asynchronously, so the unfiltered list is installed first and the filtered one
                // follows.
                if (searchBar != null) {
                    SearchView sv = searchBar.getSearch();
                    if (sv != null) {
                        CharSequence text = sv.getQuery();
                        if (text.length() > 0) {
                            adapter.getFilter().filter(text);
                        }
                    }
                }
                setListAdapter(adapter);


                // The count here is the unfiltered one, because the filter has not published yet.
                // Online-only mode shows a larger "start typing" prompt instead of the no-items
                // text.
                if (adapter.getCount() == 0) {
                    getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.emptyimg).setVisibility(View.GONE);
                    if (ModuleUtil.searchOnlineOnly(eventid)) {
                        ((TextView) getView().findViewById(R.id.empty)).setText(Localization.getStringByName(getActivity(), "attendees_label_start_typing"));
                        ((TextView) getView().findViewById(R.id.empty)).setTextSize(30);
                    } else {
                        ((TextView) getView().findViewById(R.id.empty)).setText(Localization.getStringByName(getActivity(), "attendee_label_no_items", R.string.no_items));
                    }
                } else {
                    getView().findViewById(R.id.emptycontainer).setVisibility(View.GONE);
                }

                if (dialog != null)
                    dialog.dismiss();

                // The alert appears only after an online search: not for the first adapter after a
                // rebuild, and only when the local table is empty.
                if (ModuleUtil.searchOnlineOnly(eventid)
                        && !firstSearch
                        && DB.getSize("attendees") == 0) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(Localization.getStringByName(getActivity(), "attendees_label_no_results"))
                            .setPositiveButton(Localization.getStringByName(getActivity(), "general_alert_button_ok"), null)
                            .show();
                }

                if (firstSearch) {
                    firstSearch = false;
                }
            }
        }
    };


    /**
     * A dialog still showing when its window goes away is reported as a leaked window, so it is
     * dismissed here; a dialog that was not showing is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Only attendee rows open the detail screen, which receives the attendee id; other rows do
     * nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        if (o.getClass() == TCListObject.class) {

            TCListObject tlo = (TCListObject) o;

            Intent intent = new Intent();
            intent.putExtra("id", tlo.getId());

            Navigation.open(getActivity(), intent, Navigation.ATTENDEE_DETAIL,
                    Localization.getStringByName(getActivity(), "attendee_title_detail", R.string.detail));
        }

    }


    /**
     * Used only in online-only mode outside a session; every submit replaces the local attendees
     * table with the server's results.
     */
    SearchView.OnQueryTextListener myOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(final String query) {
            prevquery = query;
            dialog.show();

            // The table is emptied before the request, so a failed request leaves an empty list
            // rather than old results.
            DB.remove("attendees", null, null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<NameValuePair> postparams = new ArrayList<NameValuePair>();

                    postparams.add(new BasicNameValuePair("eventid", eventid));
                    postparams.add(new BasicNameValuePair("search", query));
                    postparams.add(new BasicNameValuePair("lang", User.getLanguage(getContext(), eventid)));
                    postparams.add(new BasicNameValuePair("userid", UserModule.getUserId(getContext())));

                    // The selected groups are sent without the "group:" prefixes and without
                    // quoting, as a plain comma-separated list.
                    SharedPreferences p = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
                    String ids = p.getString("selecteditems", "");

                    if (ids.startsWith(",")) {
                        ids = ids.replaceFirst(",", "");
                    }

                    if (!ids.equals("")) {
                        ids = ids.replaceAll("group:", "");

                        postparams.add(new BasicNameValuePair("groupids", ids));
                    }

                    // An empty response skips parsing; each attendee is stored on its own, so one
                    // bad record skips only that record.
                    String response = Internet.request("attendees/search", postparams, getContext());

                    try {
                        if (!response.isEmpty()) {
                            JSONArray attendees = new JSONObject(response).getJSONObject("data").getJSONArray("attendees");

                            for (int i = 0; i < attendees.length(); i++) {
                                try {
                                    JSONObject attendee = attendees.getJSONObject(i);
                                    Parser.attendeeJSONToDb(attendee);
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }

                    // Sent whether or not the request succeeded, so the lists are always rebuilt
                    // from what is now stored.
                    handler.sendEmptyMessage(1);
                }
            }).start();

            // Returning false leaves the SearchView's default submit handling in place.
            return false;
        }

        // Typing does not trigger a server request; only a submitted query does.
        @Override
        public boolean onQueryTextChange(String newText) {


            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Resets the title to the attendee launcher's title, clears the group selection and
            // restarts the screen so it reopens unfiltered.
            case CLEAR:
                String title = DB.getFirstObject("launchers", "moduletypeid", "14").get("title");
                getArguments().putString("title", title);

                SharedPreferences p = getActivity().getSharedPreferences("multiplechoice", Context.MODE_PRIVATE);
                p.edit().putString("selecteditems", "").commit();
                Navigation.restart(getActivity(), this);
                break;
            // Opens the multiple-choice group list for the children of the event's
            // "attendeecategories" group; the choice comes back through the shared "selecteditems"
            // preference.
            case GROUPS:
                Intent intent = new Intent();
                intent.putExtra("eventid", eventid);
                intent.putExtra("type", "parentid");
                intent.putExtra("typeid", DB.getFirstObject("groups", "eventid == " + eventid + " AND name", "attendeecategories").get("id"));
                intent.putExtra("callerClazz", Navigation.ATTENDEE_LIST);

                Navigation.open(getActivity(), intent, Navigation.GROUP_LIST_MULTIPLE_CHOICE, Localization.getStringByName(getActivity(), "attendee_action_categories", R.string.categorieen), Navigation.OpenType.Activity, false);
                break;
            // Flips the first-name ordering and rebuilds only that list. Switching it to
            // first-name order sets the company flag back to true, so at most one flag is false at
            // a time.
            case TOGGLE_SORT_ORDER:
                orderByLastNameForFirstNameSwitch = !orderByLastNameForFirstNameSwitch;
                setupListFirstName();
                if (orderByLastNameForFirstNameSwitch) {
                    sortByNameMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_firstname"));
                } else {
                    orderByLastNameForCompanySwitch = true;
                    sortByNameMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_lastname"));
                    sortByCompanyMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_company"));
                }
                break;
            // Mirrors the case above for company ordering: it rebuilds only the company list and
            // sets the first-name flag back to true when company order is chosen.
            case TOGGLE_SORT_COMPANY:
                orderByLastNameForCompanySwitch = !orderByLastNameForCompanySwitch;
                setupListCompany();
                if (orderByLastNameForCompanySwitch) {
                    sortByCompanyMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_company"));
                } else {
                    orderByLastNameForFirstNameSwitch = true;
                    sortByCompanyMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_lastname"));
                    sortByNameMenuItem.setTitle(Localization.getStringByName(getActivity(), "attendees_sort_firstname"));
                }
                break;
        }

        return super.onContextItemSelected(item);
    }
}
