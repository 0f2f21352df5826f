/*
 * Opens app screens named by fully qualified fragment class names, either inside the current
 * activity's content box or in a new BaseActivity. Every route puts the class name under the
 * "clazz" extra and the title under "title". getFragment later builds the fragment by reflection,
 * using the intent's extras as its arguments. The public open methods funnel into continueOpen,
 * which picks the route from the OpenType. Opening the attendee detail screen first loads that
 * attendee from the server into the local database when it is missing. finish and restart close or
 * reload a screen, depending on tablet mode or the activity class.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.melvovio.app.BaseActivity;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.activityFeed1.ActivityFeedBase;
import com.melvovio.app.modules.activityFeed1.AddLocation;
import com.melvovio.app.modules.activityFeed1.AddPostFragment;
import com.melvovio.app.modules.activityFeed1.FullScreenImage;
import com.melvovio.app.modules.activityFeed1.PostDetailFragment;
import com.melvovio.app.modules.activityFeed1.SelectSpeakerFragment;
import com.melvovio.app.modules.activityFeed1.SelectTopicFragment;
import com.melvovio.app.modules.activityFeed1.ShareFragment;
import com.melvovio.app.modules.activityFeed1.ShareLikeDetailFragment;
import com.melvovio.app.modules.askaquestion.AddQuestionFragment;
import com.melvovio.app.modules.askaquestion.AnswerFragment;
import com.melvovio.app.modules.askaquestion.AskAQuestionFragment;
import com.melvovio.app.modules.askaquestion.QuestionListFragment;
import com.melvovio.app.modules.launcher.AdFragment;
import com.melvovio.app.modules.launcher.LauncherDrawer;
import com.melvovio.app.modules.leaderboard.LeaderBoardDetailFragment;
import com.melvovio.app.modules.leaderboard.LeaderBoardFragment;
import com.melvovio.app.modules.leaderboard.LeaderBoardInfo;
import com.melvovio.app.modules.ratingreview.RatingReviewDetailFragment;
import com.melvovio.app.modules.ratingreview.RatingReviewFragment;
import com.melvovio.app.modules.voting.PollsFragment;
import com.melvovio.app.modules.voting.PollsQuestionFragment;
import com.melvovio.app.modules.voting.PollsResultFragment;
import com.melvovio.app.modules.webview.UrlViewFragment;
import com.melvovio.app.utils.database.DB;
import com.melvovio.nbcuus300000594.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Navigation {
	
	/**
	 * Screen keys: each value is a class name that getFragment loads with the activity's class
	 * loader. A string must match the real class exactly, package included, or opening that screen
	 * yields a null fragment.
	 */
	public static String ATTENDEE_DETAIL = "com.melvovio.app.modules.attendees.AttendeeDetailFragment";
	public static String ATTENDEE_DETAIL_READ_ONLY = "com.melvovio.app.modules.attendees.AttendeeReadOnlyDetailFragment";
	public static String ATTENDEE_LIST = "com.melvovio.app.modules.attendees.AttendeeListFragment";
	public static String AROUND_ME = "com.melvovio.app.modules.aroundme.AroundMeFragment";
	/**
	 * Constants built from getCanonicalName follow a renamed class at compile time, unlike the
	 * string literals. For a top-level class this name equals the one loadClass expects.
	 */
	public static String ACTIVITY_ADD_POST = AddPostFragment.class.getCanonicalName();
	public static String ACTIVITY_DETAIL = "com.melvovio.app.modules.activityfeed.PostDetailFragment";
	public static String ACTIVITY_FEED = "com.melvovio.app.modules.activityfeed.ActivityFeedFragment";
	public static String CATALOG_DETAIL = "com.melvovio.app.modules.business.CatalogDetailFragment";
	public static String CATALOG_THUMBS = "com.melvovio.app.modules.business.BusinessThumbsFragment";
	public static String CATALOG_VIEWPAGER = "com.melvovio.app.modules.business.BusinessViewpagerFragment";
	public static String CHECKIN_REGISTRANTLIST = "com.melvovio.app.modules.checkin.CheckinRegistrantList";
	public static String CHECKIN_ATTENDEEDETAIL = "com.melvovio.app.modules.checkin.CheckinAttendeeDetail";
	public static String CHECKIN_DETAIL = "com.melvovio.app.modules.checkin.CheckinDetailFragment";
	public static String CHECKIN_SCAN = "com.melvovio.app.modules.checkin.CheckinScanFragment";
	public static String CHECKIN_SUBTYPE = "com.melvovio.app.modules.checkin.CheckinSubTypeFragment";
	public static String CHECKIN_TYPE = "com.melvovio.app.modules.checkin.CheckinTypeFragment";
	public static String COUPONS = "com.melvovio.app.modules.coupons.CouponsFragment";
	public static String EVENT_LIST = "com.melvovio.app.modules.events.EventListFragment";
	public static String EVENT_LOAD = "com.melvovio.app.modules.events.LoadEventFragment";
	public static String EXHIBITOR_DETAIL = "com.melvovio.app.modules.exhibitors.ExhibitorDetailFragment";
	public static String EXHIBITOR_LIST = "com.melvovio.app.modules.exhibitors.ExhibitorListFragment";
	public static String EXHIBITOR_PICKER = "com.melvovio.app.modules.exhibitors.ExhibitorPickerFragment";
	public static String FAVORITES = "com.melvovio.app.modules.conferencebag.FavoritesFragment";
	public static String FAVORITES_V2 = "com.melvovio.app.modules.conferencebag.FavoritesV2Fragment";
	public static String FILTER = "com.melvovio.app.modules.filter.FilterFragment";
	public static String FIND_MY_BLANK = "com.melvovio.app.modules.findmy.FindMyFragment";
	public static String FIND_MY_FRIENDS = "com.melvovio.app.modules.findmy.FindMyFriendsFragment";
	public static String FLASHLIGHT = "com.melvovio.app.modules.flashlight.FlashLightFragment";
	public static String FORM = "com.melvovio.app.modules.webview.FormFragment";
	public static String FORM_OLD = "com.melvovio.app.modules.webview.FormFragmentOld";
	public static String FULL_SCREEN_AD = "com.melvovio.app.modules.ad.FullScreenAd";
	public static String GENERAL_DETAIL = "com.melvovio.app.modules.blank.GeneralDetailFragment";
	public static String GENERIC_LIST = "com.melvovio.app.modules.blank.GenericListFragment";
	public static String GAMIFICATION = "com.melvovio.app.modules.gamification.GamificationFragment";
	public static String GAMIFICATION_PRIZE = "com.melvovio.app.modules.gamification.GamificationPrizeFragment";
    public static String GROUP_LIST = "com.melvovio.app.modules.groups.GroupListFragment";
    public static String GROUP_LIST_MULTIPLE_CHOICE = "com.melvovio.app.modules.groups.GroupListFragmentMultipleChoice";
    public static String GROUP_IMAGE_LIST = "com.melvovio.app.modules.groups.GroupImageList";
	public static String HELP_SCREEN = "com.melvovio.app.modules.help.HelpFragment";
	public static String INFO_EVENT = "com.melvovio.app.modules.info.EventInfoFragment";
	public static String INFO_VENUE = "com.melvovio.app.modules.info.VenueInfoFragment";
	public static String ITEM_PICKER = "com.melvovio.app.utils.ItemPickerFragment";
	public static String LAUNCHER_GRID = "com.melvovio.app.modules.launcher.GridLauncherFragment";
	public static String LEAD_TRACKING = "com.melvovio.app.modules.leadtracking.LeadTabsFragment";
	public static String LEAD_SCAN = "com.melvovio.app.modules.leadtracking.ScanLeadFragment";
	public static String LEAD_VCARD = "com.melvovio.app.modules.leadtracking.VCardDetailFragment";
	public static String LINKED_ITEMS = "com.melvovio.app.modules.LinkedFragment";
	public static String MAP = "com.melvovio.app.modules.map.MapFragment";
	public static String MAP_V2 = "com.melvovio.app.modules.map.MapV2Fragment";
	public static String MAP_LIST = "com.melvovio.app.modules.map.MapListFragment";
	public static String MATCH = "com.melvovio.app.modules.match.MatchFragment";
	public static String MATCH_HAVE = "com.melvovio.app.modules.match.HaveMatchFragment";
	public static String MEETING_DECLINE = "com.melvovio.app.modules.meeting.DeclineMeetingRequestFragment";
	public static String MEETING_REQ_ADD = "com.melvovio.app.modules.meeting.AddMeetingRequestFragment";
	public static String MEETING_REQ_INVITEES = "com.melvovio.app.modules.meeting.InviteesFragment";
	public static String MEETING_REQ_ADD_INVITEES = "com.melvovio.app.modules.meeting.PickInviteesFragment";
	public static String MESSAGING_ADD_PARTICIPANTS = "com.melvovio.app.modules.pubnub.AddParticipantsToChatFragment";
	public static String MESSAGING_CONVERSATION = "com.melvovio.app.modules.pubnub.MessageConversation";
	public static String MESSAGING_CONVERSATION_DETAIL = "com.melvovio.app.modules.pubnub.MessageConversationDetail";
	public static String MESSAGING_CREATE_GROUP = "com.melvovio.app.modules.pubnub.CreateGroupChatFragment";
	public static String MESSAGING_LIST = "com.melvovio.app.modules.pubnub.ChannelsFragment";
	public static String MESSAGING_NEW_CHAT = "com.melvovio.app.modules.pubnub.NewChatFragment";
	public static String MESSAGING_PICK_PARTICIPANTS_GROUP_CHAT = "com.melvovio.app.modules.pubnub.PickParticipantsForGroupChatFragment";
	public static String NEWS_DETAIL = "com.melvovio.app.modules.news.NewsDetailFragment";
	public static String NEWS_LIST = "com.melvovio.app.modules.news.NewsTabsFragment";
	public static String NEWS_FEED = "com.melvovio.app.modules.news.NewsFeedFragment";
	public static String NOTES_ADD = "com.melvovio.app.modules.notes.AddNoteFragment";
	public static String NOTES_DETAIL = "com.melvovio.app.modules.notes.NoteDetailFragment";
	public static String NOTES_LIST = "com.melvovio.app.modules.notes.NotesFragment";
	public static String NOTI_DETAIL = "com.melvovio.app.modules.notifications.MessageDetailFragment";
	public static String NOTI_LIST = "com.melvovio.app.modules.notifications.NotificationsFragment";
	public static String NOTI_REQUEST = "com.melvovio.app.modules.notifications.RequestMeetingFragment";
	public static String NOTIFI_SEND = "com.melvovio.app.modules.notifications.SendMessageFragment";
	public static String PERSONAL_PROGRAM = "com.melvovio.app.modules.conferencebag.PersonalProgramFragment";
	public static String PHOTO_SHARER = "com.melvovio.app.modules.photosharer.PhotoSharerFragment";
	public static String PROFILE = "com.melvovio.app.modules.profile.ProfileFragment";
	public static String PROFILE_EDIT = "com.melvovio.app.modules.profile.EditProfileFragment";
	public static String PROFILE_INTERESTS = "com.melvovio.app.modules.profile.ProfileInterestsFragment";
	public static String PROFILE_MOOD = "com.melvovio.app.modules.profile.ProfileStatusFragment";
	public static String PLACES_DETAIL = "com.melvovio.app.modules.places.PlaceDetailFragment";
	public static String PLACES_LIST = "com.melvovio.app.modules.places.PlacesFragment";
	public static String REGISTER = "com.melvovio.app.modules.launcher.RegisterFragment";
	public static String REGISTRANT_DETAIL = "com.melvovio.app.modules.registrants.RegistrantDetailFragment";
	public static String SCAN_MANUAL = "com.melvovio.app.utils.ScanWithManualInputFragment";
	public static String SCAVANGER_HUNT = "com.melvovio.app.modules.scavengerhunt.ScavengerFragment";
	public static String SEARCH_ALL = "com.melvovio.app.modules.search.SearchListAllFragment";
	public static String SESSION_DETAIL = "com.melvovio.app.modules.sessions.SessionDetailFragment";
	public static String SESSION_VIEWTYPE = "com.melvovio.app.modules.sessions.SessionViewTypeFragment";
	public static String SETTINGS = "com.melvovio.app.modules.settings.SettingsFragment";
	public static String SETTINGS_DEVICE = "com.melvovio.app.modules.settings.DeviceSettingsFragment";
	public static String SPEAKER_DETAIL = "com.melvovio.app.modules.speakers.SpeakerDetailFragment";
	public static String SPEAKER_LIST = "com.melvovio.app.modules.speakers.SpeakerListFragment";
	public static String SPONSOR_DETAIL = "com.melvovio.app.modules.sponsors.SponsorDetailFragment";
	public static String SPONSOR_LIST = "com.melvovio.app.modules.sponsors.SponsorListFragment";
	public static String SOCKET_MOBILE = "com.melvovio.app.modules.socketmobile.SocketMobileFragment";
	public static String SWIPE_TO_MOBILE = "com.melvovio.app.modules.swipe2mobile.Swipe2MobileFragment";
	public static String TRAVEL_DETAILS = "com.melvovio.app.modules.info.TravelDetailsFragment";
	public static String VENUE_LIST = "com.melvovio.app.modules.places.VenueListFragment";
	/**
	 * WEBVIEW and URL_VIEW hold the same name, so both keys open the same fragment.
	 */
	public static String WEBVIEW = UrlViewFragment.class.getCanonicalName();
	public static String URL_VIEW = UrlViewFragment.class.getCanonicalName();

	public static String TELRATIX_CONTACT_LIST = "com.melvovio.app.modules.telratix.contacts.ContactsFragment";
	public static String TELRATIX_CONTACT_REQUESTS = "com.melvovio.app.modules.telratix.contacts.contactrequests.ContactRequestsFragment";
	public static String TELRATIX_CONTACT_PROFILE = "com.melvovio.app.modules.telratix.contactprofile.ContactProfileFragment";
	public static String TELRATIX_DISCOVERED_PROFILES = "com.melvovio.app.modules.telratix.discover.discoveredprofiles.DiscoveredProfilesFragment";
	public static String TELRATIX_USER_SETTINGS_STATUS = "com.melvovio.app.modules.telratix.usersettings.status.StatusFragment";
	public static String TELRATIX_USER_SETTINGS_INTERESTS = "com.melvovio.app.modules.telratix.usersettings.interests.InterestsFragment";
	public static String TELRATIX_USER_SETTINGS_BADGE_SYNC = "com.melvovio.app.modules.telratix.usersettings.badgesync.BadgeSyncFragment";
	public static String TELRATIX_USER_SETTINGS_DOWNLOAD_BADGE_CONTACTS
			= "com.melvovio.app.modules.telratix.usersettings.badgecontacts" +
			".DownloadBadgeContactsFragment";
    public static final String LEADER_BOARD = LeaderBoardFragment.class.getCanonicalName();    
    public static final String LEADER_BOARD_DETAILS = LeaderBoardDetailFragment.class.getCanonicalName();
    public static final String LEADER_BOARD_INFO = LeaderBoardInfo.class.getCanonicalName();    
    public static final String SELECT_SPEAKER = SelectSpeakerFragment.class.getCanonicalName();
    public static final String SELECT_TOPICS = SelectTopicFragment.class.getCanonicalName();
    public static final String NEW_ACTIVITY_FEED = ActivityFeedBase.class.getCanonicalName();    
    public static final String AAD_POST = AddPostFragment.class.getCanonicalName();
    public static final String DETAIL_POST = PostDetailFragment.class.getCanonicalName();    
    public static final String DETAIL_SHARE_LIKE = ShareLikeDetailFragment.class.getCanonicalName();
    public static final String ADD_LOCATION = AddLocation.class.getCanonicalName();        
    public static final String FULL_SCREEN_IMAGE = FullScreenImage.class.getCanonicalName();
    public static final String SCREEN_SHARE = ShareFragment.class.getCanonicalName();


    public static String ASK_A_QUESTION = AskAQuestionFragment.class.getCanonicalName();
    public static String ADD_A_QUESTION = AddQuestionFragment.class.getCanonicalName();  
    public static String QUESTION_LIST = QuestionListFragment.class.getCanonicalName();
    public static String ANSWER_QUESTION = AnswerFragment.class.getCanonicalName();
    // Voting
    public static String VOTING_POLL = PollsFragment.class.getCanonicalName();
    public static String VOTING_POLL_QUESTION = PollsQuestionFragment.class.getCanonicalName();
    public static String VOTING_POLL_ANSWER = PollsResultFragment.class.getCanonicalName();
    
    public static final String AAD_RATING_REVIEW = RatingReviewFragment.class.getCanonicalName();
    public static final String RATING_REVIEW_DETAIL = RatingReviewDetailFragment.class.getCanonicalName();


	/**
	 * Route chosen in continueOpen. ContextBox and Tablet both replace the current activity's
	 * content box, and Activity starts a new BaseActivity. ActivityChild replaces the content box
	 * while marking the screen as a child activity.
	 */
	public static enum OpenType {ContextBox, Activity, ActivityChild, Tablet}
	
	/**
	 * Shortest form: opens in a new BaseActivity. The isRoot and showHomeAsUp values passed along
	 * have no effect on that route.
	 */
	public static void open(FragmentActivity act, Intent intent, String clazz, String title) {
		open(act, intent, clazz, title, OpenType.Activity, false, true);
	}
	
	/**
	 * Same as the full form with showHomeAsUp set to true; only the ActivityChild route reads that
	 * flag.
	 */
	public static void open(FragmentActivity act, Intent intent, String clazz, String title, OpenType type, boolean isRoot) {
		open(act, intent, clazz, title, type, isRoot, true);
	}

	/**
	 * Entry point for every route; clazz must not be null, since equals is called on it first. For
	 * any class but ATTENDEE_DETAIL the call goes straight to continueOpen. For the attendee
	 * detail it may first run a network load, so the screen opens later on the main thread, or not
	 * at all if the load fails.
	 */
	public static void open(final FragmentActivity act, final Intent intent, final String clazz, final String title, final OpenType type, final boolean isRoot, final boolean showHomeAsUp) {
		if(clazz.equals(ATTENDEE_DETAIL)){
			// The attendee id comes from the caller's intent under "id" and is sent to the server
			// under "attendeeid".
			String id = intent.getStringExtra("id");

			// The attendee is not stored locally yet: fetch it before opening the detail screen
			int size = DB.getSize("attendees", "id", id);
			// A count of zero means the row is missing; any other count opens the screen at once.
			if(size==0){
				AsyncTask<Bundle, Void, Boolean> loadAttendee = new AsyncTask<Bundle,Void,Boolean>() {
					@Override
					protected Boolean doInBackground(Bundle... params) {
						// Failure only comes from an exception outside the per-attendee loop, such
						// as a top-level JSON parse error. A null response throws at isEmpty and
						// counts as failure, while an empty one counts as success with nothing
						// stored.
						boolean everythingWentOk = true;
						for(Bundle p : params){
							if(act!=null){
								List<NameValuePair> postparams = new ArrayList<NameValuePair>();
								postparams.add(new BasicNameValuePair("eventid",Event.getInstance().getId()));
								postparams.add(new BasicNameValuePair("attendeeid",p.getString("attendeeid")));
								// Runs on the background thread, so the blocking request does not
								// hold up the UI.
								String response = Internet.request("attendees/get", postparams, act);
								try {
									if(!response.isEmpty()){
										JSONObject object = new JSONObject(response);
										// The response must be an object whose data.attendees is
										// an array; a missing key throws and fails the whole load.
										JSONArray attendees = object.getJSONObject("data").getJSONArray("attendees");
										for (int i=0;i<attendees.length();i++) {
											// A bad entry is logged and skipped, so the other
											// attendees are still stored and the load is not
											// marked as failed.
											try {
												JSONObject attendee = attendees.getJSONObject(i);
												Parser.attendeeJSONToDb(attendee);
											}
											catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									everythingWentOk = false;
								}

							}
						}
						return everythingWentOk;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						// Shows the current screen's loading dialog while the attendee is fetched.
						// Nothing is shown if the content box holds no BaseFragment or that
						// fragment has no dialog.
						BaseFragment baseFragment = shownFragment();
						if (baseFragment != null && baseFragment.loading != null
								&& !baseFragment.loading.isShowing()) {
							baseFragment.loading.show();
						}
					}

					/** The BaseFragment shown in act's content box, or null. */
					private BaseFragment shownFragment() {
						// The activity must be a TCActivity or this cast throws. A null act
						// passes the cast and is caught by the check below.
						TCActivity tcActivity = (TCActivity) act;
						if (tcActivity != null) {
							FragmentManager fm = tcActivity.getSupportFragmentManager();
							if (fm.getFragments() != null) {
								// The fragment shown in the content box is used. A null result
								// fails the instanceof check.
								Fragment fragment = fm.findFragmentById(R.id.contentbox1);
								if (fragment instanceof BaseFragment) {
									return (BaseFragment) fragment;
								}
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Boolean ok) {
						super.onPostExecute(ok);
						// The spinner is hidden either way; on failure the screen is not opened.
						BaseFragment baseFragment = shownFragment();
						if (baseFragment != null && baseFragment.loading != null
								&& baseFragment.loading.isShowing()) {
							baseFragment.loading.hide();
						}

						// On failure the user stays on the current screen with no message from
						// this code.
						if (ok) {
							// Opens with the act captured at call time.
							continueOpen(act, intent, clazz, title, type, isRoot, showHomeAsUp);
						}
					}
				};

				// The bundle carries the attendee id that doInBackground reads; one bundle means
				// one request.
				Bundle getAttendeesBundle=new Bundle();
				getAttendeesBundle.putString("attendeeid", id);
				getAttendeesBundle.putString("eventid", Event.getInstance().getId());
				// execute must be called on the main thread, where onPreExecute then runs before
				// the background request starts.
				loadAttendee.execute(getAttendeesBundle);
			}

			else {
				// The attendee is already in the database, so no fetch is needed.
				continueOpen(act, intent, clazz, title, type, isRoot, showHomeAsUp);
			}

		}
		else{
			continueOpen(act, intent, clazz, title, type, isRoot, showHomeAsUp);
		}
	}

	private static void continueOpen(FragmentActivity act, Intent intent,
			String clazz, String title, OpenType type, boolean isRoot, boolean showHomeAsUp){
		// Tablet is handled the same as ContextBox. showHomeAsUp reaches only setActivityChild,
		// and the Activity route ignores isRoot.
		switch (type) {
			case ContextBox:
				setContextBox(act, intent, clazz, title, isRoot);
				break;
			case Activity:
				openActivity(act, intent, clazz, title);
				break;
			case ActivityChild:
				setActivityChild(act, intent, clazz, title, isRoot, showHomeAsUp);
				break;
			case Tablet:
				setContextBox(act, intent, clazz, title, isRoot);
				break;
		}
	}
	
	/**
	 * Always starts a new BaseActivity, whatever the layout. The result comes back to act's
	 * onActivityResult under requestCode.
	 */
	public static void openForResult(FragmentActivity act, Intent intent, String clazz, String title, int requestCode) {
		openActivityForResult(act, intent, clazz, title, requestCode);
	}
	
	private static void setActivityChild(FragmentActivity act, Intent intent, String clazz, String title, boolean isRoot, boolean showHomeAsUp) {
			// These extras are written into the caller's intent itself, so the same Intent object
			// still carries them if it is reused.
			intent.putExtra("clazz", clazz);
			intent.putExtra("title", title);
			intent.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, showHomeAsUp);
		
			// The flag goes into the fragment's arguments and also into the host activity's own
			// intent, so code reading either one sees the screen as a child.
			intent.putExtra("isChildActivity", true);
			Fragment fr = getFragment(act, intent);
			
			act.getIntent().putExtra("isChildActivity", true);
			
			android.support.v4.app.FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();
			// replace removes whatever fragment is in the content box. With a back stack entry,
			// that fragment returns on back press.
			trans.replace(R.id.contentbox1, fr);
						
			// A root screen is not added to the back stack, so back does not return to the screen
			// it replaced.
			if (!isRoot) {
				trans.addToBackStack(null);
			}
			
			trans.commit();	
	
	}

	private static void setContextBox(FragmentActivity act, Intent intent, String clazz, String title, boolean isRoot) {
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		// The home-as-up flag is always false on this route, whatever the caller wanted.
		intent.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, false);
		
		Fragment fr = getFragment(act, intent);

		FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.contentbox1, fr);

		// This is always true because "clazz" was put above, so every call puts a new AdFragment
		// in R.id.ads. It replaces the previous ad, and is undone together with the content when a
		// non-root entry is popped.
		if (intent.hasExtra("clazz")) {
			Log.v("FRD_ADS", "newInstance from Navigation");
			AdFragment adFragment = AdFragment.newInstance();
			trans.replace(R.id.ads, adFragment);
		}
		

		if (!isRoot) {
			trans.addToBackStack(null);
		}
		
		trans.commit();	
	}
	
	private static void openActivity(FragmentActivity act, Intent i, String clazz, String title) {
		// The target is always BaseActivity; the class name and title travel to it as extras.
		Intent intent = new Intent(act, BaseActivity.class);
				
		if (i.getExtras() != null)
			intent.putExtras(i.getExtras());
		
		// Flags are copied so callers can control launch behaviour; openActivityForResult does not
		// copy them.
		intent.setFlags(i.getFlags());
		
		// Put after the copied extras, so these values override any "clazz" or "title" the
		// caller's intent already had.
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
				
		// Request code 0 is used, so results from these screens reach act's onActivityResult with
		// code 0.
		act.startActivityForResult(intent, 0);
	}

	/**
	 * A null fragment, or one with no fragment manager or activity, is ignored.
	 */
	public static void finish(Fragment fr) {
		if (fr != null) {
			// With App.tablet set, the fragment manager pops its top back stack entry instead of
			// finishing the whole activity.
			if (App.tablet) {
				FragmentManager fm = fr.getFragmentManager();
				if (fm != null)
					fm.popBackStack();
			} else {
				Activity a = fr.getActivity();
				if (a != null)
					a.finish();
			}
		}
	}

	/**
	 * Result variant of setContextBox. It passes requestCode as the "requestCode" extra for the
	 * new fragment to read and always adds a back stack entry. It does not replace the ad slot.
	 */
	private static void setContextBoxForResult(FragmentActivity act, Intent intent, String clazz, String title, int requestCode) {
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra(BaseFragment.KEY_SHOW_HOME_AS_UP, false);

		Fragment fr = getFragment(act, intent);

		android.support.v4.app.FragmentTransaction trans = act.getSupportFragmentManager().beginTransaction();

		trans.replace(R.id.contentbox1, fr);
		trans.addToBackStack(null);
		trans.commit();

	}

	/**
	 * Unlike openActivity, the caller's flags are not copied; requestCode is handed to
	 * startActivityForResult.
	 */
	public static void openActivityForResult(FragmentActivity act, Intent i, String clazz, String title, int requestCode) {
		Intent intent = new Intent(act, BaseActivity.class);
		if (i.getExtras() != null)
			intent.putExtras(i.getExtras());
		intent.putExtra("clazz", clazz);
		intent.putExtra("title", title);
		act.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Builds the screen named by the intent's "clazz" extra. The class needs a public no-argument
	 * constructor, and every extra of the intent becomes its arguments.
	 */
	public static Fragment getFragment(Activity act, Intent intent) {
		String clazzName = intent.getStringExtra("clazz");
		Fragment fragment = null;
		ClassLoader loader = act.getClassLoader();
		try {
			Class<?> clazz = loader.loadClass(clazzName);
			
			// getConstructor finds only public constructors. The cast is unchecked, so a class
			// that is not a Fragment fails at the assignment below with a ClassCastException.
			Constructor<Fragment> constructor = (Constructor<Fragment>) clazz.getConstructor();
			fragment = constructor.newInstance();
			fragment.setArguments(intent.getExtras());
			
		} catch (Exception e) {
			e.printStackTrace();
			fragment = null;
		}

		return fragment;
	}

	/**
	 * Reloads a screen. On a LauncherDrawer the fragment is detached and reattached, which
	 * rebuilds its view in place; any other activity is finished and started again with its own
	 * intent.
	 */
	public static void restart(Activity a, Fragment fr) {
		// This is an exact class comparison, so a subclass of LauncherDrawer takes the
		// finish-and-restart path.
		if (a.getClass() == LauncherDrawer.class) {
			FragmentTransaction ft = fr.getFragmentManager().beginTransaction();
			ft.detach(fr).attach(fr).commit();
		} else {
			a.finish();
			a.startActivity(a.getIntent());
		}
	}
	
	/**
	 * Holds what open needs, an intent, a class name and a title, in one object.
	 */
	public static class NavigationObject {
		public Intent intent;
		public String clazz, title;
		
		public NavigationObject(Intent intent, String clazz, String title) {
			this.intent = intent;
			this.clazz = clazz;
			this.title = title;	
		}
	}
}
