/*
 * Builds the attendee profile screen from locally stored rows. The header shows name, function,
 * company and either a picture or an initial. Below it are sections of tappable rows: personal
 * info, barcode, metadata, interests, status, travel details, badge tools, settings, privacy, a
 * push switch and login or logout. setup() clears and refills every section on each call; it runs
 * from onViewCreated, from onResume, and again after a background profile fetch has written fresh
 * registrant data to the database. The push switch sends its checked state through
 * BackgroundTaskUtil, which calls back into performTask. Logout and result handling depend on
 * whether the host activity is a BaseLauncher or some other activity that is finished with a
 * result code.
 */
package com.melvovio.app.modules.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.telratix.usersettings.badgecontacts.DownloadBadgeContactsFragment;
import com.melvovio.app.modules.telratix.usersettings.badgesync.BadgeSyncFragment;
import com.melvovio.app.modules.telratix.usersettings.interests.InterestsFragment;
import com.melvovio.app.modules.telratix.usersettings.status.StatusFragment;
import com.melvovio.app.modules.profile.util.ProfileRequest;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BarcodeEncoder;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.MixpanelHandler;
import com.melvovio.app.utils.ModuleUtil;
import com.melvovio.app.utils.Navigation;
import com.melvovio.app.utils.Parser;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.GenericCell;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.nbcuus300000594.GCMIntentService;
import com.melvovio.nbcuus300000594.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Implements IBackgroundTask so performAllowPush can hand this fragment to BackgroundTaskUtil; of
 * the four callbacks only performTask has a body.
 */
public class ProfileFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

    /**
     * Becomes true once the user confirms logging out despite unsynced content, after which
     * logout() skips the sync warning; nothing in this class sets it back to false.
     */
    private boolean continueLogout;
    /**
     * Assigned on each setup() pass; click listeners created in setup (privacy tracking) read it
     * at tap time, so they see the value from the latest pass.
     */
    private TCObject registrant;
    /**
     * Read from the arguments in setup() and reused by onActivityResult when it forwards a 415
     * result to the host activity.
     */
    private String eventid;
    private ProgressDialog dialog;

    /**
     * Passed to ProfileRequest.disablePush; on completion it dismisses the progress dialog only if
     * one exists and is showing, so a null or already closed dialog is left alone. Errors are
     * ignored.
     */
    private ProfileRequest.ProfileRequestListener listener = new ProfileRequest.ProfileRequestListener() {
        @Override
        public void onComplete() {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }

        @Override
        public void onError() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept in v and reused. When it already exists it may still have the
        // old parent, and a view can have only one parent, so it is detached before being returned.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_profile_new, container, false);
        } else {
            // Marks that the existing view is being reused rather than inflated again.
            retained = true;
            if (v.getParent() != null)
                ((ViewGroup) v.getParent()).removeView(v);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // First build of the screen; onResume calls setup() again right after, so the first
        // display is built more than once.
        setup();
    }

    /**
     * Fetches the current registrant's profile from "profile/get" using the registrant id and the
     * current event id, off the main thread. When the JSON status is the string "200", the "data"
     * object is written to the database by Parser.registrantJSONToDb. Any exception, including an
     * unparsable response, is printed and swallowed. In every case onPostExecute calls setup() on
     * the main thread, so the screen is redrawn from whatever the database now holds.
     */
    private void updateRegistrantData() {
        AsyncTask<Void,Void,Void> updateRegistrantData = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // The fragment may be detached by the time the background thread runs; then no
                // request is made, but setup() still runs afterwards and itself skips view
                // building without a context.
                Context c = getContext();
                if (c != null) {
                    TCObject registrant = UserModule.getRegistrant(c);
                    List<NameValuePair> getParams = new ArrayList<NameValuePair>();
                    getParams.add(new BasicNameValuePair("registrantid", registrant.get("id")));
                    getParams.add(new BasicNameValuePair("eventid", Event.getInstance().getId()));
                    // Returns the response as a String, which is parsed as JSON below.
                    String response = Internet.request("profile/get", getParams, c);
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getString("status").equals("200")) {
                            Parser.registrantJSONToDb(json.getJSONObject("data"));
                        } else {
                            json.getString("error");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Runs on the main thread after doInBackground, which is required because setup()
                // touches views.
                setup();
            }
        };

        updateRegistrantData.execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts the refresh, then setup() below immediately shows the stored data; the refreshed
        // data appears when the fetch finishes and calls setup() again.
        updateRegistrantData();

        // Requires non-null arguments; a missing "launcherid" is tracked as null.
        MixpanelHandler.INSTANCE.trackPageView(
                "launcher", getArguments().getString("launcherid", null));

        setup();
    }

    /**
     * Rebuilds the whole screen from the database for the event id in the arguments. Each section
     * container is emptied before rows are added, so repeated calls do not duplicate rows. The
     * three database lookups happen before the context check, but they are only used inside it.
     */
    public void setup() {
        eventid = getArguments().getString("eventid");

        final Context context = getContext();

        TCObject myProfileSettings = DB.getFirstObject("myprofilesettings", "eventid", eventid);
        TCObject app = DB.getFirstObject("app", "id", App.id);
        TCObject event = DB.getFirstObject("events", "id", eventid);

        // Without a context (fragment detached) no rows are built, but setAppearance still runs
        // and does its own null check on the view.
        if (context != null) {
            DB.getListFromDb("registrant");

            registrant = UserModule.getRegistrant(context);

            // A registrant without an id gets no header; the personal info, interests and status
            // rows below are also skipped for it.
            if (!registrant.has("id")) {
                v.findViewById(R.id.header_container).setVisibility(View.GONE);
            } else {
                // Set the name of the attendee
                ((TextView) v.findViewById(R.id.name)).setText(
                        registrant.get("firstname", "") + " " + registrant.get("name", ""));

                // Set the title of the attendee; a fetch may bring one that the stored row lacked.
                v.findViewById(android.support.v4.R.id.title).setVisibility(registrant.has("function") ? View.VISIBLE : View.GONE);
                if (registrant.has("function"))
                    ((TextView) v.findViewById(android.support.v4.R.id.title)).setText(
                            registrant.get("function"));

                // Set the company the attendee is working for
                v.findViewById(R.id.company).setVisibility(registrant.has("company") ? View.VISIBLE : View.GONE);
                if (registrant.has("company"))
                    ((TextView) v.findViewById(R.id.company)).setText(registrant.get("company"));

                // Set the avatar of the attendee
                RoundedImageView image = (RoundedImageView) v.findViewById(R.id.image);
                // The picture and the initial share the same spot and exactly one of them is made
                // visible, so a registrant who loses their image URL falls back to the initial on
                // the next setup.
                TextView initial = (TextView) v.findViewById(R.id.initial);

                if (registrant.has("imageurl")) {
                    // The attendee has a profile picture, so use that...
                    image.setVisibility(View.VISIBLE);
                    // The border and white colour are applied only on the picture path; the
                    // initial path hides this view instead.
                    image.setBorderWidth(4);
                    image.setColor(Color.WHITE);

                    initial.setVisibility(View.GONE);

                    new FastImageLoader(getActivity()).DisplayImage(registrant.get("imageurl"), image);
                } else {
                    // The attendee has no profile picture, so show an initial based upon the name.
                    image.setVisibility(View.GONE);
                    initial.setVisibility(View.VISIBLE);
                    // Missing name parts default to "", so a registrant with only a last name
                    // "Lopez" passes " Lopez" with a leading space.
                    initial.setText(Converter.getInitial(
                            registrant.get("firstname", "") + " " + registrant.get("name", "")));
                }
            }

            // ------------------------------------------------------------------------------------
            // PERSONAL INFORMATION and interests and status
            // ------------------------------------------------------------------------------------
            LinearLayout container = (LinearLayout) v.findViewById(R.id.container_1);
            Cell cell;
            // The metadata container is looked up before container.removeAllViews() so the
            // reference survives the clearing; it is re-added below after the personal info and
            // barcode rows. Looking it up after the clearing would return null.
            LinearLayout metadataContainer = (LinearLayout) container.findViewById(R.id.container);

            container.removeAllViews();

            // Only when the registrant exists we can click on the field of form to edit.
            if (registrant.has("id")) {
                cell = new Cell(
                        context, Localization.getStringByName(context, "profile_label_personal_info"), true);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();

                        // The intent carries no extras; the page title comes from the fragment's
                        // "title" argument.
                        Navigation.open(getActivity(), intent, Navigation.PROFILE_EDIT, getArguments().getString("title"));
                    }
                });
                container.addView(cell);
            }

            // Only draw the barcode when this setting is set to `1`
            if (myProfileSettings.get("showbarcode","0").equals("1") && registrant.has("scancode")) {
                View barcodeview = LayoutInflater.from(getActivity()).inflate(R.layout.cell_barcode, container, false);
                ((TextView) barcodeview.findViewById(android.support.v4.R.id.text)).setText(registrant.get("scancode"));


                // The barcode is drawn as Code 128 at the full display width in pixels and 84 dp
                // high, converted to pixels for the current screen.
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                ImageView barcode = (ImageView) barcodeview.findViewById(R.id.barcode);

                // If encoding fails, the stack trace is printed and the row is still added,
                // showing the scan code text with no bitmap.
                try {
                    barcode.setImageBitmap(BarcodeEncoder.encodeAsBitmap(registrant.get("scancode"), BarcodeFormat.CODE_128, width, Converter.convertDpToPixel(84, getActivity())));
                } catch (WriterException e) {
                    e.printStackTrace();
                }


                container.addView(barcodeview);
            }
            // with metadata

            metadataContainer.removeAllViews();
            container.addView(metadataContainer);
            // Given the outer container plus the table, key column and registrant id used to find
            // this registrant's metadata values.
            UI.AddMetaData2017(this,"registrantmetavalue", "registrantid", registrant.get("id"), container);


            // Only when the registrant exists we can click on the field Interests.
            if(registrant.has("id") &&  myProfileSettings.get("hideattendeesinterests","0").equals("0")){

                // Only non-deleted interest rows of this registrant are read.
                List<TCObject> interestList = DB.getListFromDb("interests", "isdeleted = '0' AND registrantid", registrant.get("id"));

                // Joins the interest names with ", ": names A, B, C give "A, B, C" and an empty
                // list gives an empty hint. An unnamed first row adds nothing and no comma, but an
                // unnamed middle row gives "A, , C".
                String interests = "";
                for (TCObject interest : interestList) {
                    if (!interests.equals("")) interests += ", ";
                    interests += interest.get("name", "");
                }

                GenericCell interestCell = new GenericCell(context, R.layout.cell_info_data_hint)
                        .setTextView(android.support.v4.R.id.text, Localization.getStringByName(context, "profile_label_interests"))
                        .setTextView(R.id.hint, interests)
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateToInterestsEditPage();
                            }
                        });
                container.addView(interestCell);
            }


            // Only when the registrant exists we can click on the field Status.
            if(registrant.has("id") && myProfileSettings.get("hideattendeestatus","0").equals("0")){

                // Only the first non-deleted mood row of this registrant is used; a missing name
                // shows as an empty hint.
                TCObject mood = DB.getFirstObject("mood", "isdeleted = '0' AND registrantid", registrant.get("id"));

                GenericCell interestCell = new GenericCell(context, R.layout.cell_info_data_hint)
                        .setTextView(android.support.v4.R.id.text, Localization.getStringByName(context, "profile_label_status"))
                        .setTextView(R.id.hint, mood.get("name", ""))
                        .onClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                navigateToStatusEditPage();
                            }
                        });
                container.addView(interestCell);

            }

            // ------------------------------------------------------------------------------------
            // TRAVEL DETAILS
            // ------------------------------------------------------------------------------------
            if (myProfileSettings.get("traveldetailsenabled", "0").equals("1")) {
                v.findViewById(R.id.container_2).setVisibility(View.VISIBLE);

                container = (LinearLayout) v.findViewById(R.id.container_2);
                container.removeAllViews();

                cell = new Cell(
                            context, Localization.getStringByName(context, "profile_action_traveldetails"),
                        UI.getColorOverlay(getActivity(), R.drawable.icon_travel, LO.getLo("actionImageOverlayColor")));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Navigation.open(getActivity(), new Intent(), Navigation.TRAVEL_DETAILS, Localization.getStringByName(context, "traveldetails_title_traveldetails"));
                    }
                });
                container.addView(cell);
            } else {
                v.findViewById(R.id.container_2).setVisibility(View.GONE);
            }


            // The two badge rows appear only when ModuleUtil reports a module with type id "100";
            // both use the download icon.
            if(ModuleUtil.hasModuleTypeId("100"))
            {
                // TelraTix: Download Badge Contacts
                container = (LinearLayout) v.findViewById(R.id.container_3);
                container.removeAllViews();

                cell = new Cell(
                        context, Localization.getStringByName(context, "profile_label_load_contacts"),
                        UI.getColorOverlay(getActivity(), R.drawable.icon_download, LO.getLo("actionImageOverlayColor")));

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToDownloadBadgeContactsPage();
                    }
                });

                container.addView(cell);

                cell = new Cell(
                        context, getString(R.string.page_title_user_settings_badge_sync),
                        UI.getColorOverlay(getActivity(), R.drawable.icon_download, LO.getLo("actionImageOverlayColor")));
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToBadgeSyncPage();
                    }
                });
                container.addView(cell);
            }
            else
            {
                v.findViewById(R.id.container_3).setVisibility(View.GONE);
            }

            // ------------------------------------------------------------------------------------
            // SETTINGS
            // ------------------------------------------------------------------------------------
            container = (LinearLayout) v.findViewById(R.id.container_4);
            // The push switch row lives inside container_4. It is found before clearing and put
            // back afterwards so it survives removeAllViews.
            View switchView = container.findViewById(R.id.switchViewParent);
            container.removeAllViews();

            if (switchView != null) {
                container.addView(switchView);
            }

            cell = new Cell(
                    context, Localization.getStringByName(context, "profile_action_settings"),
                    UI.getColorOverlay(getActivity(), R.drawable.icon_settings, LO.getLo("actionImageOverlayColor")));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("from_my_profile",true);
                    // The "from_my_profile" extra goes to the settings screen; the title falls
                    // back to R.string.settings when no localized value exists.
                    Navigation.open(getActivity(), intent, Navigation.SETTINGS, Localization.getStringByName(context, "settings_title_page", R.string.settings));
                }
            });
            // Inserted at index 0 so the settings row sits above the push switch row.
            container.addView(cell, 0);

            // ------------------------------------------------------------------------------------
            // PRIVACY
            // ------------------------------------------------------------------------------------
            container = (LinearLayout) v.findViewById(R.id.container_5);
            container.removeAllViews();

            // The privacy row exists only when the app row has a "privacyurl". The URL is read at
            // tap time and the action is tracked only for a registrant with an id.
            if (app.has("privacyurl")) {
                cell = new Cell(
                        context, Localization.getStringByName(context, "profile_action_privacy"),
                        UI.getColorOverlay(getActivity(), R.drawable.icon_privacy, LO.getLo("actionImageOverlayColor")));

                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = app.get("privacyurl");
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        Navigation.open(getActivity(), intent, Navigation.WEBVIEW, null);

                        if (registrant.has("id")) {
                            MixpanelHandler.INSTANCE.trackAction("privacy", "registrant",
                                    registrant.get("id"), url);
                        }
                    }
                });

                container.addView(cell);
            }

            // Push state is read for the current Event instance's id, not the event id in the
            // arguments.
            boolean pushesEnabled = GCMIntentService.isPushEnabled(Event.getInstance().getId());

            SwitchCompat switchview = (SwitchCompat) v.findViewById(R.id.switchview);
            // The listener is removed before setChecked and attached again afterwards. Otherwise
            // syncing the switch to the stored state on each setup would fire performAllowPush as
            // if the user had toggled it.
            switchview.setOnCheckedChangeListener(null);
            switchview.setChecked(pushesEnabled);

            ((TextView) v.findViewById(R.id.push)).setText(Localization.getStringByName(context, "profile_action_allow_push"));

            switchview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    performAllowPush(isChecked);
                }
            });

            // The button container is hidden only when both the user's permissions and the event's
            // permissions are "public"; an event without a permissions value counts as "public".
            boolean showLoginOrLogoutButton = true;

            // When both the user's and the event's permissions are 'public', hide the button
            // container.
            if (UserModule.getPermissions(context).equals("public")
                    && event.get("permissions", "public").equals("public"))
                showLoginOrLogoutButton = false;

            // ------------------------------------------------------------------------------------
            // LOGIN / LOGOUT
            // ------------------------------------------------------------------------------------
            if (showLoginOrLogoutButton) {
                container = (LinearLayout) v.findViewById(R.id.container_6);
                container.removeAllViews();

                // A logged-in user gets a logout row; anyone else gets a login row. Both use the
                // logout icon.
                if (UserModule.isLoggedIn(getActivity())) {
                    cell = new Cell(
                            context, Localization.getStringByName(context, "profile_action_logout"),
                            UI.getColorOverlay(getActivity(), R.drawable.icon_logout, LO.getLo("actionImageOverlayColor")));
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                } else {
                    cell = new Cell(
                            context, Localization.getStringByName(context, "profile_action_login"),
                            UI.getColorOverlay(getActivity(), R.drawable.icon_logout, LO.getLo("actionImageOverlayColor")));
                    cell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Login is opened with "homebutton" and "restart" set and request code
                            // 0; its result comes back through onActivityResult.
                            Intent intent = Login.getLoginIntent(getActivity());
                            intent.putExtra("homebutton", true);
                            intent.putExtra("restart", true);
                            startActivityForResult(intent, 0);
                        }
                    });
                }

                container.addView(cell);
            } else {
                v.findViewById(R.id.container_6).setVisibility(View.GONE);

            }

        }

        // Applies the header colours even when no rows were built; it uses getView(), which is
        // non-null from onViewCreated onwards.
        setAppearance();
    }

    /**
     * Hands the new checked state to BackgroundTaskUtil as the task data; performTask acts on that
     * Boolean and does not look at the "MyProfileTask" identifier.
     */
    private void performAllowPush(boolean isChecked) {


        BackgroundTaskUtil.performOperationWithProgressDialog(this, "MyProfileTask", isChecked);

    }

    /**
     * Colours the header background and the name, title and company texts from the layout-options
     * values; it does nothing before the view exists.
     */
    private void setAppearance() {
        View v = getView();
        if (v != null) {
            v.findViewById(R.id.header).setBackgroundColor(LO.getLo("titleBackgroundColor"));
            ((TextView) v.findViewById(R.id.name)).setTextColor(LO.getLo("titleFontColor"));
            ((TextView) v.findViewById(android.support.v4.R.id.title)).setTextColor(LO.getLo("titleFontColor"));
            ((TextView) v.findViewById(R.id.company)).setTextColor(LO.getLo("titleFontColor"));
        }
    }

    /**
     * Works in two passes. While logout is unconfirmed and the network queue is not clear, it
     * shows a warning; the positive button sets continueLogout and calls logout() again, which
     * then takes the else branch, and cancel does nothing. When it proceeds, "loginenabled" users
     * are logged out through UserModule and the launcher restarts, while other users go through
     * BaseLauncher.logout. If the host is not a BaseLauncher, it finishes with result 415 or 245
     * instead.
     */
    private void logout() {
        if (!continueLogout && !NetworkChangeReceiver.isQueueClear(getActivity())) {
            new AlertDialog.Builder(getActivity()).
                    setMessage(Localization.getStringByName(getActivity(), "profile_alert_message_not_all_content_synced", R.string.not_all_content_has_been_synced)).
                    setPositiveButton(Localization.getStringByName(getActivity(), "profile_action_logout", R.string.logout), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            continueLogout = true;
                            logout();
                        }
                    }).
                    setNegativeButton(android.R.string.cancel, null).
                    show();
        } else {

            if (UserModule.getPermissions(getActivity()).equals("loginenabled")) {
                UserModule.logout(getActivity());
                if (getActivity() instanceof BaseLauncher) {
                    ((BaseLauncher) getActivity()).restart(null);
                } else {
                    // Result 415 is the same code that onActivityResult in this fragment forwards
                    // when it arrives without data.
                    getActivity().setResult(415);
                    getActivity().finish();
                }
            } else {
                if (getActivity() instanceof BaseLauncher)
                    ((BaseLauncher) getActivity()).logout();
                else {
                    getActivity().setResult(245);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // A 415 result without data is turned into one carrying the event id and a "linktomodule"
        // path. For example, launcherid "12" gives "/launcherId:12". It is then set on the host
        // activity, which finishes, passing the result one level up. A 415 with data, or any other
        // code, goes only to super.
        if (resultCode == 415 && data == null) {
            data = new Intent();
            data.putExtra("eventid", eventid);
            data.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
            getActivity().setResult(415, data);
            getActivity().finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each navigate method opens a TelraTix user-settings screen through Navigation.open, using
     * that screen's calling intent, its Navigation constant and a string resource title.
     */
    private void navigateToStatusEditPage() {
        Navigation.open(
                getActivity(),
                StatusFragment.Companion.getCallingIntent(),
                Navigation.TELRATIX_USER_SETTINGS_STATUS,
                getString(R.string.page_title_user_settings_status));
    }

    private void navigateToInterestsEditPage() {
        Navigation.open(
                getActivity(),
                InterestsFragment.Companion.getCallingIntent(),
                Navigation.TELRATIX_USER_SETTINGS_INTERESTS,
                getString(R.string.page_title_user_settings_interests));
    }

    private void navigateToBadgeSyncPage() {
        Navigation.open(
                getActivity(),
                BadgeSyncFragment.Companion.getCallingIntent(),
                Navigation.TELRATIX_USER_SETTINGS_BADGE_SYNC,
                getString(R.string.page_title_user_settings_badge_sync));
    }

    private void navigateToDownloadBadgeContactsPage() {
        Navigation.open(getActivity(), DownloadBadgeContactsFragment.Companion.getCallingIntent(), Navigation.TELRATIX_USER_SETTINGS_DOWNLOAD_BADGE_CONTACTS,getString(R.string.page_title_user_settings_download_badge_contacts));
    }

    /**
     * Empty: nothing needs preparing before the push request.
     */
    @Override
    public void preTask(String taskIdentifier) {

    }

    @Override
    public Object performTask(String taskIdentifier, Object data) {


        // Non-Boolean data is ignored. true enables push with the application context; false
        // disables it with the listener, which closes the progress dialog on completion. Null is
        // returned in every case.
        if (data instanceof Boolean) {
            Boolean isChecked = (Boolean) data;
            if (isChecked.booleanValue()) {
                ProfileRequest.enablePush(getContext().getApplicationContext());
            } else {
                ProfileRequest.disablePush(listener, getActivity());
            }
        }

        return null;
    }

    /**
     * Empty: the switch already shows the new state, so nothing is updated after the task.
     */
    @Override
    public void postTask(String taskIdentifier, Object data) {

    }

    @Override
    public void cancelTask(String taskIdentifier, Object data) {

    }
}
