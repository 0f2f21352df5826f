/*
 * Declares Retrofit endpoints for attendee discovery, badges, contact relationships and requests,
 * notes, moods and interests. Every method is a form-encoded POST whose body carries login, hash,
 * eventid and currenttimestamp, plus extra fields. Many methods also put an attendee or request id
 * into the path. Nothing here stores these values, so the caller supplies all of them on each
 * call. The telratix and gateway/call/1.5 paths are relative, so both resolve against the base URL
 * of the Retrofit instance. Each call returns an RxJava 1 Single, and the request is only made
 * once that Single is subscribed.
 */
package com.melvovio.app.modules.telratix.api

import com.telratix.loopdmodules.model.Badge
import com.telratix.loopdmodules.model.Interest
import com.melvovio.app.modules.telratix.api.model.AddNoteResponse
import com.melvovio.app.modules.telratix.api.model.NoteResponse
import com.melvovio.app.modules.telratix.api.model.Response
import com.melvovio.app.modules.telratix.api.model.SimpleResponse
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeConfigData
import com.melvovio.app.modules.telratix.api.model.resultdata.AttendeeData
import com.melvovio.app.modules.telratix.api.model.resultdata.ContactData
import com.melvovio.app.modules.telratix.api.model.resultdata.RequesterData
import com.melvovio.app.modules.telratix.api.model.resultdata.SentRequestData
import com.melvovio.app.modules.telratix.api.model.resultdata.StatusData
import com.melvovio.app.modules.telratix.api.model.resultdata.UpdateAttendeeConfigData
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Single

interface UserApiService {
    /**
     * login is sent with encoded = true, so Retrofit does not percent-encode it again and the
     * caller must pass it already URL-encoded; every method here does the same. isDiscoverable
     * goes out as the text true or false.
     */
    @FormUrlEncoded
    @POST("telratix/attendees/config/{currentEtouchesAttendeeId}")
    fun updateDiscoverable(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("isDiscoverable") isDiscoverable: Boolean
    ): Single<Response<UpdateAttendeeConfigData>>

    /**
     * Unlike getCurrentAttendeeConfig, there is no attendee id in the path; results are selected
     * by event and the isDiscoverable flag, and limit and offset are sent unchecked for the server
     * to apply.
     */
    @FormUrlEncoded
    @POST("telratix/attendees/searchbyevent")
    fun getAttendeeConfigs(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("isDiscoverable") isDiscoverable: Boolean,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int
    ): Single<Response<AttendeeConfigData>>

    /**
     * Returns the same AttendeeConfigData type as getAttendeeConfigs, but it is scoped by the
     * attendee id in the path rather than by a discoverable flag.
     */
    @FormUrlEncoded
    @POST("telratix/attendees/search/{currentEtouchesAttendeeId}")
    fun getCurrentAttendeeConfig(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int

    ): Single<Response<AttendeeConfigData>>

    /**
     * badgeIds[] is written once per list element, so listOf("a", "b") sends
     * badgeIds[]=a&badgeIds[]=b and an empty list sends no such field, while targetBadge goes out
     * as the single badgeId.
     */
    @FormUrlEncoded
    @POST("telratix/relationships/upload")
    fun uploadContactExchange(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("badgeId") targetBadge: String,
            @Field("badgeIds[]") badges: List<String>
    ): Single<Response<String>>

    /**
     * Takes the same repeated badgeIds[] field as uploadContactExchange, adds limit and offset,
     * and is answered with AttendeeData instead of a plain string.
     */
    @FormUrlEncoded
    @POST("telratix/attendees/discover")
    fun getAttendeesByBadges(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("badgeIds[]") badges: List<String>,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int
    ): Single<Response<AttendeeData>>

    /**
     * syncBadge and getLinkedBadges both answer with one Badge inside Response; only syncBadge
     * sends a badgeId field.
     */
    @FormUrlEncoded
    @POST("telratix/badges/sync/{currentEtouchesAttendeeId}")
    fun syncBadge(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("badgeId") badgeId: String
    ): Single<Response<Badge>>

    /**
     * Sends only the four common fields, so the attendee is chosen by the path id alone.
     */
    @FormUrlEncoded
    @POST("telratix/badges/search/{currentEtouchesAttendeeId}")
    fun getLinkedBadges(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long
    ): Single<Response<Badge>>

    /**
     * Pages through the relationships of the path attendee using limit and offset, answered as
     * ContactData.
     */
    @FormUrlEncoded
    @POST("telratix/relationships/search/{currentEtouchesAttendeeId}")
    fun getContacts(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int
    ): Single<Response<ContactData>>

    /**
     * The other attendee goes into the body as etouchesAttendeeToId, and the answer is a
     * SimpleResponse with no Response wrapper.
     */
    @FormUrlEncoded
    @POST("telratix/relationships/delete/{currentEtouchesAttendeeId}")
    fun deleteUserRelationship(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("etouchesAttendeeToId") etouchesAttendeeIdTo: Long
    ): Single<SimpleResponse>

    /**
     * recipientId travels under the same etouchesAttendeeToId key that deleteUserRelationship
     * uses. lat and lng are formatted with Double.toString, so a value such as 0.00001 is sent as
     * 1.0E-5.
     */
    @FormUrlEncoded
    @POST("telratix/relationshiprequests/send/{currentEtouchesAttendeeId}")
    fun sendRelationshipRequest(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("etouchesAttendeeToId") recipientId: Long,
            @Field("lat") lat: Double,
            @Field("lng") lng: Double,
            @Field("timeZone") timeZone: String
    ): Single<Response<SentRequestData>>

    /**
     * getRequesters (searchTo) and getSentRequests (searchFrom) take identical arguments and
     * differ only in path and result type. Both send etouchesAttendeeIdFrom under the key
     * attendeeIdFrom, alongside the path id.
     */
    @FormUrlEncoded
    @POST("telratix/relationshiprequests/searchTo/{currentEtouchesAttendeeId}")
    fun getRequesters(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("attendeeIdFrom") etouchesAttendeeIdFrom: Long,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int
    ): Single<Response<RequesterData>>

    /**
     * Yields SentRequestData, the same result type that sendRelationshipRequest returns.
     */
    @FormUrlEncoded
    @POST("telratix/relationshiprequests/searchFrom/{currentEtouchesAttendeeId}")
    fun getSentRequests(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("attendeeIdFrom") etouchesAttendeeIdFrom: Long,
            @Field("limit") limit: Int,
            @Field("offset") offset: Int
    ): Single<Response<SentRequestData>>

    /**
     * The path holds a request id, not an attendee id; accept and reject share every argument and
     * differ only in the last path segment.
     */
    @FormUrlEncoded
    @POST("telratix/relationshiprequests/accept/{requestId}")
    fun acceptContactRequest(
            @Path("requestId") requestId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long
    ): Single<SimpleResponse>

    @FormUrlEncoded
    @POST("telratix/relationshiprequests/reject/{requestId}")
    fun rejectContactRequest(
            @Path("requestId") requestId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long
    ): Single<SimpleResponse>

    /**
     * The gateway calls add appid and userid to the four common fields and return their own
     * response types rather than Response.
     */
    @FormUrlEncoded
    @POST("gateway/call/1.5/getNotes")
    fun getNotes(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("appid") appId: Long,
            @Field("userid") userId: Long
    ): Single<NoteResponse>

    @FormUrlEncoded
    @POST("gateway/call/1.5/addNote")
    fun addNote(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("appid") appId: Long,
            @Field("userid") userId: Long,
            @Field("object") objectName: String,
            @Field("objectid") objectId: Long,
            @Field("email") email: String,
            @Field("title") title: String,
            @Field("message") message: String,
            @Field("guid") guid: String?
    ): Single<AddNoteResponse>

    /**
     * The registrant id goes into the body as registrantid, whereas getStatus puts the id in the
     * path; mood is sent as given.
     */
    @FormUrlEncoded
    @POST("gateway/call/1.5/mood/update")
    fun updateStatus(
            @Field("registrantid") registrantid: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("mood") mood: String
    ): Single<StatusData>

    /**
     * Reads the mood into the same StatusData type that updateStatus returns.
     */
    @FormUrlEncoded
    @POST("telratix/registrants/mood/{currentEtouchesAttendeeId}")
    fun getStatus(
            @Path("currentEtouchesAttendeeId") currentEtouchesAttendeeId: Long,
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long
    ): Single<StatusData>

    /**
     * Returns a bare list with no Response wrapper, so the configured converter must parse the
     * body directly into a List<Interest>.
     */
    @FormUrlEncoded
    @POST("telratix/registrants/interests")
    fun getInterests(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long
    ): Single<List<Interest>>

    /**
     * The user's interests become the names given, repeated as interests[] like badgeIds[] (an
     * empty list sends none). The answer is the event's interests, as getInterests gives them.
     */
    @FormUrlEncoded
    @POST("telratix/registrants/interests/update")
    fun updateInterests(
            @Field(value = "login", encoded = true) login: String,
            @Field("hash") hash: String,
            @Field("eventid") eventId: Long,
            @Field("currenttimestamp") currentTimeStamp: Long,
            @Field("interests[]") interests: List<String>
    ): Single<List<Interest>>
}
