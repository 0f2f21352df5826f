/*
 * Wraps the server API and the user's Realm store behind Rx calls. Each server call starts from
 * getLoginInfoRx, which reads the stored credentials when subscribed, then flatMaps into one
 * UserApiService request; the list fetches write their results to Realm in doOnSuccess, before
 * subscribers receive them. The FromDbRx methods watch async Realm queries and emit again as the
 * tables change, while the plain FromDb methods query synchronously. init must run first to open
 * the Realm handler and seed the default local settings, and release closes it.
 */
package com.melvovio.app.modules.telratix.service;

import android.content.Context;

import com.melvovio.app.modules.telratix.api.UserApiService;
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse;
import com.melvovio.app.modules.telratix.api.model.LoginInfo;
import com.melvovio.app.modules.telratix.api.model.NoteResponse;
import com.melvovio.app.modules.telratix.api.model.Response;
import com.melvovio.app.modules.telratix.api.model.SimpleResponse;
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData;
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeData;
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData;
import com.melvovio.app.modules.telratix.api.model.resultdata.NodeData;
import com.melvovio.app.modules.telratix.api.model.resultdata.RequesterData;
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData;
import com.melvovio.app.modules.telratix.api.model.resultdata.StatusData;
import com.melvovio.app.modules.telratix.api.model.resultdata.UpdateAttendeeConfigData;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Event;
import com.melvovio.app.utils.usermodule.UserModule;
import com.telratix.loopdmodules.model.Attendee;
import com.telratix.loopdmodules.model.Badge;
import com.telratix.loopdmodules.model.Contact;
import com.telratix.loopdmodules.model.DiscoveredAttendee;
import com.telratix.loopdmodules.model.Interest;
import com.telratix.loopdmodules.model.Location;
import com.telratix.loopdmodules.model.Note;
import com.telratix.loopdmodules.model.Requester;
import com.telratix.loopdmodules.model.SentRequest;
import com.telratix.loopdmodules.model.UserLocalSettings;
import com.telratix.loopdmodules.realm.RealmHandler;

import org.apache.http.message.BasicNameValuePair;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import rx.Observable;
import rx.Single;

/**
 * The networking data of the logged-in user: the server's calls, each sent with the user's
 * credentials, and the local store they are kept in. Contacts, requesters and discovered attendees
 * take their names from the event's attendees; they are found by their etouches id (externalId).
 */
public class UserService {

	/** The most rows a search asks for. */
	private static final int LIMIT = 1000;

	private final Context context;
	private final UserApiService userApiService;
	private final RealmHandler realmHandler;
	private final TcDbService tcDbService;

	public UserService(Context context, UserApiService userApiService, RealmHandler realmHandler, TcDbService tcDbService) {
		this.context = context;
		this.userApiService = userApiService;
		this.realmHandler = realmHandler;
		this.tcDbService = tcDbService;
	}

	public UserApiService getUserApiService() {
		return userApiService;
	}

	public RealmHandler getRealmHandler() {
		return realmHandler;
	}

	/** Opens the store and gives it the default settings the first time. */
	public void init() {
		// The store is opened before getUserLocalSettings reads it; the seed is written only when
		// no settings row exists yet.
		realmHandler.open();
		if (getUserLocalSettings() == null) {
			realm().executeTransaction(new UserLocalSettingsSaver(new UserLocalSettings()));
		}
	}

	public void release() {
		realmHandler.close();
	}

	private Realm realm() {
		return realmHandler.getUserRealm();
	}

	// region user

	public boolean isLogin() {
		return UserModule.isLoggedIn(context);
	}

	public Long getCurrentEtouchesId() {
		return UserModule.getExternalUserIdInLong(context);
	}

	/** What every call sends: the login (form-encoded), the hash and time as Internet makes them, the ids. */
	private Single<LoginInfo> getLoginInfoRx() {
		// fromCallable defers the credential read to subscription, so each subscription sees the
		// current login and a Single built earlier does not go stale.
		return Single.fromCallable(() -> {
			List<BasicNameValuePair> credentials = UserModule.getUserCredentials(context);
			// An empty list means no login; the exception reaches subscribers as onError, so the
			// API request is never sent.
			if (credentials.isEmpty()) {
				throw new IllegalStateException("Nobody is logged in");
			}
			// Entry 0 is URL-encoded, entry 1 is passed as is, and entry 2 and the user and event
			// ids are parsed as longs; a non-numeric value errors the Single with a
			// NumberFormatException.
			return new LoginInfo(Long.parseLong(credentials.get(2).getValue()), getCurrentEtouchesId(),
					Long.parseLong(UserModule.getUserId(context)), URLEncoder.encode(credentials.get(0).getValue(), "UTF-8"),
					credentials.get(1).getValue(), Long.parseLong(Event.getInstance().getId()));
		});
	}

	public UserLocalSettings getUserLocalSettings() {
		return realm().where(UserLocalSettings.class).findFirst();
	}

	public Observable<UserLocalSettings> getUserLocalSettingsRx() {
		// The async query emits once loaded and again whenever the table changes; each emission is
		// reduced to its first row.
		return realm().where(UserLocalSettings.class).findAllAsync().asObservable()
				.filter(UserLocalSettingsLoadedFilter.INSTANCE)
				.map(results -> results.get(0));
	}

	public void updateDiscoverDistance(Boolean isDiscoverByEvent) {
		// The current settings row is read on the calling thread and handed to the transaction,
		// which gets null if no settings row exists.
		realm().executeTransaction(new DiscoverDistanceUpdater(getUserLocalSettings(), isDiscoverByEvent));
	}

	public void updateUserLocation(Location location) {
		realm().executeTransaction(new UserLocationUpdater(location));
	}

	public Location getLatestUserLocation() {
		return realm().where(Location.class).findFirst();
	}

	public Single<StatusData> getStatusRx(Long etouchesId) {
		// Unlike updateStatusRx, this asks about the given etouches id rather than the user's own.
		return getLoginInfoRx().flatMap(it -> userApiService.getStatus(etouchesId, it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp()));
	}

	public Single<StatusData> updateStatusRx(String status) {
		return getLoginInfoRx().flatMap(it -> userApiService.updateStatus(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), status));
	}

	// endregion

	// region contacts

	public Single<Response<ContactData>> getContactsClearAndSaveRx() {
		// Asks for the first LIMIT contacts from offset 0; no further page is requested, so
		// contacts beyond LIMIT are not fetched.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getContacts(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), LIMIT, 0))
				.doOnSuccess(response -> {
					// Server rows are keyed by etouches id; if two rows share an id, the later one
					// wins.
					Map<Long, ContactData> byId = new HashMap<>();
					for (ContactData data : response.getResults().getData()) byId.put(Long.valueOf(data.getEtouchesAttendeeId()), data);
					List<Contact> contacts = new ArrayList<>();
					// Only ids that match a locally stored attendee become contacts. Example: the
					// server returns ids 5 and 7 and only 7 is a local attendee, so one contact is
					// saved, with 7's meeting time, time zone and location.
					for (Attendee attendee : tcDbService.getAttendees(new ArrayList<>(byId.keySet()))) {
						ContactData data = byId.get(attendee.getExternalId());
						Contact contact = attendee.toContact();
						contact.setTimeMet(data.getCreatedAt());
						contact.setTimeZone(data.getTimeZone());
						contact.setLocation(data.getLocation());
						contacts.add(contact);
					}
					// Runs inside doOnSuccess, on the thread that delivers the response, so the
					// contacts are stored before any subscriber sees the response.
					realm().executeTransaction(new SaveContactsTransaction(contacts));
				});
	}

	public Observable<RealmResults<Contact>> getContactsFromDbRx() {
		return realm().where(Contact.class).findAllAsync().asObservable().filter(IsContactsLoaded.INSTANCE);
	}

	public List<Contact> getContactsFromDb() {
		return realm().where(Contact.class).findAll();
	}

	public long countContactsFromDb() {
		// Loads all rows to count them; the int size is widened to long.
		return realm().where(Contact.class).findAll().size();
	}

	public Contact getContactByEtouchesIdFromDb(Long etouchesId) {
		// findFirst gives null when no contact has that externalId.
		return realm().where(Contact.class).equalTo("externalId", etouchesId).findFirst();
	}

	public Observable<Contact> getContactByEtouchesIdFromDbRx(Long etouchesId) {
		return realm().where(Contact.class).equalTo("externalId", etouchesId).findAllAsync().asObservable()
				.filter(IsContactByEtouchesIdLoaded.INSTANCE)
				.map(FirstContactOrNull.INSTANCE);
	}

	public Single<SimpleResponse> deleteContactRx(Long etouchesId) {
		// Deletes on the server only; deleteContactByExternalIdFromDb removes the local row
		// separately.
		return getLoginInfoRx().flatMap(it -> userApiService.deleteUserRelationship(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), etouchesId));
	}

	public void deleteContactByExternalIdFromDb(Long etouchesId) {
		realm().executeTransaction(new DeleteContactByExternalIdTransaction(etouchesId));
	}

	// endregion

	// region relationship requests

	public Single<Response<RequesterData>> getRequestersClearAndSaveRx() {
		// The user's etouches id is sent twice, once with the credentials and once as a separate
		// argument.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getRequesters(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), it.getEtouchesAttendeeId(), LIMIT, 0))
				.doOnSuccess(response -> {
					Map<Long, RequesterData> byId = new HashMap<>();
					// Requesters are keyed by the sender's id (etouchesAttendeeIdFrom), so the
					// join below matches the person who sent the request.
					for (RequesterData data : response.getResults().getData()) byId.put(Long.valueOf(data.getEtouchesAttendeeIdFrom()), data);
					List<Requester> requesters = new ArrayList<>();
					for (Attendee attendee : tcDbService.getAttendees(new ArrayList<>(byId.keySet()))) {
						Requester requester = attendee.toRequester();
						// The server's request id is kept so that accept, reject and the local
						// delete can address this request.
						requester.setRequestId(byId.get(attendee.getExternalId()).getId());
						requesters.add(requester);
					}
					realm().executeTransaction(new SaveRequestersTransaction(requesters));
				});
	}

	public Observable<List<Requester>> getRequestersFromDbRx() {
		// The identity map only widens RealmResults to the List type the signature declares.
		return realm().where(Requester.class).findAllAsync().asObservable().filter(IsRequestersLoaded.INSTANCE).map(results -> results);
	}

	public Single<SimpleResponse> acceptContactRequestRx(Long requestId) {
		return getLoginInfoRx().flatMap(it -> userApiService.acceptContactRequest(requestId, it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp()));
	}

	public Single<SimpleResponse> rejectContactRequestRx(Long requestId) {
		return getLoginInfoRx().flatMap(it -> userApiService.rejectContactRequest(requestId, it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp()));
	}

	public void deleteRequesterByRequestIdFromDB(Long requestId) {
		realm().executeTransaction(new DeleteRequesterByRequestIdTransaction(requestId));
	}

	public Single<Response<SentRequestData>> sendRelationshipRequestRx(Long etouchesId, Double lat, Double lng) {
		// The function object is built when this method is called and captures the target and the
		// coordinates; its invoke runs with the login info once subscribed.
		return getLoginInfoRx().flatMap(new SendRelationshipRequestFunction(this, etouchesId, lat, lng)::invoke);
	}

	public void createSentRequestToDb(Long etouchesId) {
		// Records a sent request locally, keyed by the target's etouches id.
		realm().executeTransaction(new CreateSentRequestTransaction(new SentRequest(etouchesId)));
	}

	public Single<Response<SentRequestData>> getSentRequestsCleanAndSaveRx() {
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getSentRequests(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), it.getEtouchesAttendeeId(), LIMIT, 0))
				.doOnSuccess(response -> {
					// Unlike contacts and requesters, sent requests are stored by target id alone,
					// with no attendee lookup.
					List<SentRequest> sentRequests = new ArrayList<>();
					for (SentRequestData data : response.getResults().getData()) {
						sentRequests.add(new SentRequest(data.getEtouchesAttendeeIdTo()));
					}
					realm().executeTransaction(new SaveSentRequestsTransaction(sentRequests));
				});
	}

	public Observable<List<SentRequest>> getSentRequestsFromDbRx() {
		return realm().where(SentRequest.class).findAllAsync().asObservable().filter(SentRequestsLoadedFilter.INSTANCE).map(results -> results);
	}

	// endregion

	// region interests and notes

	public Single<List<Interest>> getInterestsClearAndSaveRx() {
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getInterests(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp()))
				.doOnSuccess(interests -> realm().executeTransaction(new SaveInterestsTransaction(interests)));
	}

	public Single<List<Interest>> updateInterestsSaveRx(List<String> interests) {
		// The server's returned list, not the input strings, is what gets saved.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.updateInterests(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), interests))
				.doOnSuccess(saved -> realm().executeTransaction(new SaveInterestsTransaction(saved)));
	}

	public Observable<List<? extends Interest>> getInterestsFromDbRx() {
		return realm().where(Interest.class).findAllAsync().asObservable().filter(IsInterestsFromDbLoaded.INSTANCE).map(NonBlankInterests.INSTANCE);
	}

	public Observable<List<Interest>> getInterestsByEtouchesIdFromDbRx(Long etouchesId) {
		return realm().where(Interest.class).findAllAsync().asObservable()
				.filter(IsInterestsByEtouchesIdLoaded.INSTANCE)
				.map(NonBlankInterestsByEtouchesId.INSTANCE)
				.map(interests -> {
					// Keeps interests whose registrant id equals etouchesId by value. Example: for
					// 42, an interest of registrant 42 stays and one of registrant 43 is dropped;
					// a null etouchesId throws on equals.
					List<Interest> ofAttendee = new ArrayList<>();
					for (Interest interest : interests) {
						if (etouchesId.equals(interest.getRegistrantExternalIdInLong())) ofAttendee.add(interest);
					}
					return ofAttendee;
				});
	}

	public Single<NoteResponse> getNotesCleanAndSave() {
		// App.id is parsed inside the flatMap, so a non-numeric value errors the Single rather
		// than throwing from this call.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getNotes(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), Long.parseLong(App.id), it.getUserId()))
				.map(DeduplicateNotesByAttendee.INSTANCE)
				.doOnSuccess(response -> {
					// Notes are converted only after DeduplicateNotesByAttendee has run, so only
					// its output reaches the store.
					List<Note> notes = new ArrayList<>();
					for (NodeData data : response.getNotes()) notes.add(data.toNode());
					realm().executeTransaction(new SaveNotesTransaction(notes));
				});
	}

	/** The notes of a contact, found by its etouches id and kept under its id (as addNote stores them). */
	public RealmResults<Note> getNotesByContactIdFromDb(Long etouchesId) {
		return notesOf(etouchesId).findAll();
	}

	public Observable<List<Note>> getNotesByContactIdFromDbRx(Long etouchesId) {
		return notesOf(etouchesId).findAllAsync().asObservable().filter(IsNotesByContactIdLoaded.INSTANCE).map(results -> results);
	}

	private RealmQuery<Note> notesOf(Long etouchesId) {
		// The query is fixed to the contact found at call time; if none matches, the note filter
		// uses a null attendeeId instead of a contact id.
		Contact contact = getContactByEtouchesIdFromDb(etouchesId);
		return realm().where(Note.class).equalTo("attendeeId", contact == null ? null : contact.getId());
	}

	public Single<AddNoteResponse> addNoteSaveRx(Long etouchesId, String text) {
		// The function object captures this service, the etouches id and the text, and runs with
		// the login info once subscribed.
		return getLoginInfoRx().flatMap(new AddNoteSaveRxLambda(this, etouchesId, "", text)::invoke);
	}

	// endregion

	// region discover

	public Single<AttendeeConfigData> getCurrentAttendeeConfigRx() {
		// Asks for one config at offset 0 and keeps the first entry through
		// FirstAttendeeConfigData.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getCurrentAttendeeConfig(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), 1, 0))
				.map(FirstAttendeeConfigData.INSTANCE);
	}

	public Single<Response<UpdateAttendeeConfigData>> updateDiscoverableRx(Boolean isDiscoverable) {
		return getLoginInfoRx().flatMap(it -> userApiService.updateDiscoverable(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), isDiscoverable));
	}

	/** The event's attendees but the user, less those the server lists as not discoverable. */
	public Single<List<? extends DiscoveredAttendee>> getDiscoverableAttendeesRx() {
		// getAttendeesExcludeCurrentUser runs now, on the calling thread, when the mapper is
		// built; the server's list is applied later, at subscription, against that snapshot.
		return getLoginInfoRx()
				.flatMap(it -> userApiService.getAttendeeConfigs(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), false, LIMIT, 0))
				.map(new DiscoverableAttendeesMapper(getAttendeesExcludeCurrentUser()));
	}

	public Single<Response<AttendeeData>> getAttendeesByBadgesRx(List<String> badgeIds) {
		// Badge lookups also stop at LIMIT rows from offset 0.
		return getLoginInfoRx().flatMap(it -> userApiService.getAttendeesByBadges(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), badgeIds, LIMIT, 0));
	}

	public List<Attendee> getAttendeesExcludeCurrentUser() {
		return tcDbService.getAttendeesExcludeCurrentUser();
	}

	public void updateDiscoveredAttendeesToDb(List<DiscoveredAttendee> discoveredAttendees) {
		realm().executeTransaction(new DiscoveredAttendeesUpdater(discoveredAttendees));
	}

	public Observable<List<? extends DiscoveredAttendee>> getDiscoveredAttendeesFromDbRx() {
		// Async query over all discovered attendees; each emission passes through
		// WithExternalIdDiscoveredAttendees before it reaches subscribers.
		return realm().where(DiscoveredAttendee.class).findAllAsync().asObservable()
				.filter(IsDiscoveredAttendeesLoaded.INSTANCE)
				.map(WithExternalIdDiscoveredAttendees.INSTANCE);
	}

	// endregion

	// region badges

	public Single<Response<Badge>> getLinkedBadgesRx() {
		return getLoginInfoRx().flatMap(it -> userApiService.getLinkedBadges(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp()));
	}

	public Single<Response<Badge>> syncBadgeRx(String badgeId) {
		return getLoginInfoRx().flatMap(it -> userApiService.syncBadge(it.getEtouchesAttendeeId(), it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), badgeId));
	}

	public Single<Response<String>> uploadContactExchangeRx(String badgeId, List<String> badgeIds) {
		return getLoginInfoRx().flatMap(it -> userApiService.uploadContactExchange(it.getLogin(), it.getHash(), it.getEventId(), it.getTimestamp(), badgeId, badgeIds));
	}

	// endregion
}
