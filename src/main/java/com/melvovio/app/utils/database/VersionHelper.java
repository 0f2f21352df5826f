/*
 * Holds the whole local schema as one static map that the static block fills when the class is
 * first used. Each entry maps a table name to its column names besides id, in the order given. The
 * 64 tables are put in case-insensitive alphabetical order, and the LinkedHashMap keeps that order
 * for any code that walks the map. Adding a table means one more put whose column list ends with
 * the four shared trailing columns.
 */
package com.melvovio.app.utils.database;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local database schema: table name to its columns, not counting "id". DB creates each table
 * as "id TEXT PRIMARY KEY" plus these columns as TEXT. AppParser stores any key of the getApp and
 * getEvent responses that is a table name here as rows of that table.
 *
 * Every table also lists eventid, appid, loggingpath and venueid, which AppParser and Parser write
 * into any row they store. Column names are matched without regard to case by SQLite, and some
 * are SQL keywords ("Like"), so they must be quoted in generated SQL.
 */
public class VersionHelper {

	/**
	 * A LinkedHashMap, so iteration follows put order. Lookups use the exact Java string, so
	 * "ActivityFeed" finds its entry while "activityfeed" returns null, even though SQLite accepts
	 * either spelling. Putting a key a second time would replace its columns but keep the key's
	 * first position.
	 */
	public static final Map<String, String[]> tables = new LinkedHashMap<>();

	static {
		// The widest table, with 48 listed columns, or 49 with id. Its names mix PascalCase and
		// lowercase. SQLite treats "PostId" and "postid" as one column, so adding a name that
		// differs from an existing one only in case would make CREATE TABLE fail with a duplicate
		// column. "CommenTime" is used as it stands.
		tables.put("ActivityFeed", new String[]{"PostId", "Email", "UserName", "FirstName", "PostType", "ParentPostId", "Location", "Address", "PostText", "PostImage", "UserId", "ChannelId", "Mentions", "PostTime", "LikeCount", "Like", "LastLike", "ReplyCount", "Source", "ExternalId", "TimeStampCreated", "Following", "AuthorId", "RegistrantId", "SourceType", "SpeakerId", "SessionId", "Type", "Comment", "CommenTime", "Description", "Designation", "AttendeeId", "Subscribed", "SubType", "Function", "Company", "SpeakerOrder", "Country", "ScanCode", "PubNubChannelID", "moderation", "name", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		// Flag columns such as disable_comments are TEXT like every other column, so they are read
		// back as strings.
		tables.put("activityfeedsettings", new String[]{"disable_comments", "disable_likes", "disable_socialfeeds", "moderation", "eventid", "appid", "loggingpath", "venueid"});
		// order_value is shared by ad, attendees, catalog, exhibitors, formfieldoptions,
		// formfields, formscreens, groups, launchers, sessions, speakers and sponsors. The voting
		// tables and question use sortorder instead.
		tables.put("ad", new String[]{"image", "image_ipad", "url", "launcherid", "logged_this_session", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("app", new String[]{"name", "apptypeid", "launcherview", "environment", "initialbrandscreen", "bundle", "cookiedomain", "datetimeformat", "timezone", "privacyurl", "token", "timestamp", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		// tcappid and tceventid are separate columns from the trailing appid and eventid, so one
		// row holds both pairs.
		tables.put("appcontainer", new String[]{"accesscode", "tcappid", "tceventid", "environment", "name", "eventid", "appid", "loggingpath", "venueid"});
		// Same seven columns as eventappearance, in the same order. Editing one list leaves the
		// other unchanged.
		tables.put("appearance", new String[]{"controlname", "type", "value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("attendees", new String[]{"name", "firstname", "company", "function", "country", "email", "phonenr", "description", "imageurl", "external_id", "registrantid", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("attendeessettings", new String[]{"offlineattendees", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("catalog", new String[]{"name", "description", "imageurl", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("conversation", new String[]{"name", "muted", "one_on_one_registrant_id", "pubnubchannelid", "lastmessage", "lastmessagedate", "lastmessageauthor", "unreadcount", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("conversationmessage", new String[]{"conversationid", "senderid", "messagebody", "messagepayload", "imageurl", "timestamp", "read", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("conversationparticipant", new String[]{"conversationid", "registrantid", "status", "eventid", "appid", "loggingpath", "venueid"});
		// Column for column the same as appearance; only the table name differs.
		tables.put("eventappearance", new String[]{"controlname", "type", "value", "eventid", "appid", "loggingpath", "venueid"});
		// Same columns as languages, in the same order.
		tables.put("eventlanguages", new String[]{"language", "name", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("events", new String[]{"name", "datefrom", "dateto", "datetimeformat", "timezone", "eventcoverphoto", "imageurl", "environment", "accesscode", "permissions", "registeredforpush", "timestamp", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("exhibitors", new String[]{"name", "booth", "description", "imageurl", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		// isDeleted and isSynced are camelCase here. interests, mood and votingpollquestions spell
		// it isdeleted, and leads and personal use deleted and synced. SQLite ignores the case of
		// these names; Java string comparisons against them do not.
		tables.put("favoritesv2", new String[]{"tableid", "table_value", "isDeleted", "isSynced", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("formfieldoptions", new String[]{"formfieldid", "name", "value", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("formfields", new String[]{"formscreenid", "name", "label", "type", "required", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("forms", new String[]{"launcherid", "title", "displaytype", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("formscreens", new String[]{"formid", "title", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("groupitems", new String[]{"groupid", "itemid", "itemtable", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("groups", new String[]{"name", "parentid", "imageurl", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("interests", new String[]{"registrantid", "name", "isdeleted", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("languages", new String[]{"language", "name", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		// reg_roles also appears in registrant, tmp_registrant and questionregistrant.
		tables.put("launchers", new String[]{"title", "moduletypeid", "order_value", "icon", "url", "groupid", "displaytype", "reg_roles", "internetrequired", "bluetoothrequired", "locationservicesrequired", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("LeaderBoard", new String[]{"Name", "FirstName", "RegistrantId", "ImageUrl", "Points", "Position", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("leads", new String[]{"registrantid", "scannerid", "notes", "deleted", "synced", "timestampcreated", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("map", new String[]{"name", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("messagingsettings", new String[]{"pubnubsubscribekey", "pubnubpublishkey", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("mood", new String[]{"registrantid", "name", "isdeleted", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("myprofilesettings", new String[]{"hideattendeesinterests", "hideattendeestatus", "showbarcode", "traveldetailsenabled", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("news", new String[]{"title", "text", "date", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("notes", new String[]{"launcherid", "itemid", "text", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("participants", new String[]{"participantid", "votingpollid", "name", "firstname", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		// table_value and tableid also appear in favoritesv2, there in the reverse order.
		tables.put("personal", new String[]{"table_value", "tableid", "extra", "type", "deleted", "synced", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("persprog", new String[]{"attendeeid", "sessionid", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("photostreamsettings", new String[]{"moderation", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("places", new String[]{"name", "description", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("PostLike", new String[]{"PostId", "PostLikeUserId", "UserName", "FirstName", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		// posts and ActivityFeed are separate tables with overlapping fields. Here postid and
		// parentpostid are lowercase, where ActivityFeed has PostId and ParentPostId.
		tables.put("posts", new String[]{"postid", "parentpostid", "sessionid", "source", "text", "url", "type", "timestampcreated", "attendeeid", "username", "firstname", "name", "imageurl", "liked", "numberoflikes", "numberofcomments", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("pushtoken", new String[]{"token", "enabled", "eventid", "appid", "loggingpath", "venueid"});
		// question_eventid is a column of its own beside the trailing eventid. registrant_id is
		// also the first column of questionregistrant. There are 25 listed columns in all, tied
		// with questionregistrant for the most after ActivityFeed.
		tables.put("question", new String[]{"question_id", "question_speakerid", "question_eventid", "question_description", "question_answer", "question_anonymous", "question_answeredtimestamp", "question_isanswered", "question_isdeleted", "question_timestampcreated", "question_registrantid", "question_askedbyname", "question_askedbycompany", "question_sessionid", "question_sortorder", "question_questionstatus", "question_showonexternalscreen", "registrant_id", "like_count", "dislike_count", "like_dislike", "eventid", "appid", "loggingpath", "venueid"});
		// The registrant_ prefix keeps these columns apart from the trailing ones, so
		// registrant_eventid and registrant_loggingpath sit beside eventid and loggingpath.
		// reg_roles is the only field before the trailing four without the prefix.
		tables.put("questionregistrant", new String[]{"registrant_id", "registrant_eventid", "registrant_external_id", "registrant_barcode", "registrant_scancode", "registrant_registrationstatus", "reg_roles", "registrant_email", "registrant_name", "registrant_firstname", "registrant_loggingpath", "registrant_address", "registrant_country", "registrant_phonenr", "registrant_fax", "registrant_tel_home", "registrant_tel_mobile", "registrant_tel_work", "registrant_company", "registrant_function", "registrant_imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("questionsettings", new String[]{"displayquestions", "moderation", "allowlike", "allowdislike", "allowanonymous", "disableaskaquestionforspeakers", "eventid", "appid", "loggingpath", "venueid"});
		// rated_1 through rated_5 are five separate columns, not one list column.
		tables.put("ratings", new String[]{"ratingid", "type", "deviceid", "registrantid", "averagerating", "numberofrates", "ownrating", "rated_1", "rated_2", "rated_3", "rated_4", "rated_5", "ratingstatus", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("ratingsnreviewssettings", new String[]{"allowsessionratings", "allowsessionreviews", "allowspeakerratings", "allowspeakerreviews", "sessionmoderation", "speakermoderation", "showratings", "showreviews", "anonymous", "eventid", "appid", "loggingpath", "venueid"});
		// The same 21 names as tmp_registrant, in the same order. Editing one list leaves the
		// other unchanged.
		tables.put("registrant", new String[]{"name", "firstname", "company", "function", "email", "phonenr", "country", "address", "description", "imageurl", "scancode", "barcode", "external_id", "reg_roles", "status", "pubnubchannelid", "pubnubchannellastmessagedate", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("registrantmetavalue", new String[]{"registrantid", "name", "value", "eventid", "appid", "loggingpath", "venueid"});
		// rr_timestampcreated carries a prefix where other tables say timestampcreated.
		// registrantphonenum differs from the phonenr used by attendees and registrant.
		tables.put("reviews", new String[]{"reviewid", "reviewidentifier", "type", "deviceid", "registrantid", "review", "score", "reviewstatus", "rr_timestampcreated", "registrantname", "registrantfirstname", "registrantcompany", "registrantcountry", "registrantemail", "registrantexternalid", "registrantbarcode", "registrantscancode", "registrantstatus", "registrantphonenum", "registrantimageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("scanner", new String[]{"registrantid", "name", "eventid", "appid", "loggingpath", "venueid"});
		// allowQandA has the same mixed case here as in speakers, beside the lowercase
		// allowsessionreview. SQLite matches any casing; the Java arrays hold only this exact one.
		tables.put("sessions", new String[]{"name", "description", "location", "date", "startdate", "starttime", "endtime", "meeting", "allowQandA", "allowSessionRating", "allowsessionreview", "imageurl", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("socialshare", new String[]{"launcherid", "type", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("speaker_session", new String[]{"speakerid", "sessionid", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("speakers", new String[]{"name", "firstname", "company", "function", "description", "imageurl", "allowQandA", "allowspeakerrating", "allowspeakerreview", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("sponsors", new String[]{"name", "description", "imageurl", "order_value", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("tagsv2", new String[]{"itemid", "itemtype", "tag", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("tmp_registrant", new String[]{"name", "firstname", "company", "function", "email", "phonenr", "country", "address", "description", "imageurl", "scancode", "barcode", "external_id", "reg_roles", "status", "pubnubchannelid", "pubnubchannellastmessagedate", "eventid", "appid", "loggingpath", "venueid"});
		// Like ActivityFeed, LeaderBoard and PostLike, this key is mixed case and must be looked
		// up in the map with exactly this capitalisation.
		tables.put("Topics", new String[]{"ChannelId", "name", "Description", "Subscribed", "Type", "SubType", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("usermodulesettings", new String[]{"userid", "attendeeid", "leadformid", "role", "stayloggedin", "permissions", "userregistrantid", "externaluserid", "eventid", "appid", "loggingpath", "venueid"});
		// lat and lng are TEXT like every column, so coordinates are kept as strings.
		tables.put("venues", new String[]{"name", "address", "city", "country", "lat", "lng", "imageurl", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("votingpollquestionoptions", new String[]{"votingpollquestionid", "optiontype", "name", "imageurl", "color", "sortorder", "percentage", "answervotecount", "eventid", "appid", "loggingpath", "venueid"});
		tables.put("votingpollquestions", new String[]{"votingpollid", "name", "sortorder", "isdeleted", "isanswered", "questionvotecount", "eventid", "appid", "loggingpath", "venueid"});
		// The last put. With 24 listed columns it ties reviews; only ActivityFeed, question and
		// questionregistrant list more.
		tables.put("votingpolls", new String[]{"launcherid", "sessionid", "name", "isactive", "visible", "displayparticipants", "votingpollpermission", "charttype", "scheduledfromtimestamp", "scheduledtotimestamp", "showinpolloverviewinapp", "showresultsinapp", "showinactivityfeed", "allowmultiplesubmission", "confirmationtext", "timestampcreated", "sortorder", "isdeleted", "pollcount", "isvotesubmitted", "eventid", "appid", "loggingpath", "venueid"});
	}
}
