/*
 * Gathers the app's shared constants in one holder: integer codes named for question, speaker and
 * poll requests, relative server paths, table and column names, request and response field names,
 * module type ids, and keys for string resources. Nested static classes group the values by
 * feature. Four of them (RatingReview, Registrant, LeaderBoard and ActivityFeed) extend
 * CommonColumns, so its generic column names can be reached through each of them unless the
 * subclass declares a field of the same name. Only the values themselves are held here. Most
 * fields are compile-time constants, but three classes use non-final static strings.
 */
package com.melvovio.app.utils;

/**
 * Only static members are declared, and every nested class is static, so a value is read as
 * Constants.API.SEND_QUESTION_URL without creating an instance. No constructor is declared, so
 * Java supplies a public no-argument one.
 */
public class Constants {

    // get (read) QUESTION DB Call
    public static final int GET_SPEAKERS_DB = 10002;
    /**
     * All 22 int codes in the Constants class itself are distinct, so any of them can share one
     * switch as case labels. A new code must avoid every value already used here, including the
     * six-digit ones: 100014, 100015, 100017 and 100018.
     */
    public static final int GET_QUESTIONS_DB = 100015;

    // send post (write) QUESTION Call
    public static final int SEND_QUESTION_REQUEST  = 10001;
    public static final int GET_QUESTION_REQUEST   = 10003;
    /**
     * Like, remove-like, dislike and remove-dislike each have their own code, 10004 to 10007. The
     * four actions can therefore be told apart by code alone. Each one has a same-named path in
     * API, for example QUESTION_LIKE_URL, "question/addlike".
     */
    public static final int QUESTION_LIKE_REQUEST  = 10004;
    public static final int QUESTION_REMOVE_LIKE_REQUEST = 10005;
    public static final int QUESTION_DISLIKE_REQUEST = 10006;
    public static final int QUESTION_REMOVE_DISLIKE_REQUEST = 10007;
    public static final int QUESTION_MARK_ANSWERED_REQUEST = 10008;
    /**
     * Approve (10009) and deny (10010) match the paths QUESTION_APPROVED_URL and QUESTION_DENY_URL
     * in API. They are separate codes, so one switch branch per outcome is possible.
     */
    public static final int QUESTION_APPROVED_REQUEST = 10009;
    public static final int QUESTION_DENY_REQUEST = 10010;
    /**
     * Sending to the speaker (10011) and sending to the screen (10012) are paired in API with
     * "question/sendtospeaker" and "question/showonexternalscreen".
     */
    public static final int QUESTION_SEND_TO_SPEAKER_REQUEST = 10011;
    public static final int QUESTION_SEND_TO_SCREEN_REQUEST = 10012;
    public static final int QUESTION_DELETE_REQUEST = 10013;
    /**
     * The answer call uses the six-digit 100014 and pairs with SEND_ANSWER_URL, "question/answer".
     * Its digit count breaks the pattern of its five-digit neighbours, so derive no code from the
     * ones around it.
     */
    public static final int SEND_ANSWER_REQUEST = 100014;
    /**
     * Removing from the screen (10016) is named as the counterpart of
     * QUESTION_SEND_TO_SCREEN_REQUEST (10012). Its path, "question/removedfromexternalscreen",
     * differs in wording from the send path, so neither path can be built from the other.
     */
    public static final int QUESTION_REMOVE_FROM_SCREEN_REQUEST = 10016;

    /**
     * Mark-unanswered (100017) and pull-back-from-speaker (100018) are named as the counterparts
     * of 10008 and 10011. Their paths in API are "question/markunanswered" and
     * "question/pullbackfromspeaker".
     */
    public  static final int QUESTION_MARK_UNANSWERED_REQUEST = 100017;
    public static final int QUESTION_PULL_BACK_FROM_SPEAKER_REQUEST = 100018;


    /**
     * The poll codes sit in their own 2000xx range, away from the 1000x question codes. In order
     * they match the voting paths in API: list polls, get poll, answer poll question and poll
     * results.
     */
    public static final int GET_LIST_POLL_REQUEST = 200001;
    public static final int GET_POLL_REQUEST = 200002;
    public static final int SEND_POLL_QUESTION_ANSWER_REQUEST = 200003;

    /**
     * This int shares its simple name with the String API.GET_POLL_RESULT,
     * "voting/votingpollresults". A static import of both would make the bare name ambiguous, so
     * qualify it as Constants.GET_POLL_RESULT or API.GET_POLL_RESULT.
     */
    public static final int GET_POLL_RESULT = 200004;

    /**
     * Both values are lowercase, and String.equals is case-sensitive. "like" does not match
     * ActivityFeed.COLUMN_POST_LIKE, which is "Like", or the response key
     * Communication.PARAM_LIKE, which is "liked".
     */
    public static  final  String LIKE_STATUS = "like";
    public static final String DISLIKE_STATUS = "dislike";


    /**
     * Inherits all CommonColumns fields. For example, RatingReview.COLUMN_ID reads "id" and
     * RatingReview.COLUMN_EVENT_ID reads "eventid". It redeclares COLUMN_REGISTRANT_ID and
     * COLUMN_LAUNCHER_ID with the same values that CommonColumns gives them, so hiding changes
     * nothing for those two names.
     */
    public static final class RatingReview extends CommonColumns{
        /**
         * TABLE_RATINGS and PARAM_RATINGS below both hold "ratings". Both names therefore refer to
         * one string, and changing one alone would split them.
         */
        public static final String TABLE_RATINGS= "ratings";
        /**
         * Every field in this run carries the "rr_" prefix. PARAM_TIMESTAMP and COLUMN_TIME_STAMP
         * further down both hold "rr_timestampcreated", the only "rr_" value that also appears
         * among the COLUMN_ names.
         */
        public static final String PARAM_RR_ID = "rr_id";
        public static final String PARAM_EVENT_ID = "rr_eventid";
        public static final String PARAM_SESSION_ID = "rr_sessionid";
        public static final String PARAM_SPEAKER_ID = "rr_speakerid";
        public static final String PARAM_SCORE = "rr_score";
        public static final String PARAM_REVIEW = "rr_review";
        public static final String PARAM_TIMESTAMP = "rr_timestampcreated";
        public static final String PARAM_USER_DEVICE_ID = "rr_udid";
        public static final String PARAM_REGISTRANT_ID = "rr_registrantid";
        public static final String PARAM_RATING_REVIEW_STATUS = "rr_ratingreviewstatus";

        public static final String PARAM_RATINGS="ratings";

        /**
         * Each PARAM_ summary key here has a COLUMN_ twin with the same value, for example
         * PARAM_NUMBER_OF_RATES and COLUMN_NUMBER_OF_RATES are both "numberofrates". Editing one
         * twin without the other makes them differ.
         */
        public static final String PARAM_NUMBER_OF_RATES="numberofrates";

        public static final String PARAM_AVARAGE_RATING="averagerating";
        public static final String PARAM_OWN_RATING = "ownrating";
        /**
         * There are five bucket keys, "rated_1" to "rated_5", one for each integer from 1 to 5. A
         * key built at run time as "rated_" + n gives, for n = 3, "rated_3". That equals
         * PARAM_RATED_3 under equals, but it is not the same object, so compare with equals and
         * not ==.
         */
        public static final String PARAM_RATED_1="rated_1";
        public static final String PARAM_RATED_2="rated_2";
        public static final String PARAM_RATED_3="rated_3";
        public static final String PARAM_RATED_4="rated_4";
        public static final String PARAM_RATED_5="rated_5";
        public static final String PARAM_RATING_STATUS="ratingstatus";
        /**
         * The "reg_" keys here map by meaning to the COLUMN_REGISTRANT_ names below, which drop
         * the underscore and spell the word out. For example, "reg_name" pairs with
         * "registrantname" and "reg_phonenr" with "registrantphonenum". The strings differ, so one
         * cannot stand in for the other.
         */
        public static final String PARAM_REGISTRANT = "registrant";
        public static final String PARAM_REG_IMAGE_URL =  "reg_imageurl";
        public static final String PARAM_REG_NAME =  "reg_name";
        public static final String PARAM_REG_STATUS =  "reg_registrationstatus";

        public static final String PARAM_REG_FIRST_NAME =  "reg_firstname";
        public static final String PARAM_REG_COMPANY =  "reg_company";
        public static final String PARAM_REG_EXTERNAL_ID = "reg_external_id";
        public static final String PARAM_REG_BAR_CODE = "reg_barcode";
        public static final String PARAM_REG_EMAIL =  "reg_email";
        public static final String PARAM_REG_SCAN_CODE =  "reg_scancode";
        public static final String PARAM_REG_PHONE_NUMBER =  "reg_phonenr";
        public static final String PARAM_REG_COUNTRY =  "reg_country";


        /**
         * TABLE_REVIEWS is the bare word "reviews". The server path for reviews is the separate
         * API.API_REVIEWS, "rating/reviews".
         */
        public static final String TABLE_REVIEWS = "reviews";
        public static final String ACTION_SEND = "rating_action_submit";
        /**
         * These four flags are plural, such as "allowsessionratings". The Speaker and Session
         * classes hold singular variants, "allowspeakerrating" and "allowSessionRating", which are
         * different strings under equals.
         */
        public static final String COLUMN_ALLOW_SESSION_RATING = "allowsessionratings";
        public static final String COLUMN_ALLOW_SPEAKER_RATING = "allowspeakerratings";
        public static final String COLUMN_ALLOW_SPEAKER_REVIEW = "allowspeakerreviews";
        public static final String COLUMN_ALLOW_SESSION_REVIEW = "allowsessionreviews";
        public static final String COLUMN_REVIEW_IDENTIFIER = "reviewidentifier";
        public static final String COLUMN_REVIEW_STATUS = "reviewstatus";
        public static final String COLUMN_REVIEW = "review";
        public static final String COLUMN_REVIEW_ID = "reviewid";
        public static final String COLUMN_DEVICE_ID = "deviceid";
        public static final String COLUMN_RATING_ID = "ratingid";
        public static final String COLUMN_TIME_STAMP = "rr_timestampcreated";
        public static final String COLUMN_AVARAGE_RATING = "averagerating";
        public static final String COLUMN_OWN_RATING = "ownrating";
        public static final String COLUMN_NUMBER_OF_RATES = "numberofrates";

        public static final String COLUMN_RATED_1 = "rated_1";
        public static final String COLUMN_RATED_2 = "rated_2";
        public static final String COLUMN_RATED_3 = "rated_3";
        public static final String COLUMN_RATED_4 = "rated_4";
        public static final String COLUMN_RATED_5 = "rated_5";
        public static final String COLUMN_RATING_STATUS = "ratingstatus";

        /**
         * COLUMN_TYPE is lowercase "type", matching Communication.PARAM_TYPE, while
         * ActivityFeed.COLUMN_TYPE is "Type".
         */
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_REGISTRANT_EVENT_ID="registranteventid";
        public static final String COLUMN_REGISTRANT_ID="registrantid";


        /**
         * Each COLUMN_REGISTRANT_ name is the word "registrant" joined to the field with no
         * separator. This keeps these columns apart from the inherited CommonColumns.COLUMN_NAME,
         * "name".
         */
        public static final String COLUMN_REGISTRANT_NAME="registrantname";
        public static final String COLUMN_REGISTRANT_IMAGE_URL = "registrantimageurl";
        public static final String COLUMN_REGISTRANT_FIRST_NAME = "registrantfirstname";
        public static final String COLUMN_REGISTRANT_COMPANY = "registrantcompany";
        public static final String COLUMN_REGISTRANT_EXTERNAL_ID = "registrantexternalid";
        public static final String COLUMN_REGISTRANT_BAR_CODE = "registrantbarcode";
        public static final String COLUMN_REGISTRANT_SCAN_CODE = "registrantscancode";
        public static final String COLUMN_REGISTRANT_STATUS = "registrantstatus";
        public static final String COLUMN_REGISTRANT_COUNTRY = "registrantcountry";
        public static final String COLUMN_REGISTRANT_EMAIL = "registrantemail";
        public static final String COLUMN_REGISTRANT_PHONE_NUM = "registrantphonenum";

        /**
         * The same field name holds "anonymous" here but "allowanonymous" in
         * DBConstants.COLUMN_ALLOW_ANONYMOUS. The class qualifier decides which one is read.
         */
        public static final String COLUMN_ALLOW_ANONYMOUS = "anonymous";
        /**
         * The LABEL_, MESSAGE_ and TITLE_ fields hold resource keys, not display text. The text
         * for each key is looked up elsewhere, so a key must stay exactly as written, and several
         * of them end in "_android".
         */
        public static final String LABEL_POST_REVIEW_ANONYMOUSLY = "rating_checkbox_anonymous";
        public static final String LABEL_REVIEW_LOWER_CASE = "rating_cell_label_review";
        public static final String LABEL_NO_REVIEW_YET = "rating_label_no_review_yet";
        public static final String LABEL_WRITE_YOUR_REVIEW = "rating_placeholder_review";
        public static final String LABEL_RATINGS = "rating_label_ratings_android";
        public static final String LABEL_STARS = "rating_label_stars_android";
        public static final String LABEL_YOU_RATED = "rating_label_you_rated_android";
        public static final String LABEL_YOU_NOT_RATED = "rating_lable_you_not_rated_yet";
        public static final String LABEL_OUT_OF_FIVE = "rating_result_label_out_of_five";
        public static final String LABEL_NOT_RATED_YET = "rating_label_not_rated_yet";
        public static final String MESSAGE_INVALID_RATING = "rating_error_invalid_rating";
        public static final String MESSAGE_INVALID_REVIEW = "rating_error_please_enter_review";
        public static final String MESSAGE_ALREADY_RATED = "rating_alert_message_already_rated";
        public static final String LABEL_RATING = "rating_label_rating";
        public static final String LABEL_REVIEW = "rating_label_review";
        public static final String LABEL_REVIEWS = "rating_title_reviews";
        public static final String LABEL_SESSION_YOU_RATED = "session_action_label_rate_you_rated_android";
        public static final String LABEL_SESSION_NOT_RATED = "session_action_label_rate_not_rated_yet_android";
        public static final String LABEL_SPEAKER_YOU_RATED = "speaker_action_label_rate_you_rated_android";
        public static final String LABEL_SPEAKER_NOT_RATED = "speaker_action_label_rate_not_rated_yet_android";
        public static final String LABEL_RESULTS = "rating_label_results";
        /**
         * COLUMN_SCORE "score" is lowercase and equals Communication.PARAM_SCORE.
         * ActivityFeed.COULMN_SCORE is the capitalised "Score".
         */
        public static final String COLUMN_SCORE = "score";

        public static final String COLUMN_LAUNCHER_ID = "launcherid";

        /**
         * MSG_MODERATION and MSG_THANKS pair by name with TITLE_MODERATION and TITLE_THANKS,
         * giving a message key and a title key for each of two alerts.
         */
        public static final String MSG_MODERATION = "rating_alert_message_moderation";
        public static final String MSG_THANKS = "rating_alert_message_thanks";
        public static final String LABEL_NO_RATING = "session_label_no_rating_yet";
        /**
         * Session and speaker moderation each get their own column here. The inherited
         * CommonColumns.COLUMN_MODERATION, "moderation", is a third, separate name.
         */
        public static final String COLUMN_SESSION_MODERATION = "sessionmoderation";
        public static final String COLUMN_SHOW_REVIEW = "showreviews";
        public static final String COLUMN_SHOW_RATINGS = "showratings";
        public static final String TITLE_MODERATION = "rating_alert_title_moderation";
        public static final String TITLE_THANKS = "rating_alert_title_thanks";
        public static final String COLUMN_SPEAKER_MODERATION = "speakermoderation";
    }

    /**
     * Holds server paths as relative segments, with no host and no leading slash. Case is kept as
     * written, as in "activityFeed/addlike", so any code that joins them to a base address must
     * supply the separator.
     */
    public static  final class API {
        /**
         * Two registrant paths share the "registrant/" prefix: search for the activity feed and
         * get for the leader board.
         */
        public static final String API_ACTIVITY_FEED_REGISTRANT_SEARCH = "registrant/search";
        public static final String API_LEADER_BOARD_GET_RESULT="leaderboard/getresults";
        public static final String API_LEADER_BOARD_GET_REGISTRANT="registrant/get";
        /**
         * These three rating paths have exact duplicates in LeaderBoard: API_RATING, API_REVIEWS
         * and API_ADD_RATING_REVIEW. Changing one copy leaves the other with the old path.
         */
        public static final String API_RATING="rating/results";
        public static final String API_REVIEWS = "rating/reviews";
        public static final String API_ADD_RATING_REVIEW="rating/add";
        /**
         * The activity feed paths use the camel-case prefix "activityFeed/", and the channel paths
         * use "activityFeedChannel/". The part after the slash varies in case, as in "addComment"
         * beside "listcomments".
         */
        public static final String API_ACTIVITY_FEED_ADD_LIKE = "activityFeed/addlike";
        public static final String API_ACTIVITY_FEED_REMOVE_LIKE = "activityFeed/removelike";
        public static final String API_ACTIVITY_FEED_ADD_COMMENT = "activityFeed/addComment";
        public static final String API_ACTIVITY_FEED_COMMENT_LIST = "activityFeed/listcomments";
        public static final String API_ACTIVITY_FEED_LIKE_LIST = "activityFeed/likeby";
        public static final String API_ACTIVITY_FEED_POST_LIST = "activityFeed/listPosts";
        public static final String API_ACTIVITY_FEED_ADD_POST = "activityFeed/addPost";
        public static final String API_TOPIC_LIST = "activityFeedChannel/listChannels";
        public static final String API_ACTIVITY_FEED_GET_POST_DETAILS="activityFeed/getPost";
        public static final String API_TOPIC_SUBSCRIBED = "activityFeedChannel/subscribe";
        public static final String API_TOPIC_UNSUBSCRIBED = "activityFeedChannel/unsubscribe";
        /**
         * Listing followed speakers, following and unfollowing form three separate paths under
         * "speaker/".
         */
        public static final String API_SPEAKER_LIST = "speaker/following";
        public static final String API_SPEAKER_FOLLOW = "speaker/follow";
        public static final String API_SPEAKER_UNFOLLOW = "speaker/unfollow";





        //********************************** ASK A QUESTION API ****************************************************//
        public static final String SEND_QUESTION_URL = "question/add";
        /**
         * Each question path pairs by name with an int code in Constants. For example,
         * SEND_QUESTION_URL "question/add" goes with SEND_QUESTION_REQUEST 10001, and
         * QUESTION_DELETE_URL with QUESTION_DELETE_REQUEST 10013.
         */
        public static final String GET_QUESTION_URL = "question/get";
        public static final String QUESTION_LIKE_URL = "question/addlike";
        public static final String QUESTION_REMOVE_LIKE_URL = "question/removelike";
        public static final String QUESTION_DISLIKE_URL = "question/adddislike";
        public static final String QUESTION_REMOVE_DISLIKE_URL = "question/removedislike";
        public static final String QUESTION_MARK_ANSWERED_URL = "question/markanswered";
        public static final String QUESTION_APPROVED_URL = "question/approve";
        public static final String QUESTION_DENY_URL = "question/deny";
        public static final String QUESTION_SEND_TO_SCREEN_URL = "question/showonexternalscreen";
        public static final String QUESTION_SEND_TO_SPEAKER_URL = "question/sendtospeaker";
        public static final String QUESTION_DELETE_URL = "question/delete";

        public static final String SEND_ANSWER_URL = "question/answer";
        public static final String QUESTION_REMOVE_FROM_SCREEN_URL = "question/removedfromexternalscreen";

        public static final String QUESTION_MARK_UNANSWERED_URL = "question/markunanswered";
        public static final String QUESTION_PULL_BACK_FROM_SPEAKER_URL = "question/pullbackfromspeaker";


        /**
         * The four voting paths line up in order with GET_LIST_POLL_REQUEST to GET_POLL_RESULT,
         * codes 200001 to 200004.
         */
        public static final String GET_VOTING_LIST_POLLS= "voting/listpolls";
        public static final String GET_VOTING_GET_POLL="voting/getpoll";
        public static final String SEND_VOTING_ANSWER_POLL_QUESTION="voting/answerpollquestion";
        public static final String GET_POLL_RESULT = "voting/votingpollresults";


    }

    /**
     * Redeclares several inherited names. COLUMN_EMAIL becomes "email" instead of "Email", and
     * COLUMN_EXTERNAL_ID becomes "external_id" instead of "ExternalId". Static fields are chosen
     * by the qualifying type at compile time, so Registrant.COLUMN_EMAIL gives "email" while
     * CommonColumns.COLUMN_EMAIL gives "Email".
     */
    public static  final class Registrant extends CommonColumns{

        public static  final String TABLE_REGISTRANT = "registrant";
        public static  final String COLUMN_NAME = "name";
        public static  final String COLUMN_IMAGE_URL = "imageurl";
        public static  final String COLUMN_COMPANY = "company";
        /**
         * COLUMN_FUNCTION and the inherited COLUMN_FUNTION both hold "function". Both are
         * reachable through Registrant and name the same column.
         */
        public static  final String COLUMN_FUNCTION = "function";
        public static  final String COLUMN_FIRST_NAME = "firstname";
        public static  final String COLUMN_SCAN_CODE = "scancode";
        /**
         * Every Registrant value also appears among the Communication PARAM_ keys. For example,
         * "phonenr" is PARAM_PHONE and "external_id" is PARAM_EXTERNAL_ID, so the same string
         * serves both roles.
         */
        public static  final String COLUMN_EXTERNAL_ID  = "external_id";
        public static  final String COLUMN_COUNTRY = "country";
        public static  final String COLUMN_PHONE = "phonenr";
        public static  final String COLUMN_ADDRESS = "address";
        public static  final String COLUMN_DESCRIPTION = "description";
        public static  final String COLUMN_EMAIL = "email";

    }

    /**
     * Capitalised names hide the inherited lowercase ones. LeaderBoard.COLUMN_NAME is "Name",
     * COLUMN_REGISTRANT_ID is "RegistrantId" and COLUMN_IMAGE_URL is "ImageUrl", whereas
     * CommonColumns holds "name", "registrantid" and "imageurl".
     */
    public static  final class LeaderBoard extends CommonColumns{

        public static final String API_ADD_RATING_REVIEW = "rating/add";
        public static final String API_RATING = "rating/results";
        public static final String API_REVIEWS = "rating/reviews";
        public static final String LABEL_INFO = "leaderboard_label_info_text";
        /**
         * The table name "LeaderBoard" is mixed case, unlike the lowercase names in Tables such as
         * "speakers".
         */
        public static final String TABLE_LEADER_BOARD = "LeaderBoard";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_REGISTRANT_ID = "RegistrantId";
        public static final String COLUMN_IMAGE_URL = "ImageUrl";
        public static final String COLUMN_POINTS = "Points";
        public static final String COLUMN_POSITION = "Position";
        public static final String COLUMN_FIRST_NAME = "FirstName";
        public static final String LABEL_INSTRUCTION_TEXT = "leaderboard_label_instruction_text";
        public static final String POINTS = "leaderboard_label_points";
    }

    /**
     * Hides many inherited names with capitalised values. COLUMN_COMPANY is "Company",
     * COLUMN_DESCRIPTION is "Description", COLUMN_FUNTION is "Function" and SESSION_ID is
     * "SessionId". It keeps COLUMN_EMAIL, COLUMN_FOLLOWING, COLUMN_EXTERNAL_ID and COLUMN_ORDER at
     * the values CommonColumns already has.
     */
    public static  final class ActivityFeed extends CommonColumns {

        public static final String TABLE_ACTIVITY_FEED = "ActivityFeed";
        /**
         * Three tables are named here: posts, post likes and the lowercase "activityfeedsettings".
         * TABLE_TOPICS, "Topics", is declared further down in the same class.
         */
        public static final String TABLE_ACTIVITY_FEED_LIKE = "PostLike";
        public static final String TABLE_ACTIVITY_FEED_SETTINGS="activityfeedsettings";
        public static final String COLUMN_POST_ID = "PostId";
        public static final String COLUMN_EMAIL = "Email";
        public static final String COLUMN_USER_NAME = "UserName";
        public static final String COLUMN_FIRST_NAME = "FirstName";
        public static final String COLUMN_POST_LIKE_USER_ID = "PostLikeUserId";
        public static final String COLUMN_POST_TYPE = "PostType";
        public static final String COLUMN_PARENT_POST_ID = "ParentPostId";
        public static final String COLUMN_LOCATION = "Location";
        public static final String COLUMN_ADDRESS = "Address";
        public static final String COLUMN_POST_TEXT = "PostText";
        public static final String COLUMN_POST_IMAGE = "PostImage";
        public static final String COLUMN_USER_ID = "UserId";
        public static final String COLUMN_CHANNEL_ID = "ChannelId";
        public static final String COLUMN_MENTIONS = "Mentions";
        public static final String COLUMN_POST_TIME = "PostTime";
        public static final String COLUMN_LIKE_COUNT = "LikeCount";
        public static final String COLUMN_POST_LIKE = "Like";
        public static final String COLUMN_LAST_LIKE = "LastLike";
        /**
         * COLUMN_COMMENT_COUNT and COLUMN_REPLY_COUNT both hold "ReplyCount". Either name reaches
         * the same column, and editing one leaves the other unchanged.
         */
        public static final String COLUMN_COMMENT_COUNT = "ReplyCount";
        public static final String COLUMN_SOURCE = "Source";
        public static final String COLUMN_EXTERNAL_ID = "ExternalId";
        public static final String COLUMN_REPLY_COUNT = "ReplyCount";
        public static final String COLUMN_TIME_STAMP_CREATED = "TimeStampCreated";
        public static final String COLUMN_FOLLOWING = "Following";
        public static final String COLUMN_AUTHOR_ID = "AuthorId";
        /**
         * COLUMN_REGISTRANT_ID "RegistrantId" hides the inherited "registrantid". The later
         * COULMN_REGISTRANT_ID holds the same "RegistrantId".
         */
        public static final String COLUMN_REGISTRANT_ID = "RegistrantId";
        public static final String COLUMN_SOURCE_TYPE = "SourceType";
        public static final String COLUMN_SPEAKER_ID = "SpeakerId";
        public static final String COLUMN_SESSION_ID = "SessionId";
        public static final String COLUMN_TYPE = "Type";
        public static final String COLUMN_COMMENT = "Comment";
        public static final String COLUMN_COMMENT_TIME = "CommenTime";
        public static final String COLUMN_DESCRIPTION = "Description";
        public static final String COLUMN_DESIGNATION = "Designation";
        public static final String COLUMN_ATTENDEE_ID = "AttendeeId";
        public static final String COLUMN_SUBSCRIBED = "Subscribed";
        public static final String COLUMN_SUB_TYPE = "SubType";
        public static final String COLUMN_FUNTION = "Function";
        public static final String COLUMN_COMPANY = "Company";
        /**
         * SESSION_ID and COLUMN_SESSION_ID both hold "SessionId", which hides
         * CommonColumns.SESSION_ID, "sessionid".
         */
        public static final String SESSION_ID = "SessionId";

        public static final String COLUMN_ORDER = "SpeakerOrder";
        public static final String COLUMN_COUNTRY = "Country";
        public static final String TABLE_TOPICS = "Topics";
        public static final String SCAN_CODE = "ScanCode";

        public static final String TITLE_ACTIVITY_FEED="activityfeed_label_activity_feed";
        public static final String LABEL_YOUR_COMMENT="activityfeed_label_your_comment";
        public static final String LABEL_COMMENTS="activityfeed_label_comments";
        public static final String LABEL_NO_CONTENT_YET="activityfeed_label_no_content_yet";
        public static final String LABEL_AND="activityfeed_label_and";
        public static final String LABEL_OTHERS="activityfeed_label_others";
        public static final String LABEL_SET_LOCATION = "activityfeed_label_set_location";
        public static final String LABEL_YOUR_LOCATION = "actvityfeed_label_your_location";


        public static final String LABEL_TIMES_SHARED = "activityfeed_label_timesshared";
        public static final String ACTION_SHARE = "activityfeed_action_share";
        public static final String ACTION_COMMENT = "activityfeed_action_comment";
        public static final String ACTION_FOLLOW = "activityfeed_action_follow";
        public static final String ACTION_UNFOLLOW = "activityfeed_action_unfollow";
        public static final String ACTION_MOST_POPULAR = "activityfeed_action_most_popular";
        public static final String ACTION_MOST_RECENT = "activityfeed_action_most_recent";
        public static final String LABEL_GENERAL="activityfeed_channel_general";
        /**
         * Of the three COULMN_ names here, two match COLUMN_ twins: "ChannelId" and
         * "RegistrantId". COULMN_ATTENDEE_ID holds "ColumnAttendeeId", which differs from
         * COLUMN_ATTENDEE_ID, "AttendeeId".
         */
        public static final String COULMN_ATTENDEE_ID="ColumnAttendeeId";
        public static final String  COULMN_CHANNEL_ID="ChannelId";
        public static final String  COULMN_REGISTRANT_ID="RegistrantId";
        public static final String  TITLE_LIKE_BY="activityfeed_title_likedby";
        public static final String  TITLE_SELECT_TOPICS="activityfeed_title_selecttopics";
        public static final String  TITLE_SELECT_SPEAKER="activityfeed_title_selectspeakers";
        public static final String LABEL_SUBSCRIBE="activityfeed_channel_subscribe";
        public static  final String ACTION_POST = "activityfeed_action_post" ;
        public static final String LABEL_WHATS_IN_YOUR_MIND = "activityfeed_label_on_your_mind";
        /**
         * COULMN_SCORE is "Score", which is not equal to RatingReview.COLUMN_SCORE, "score".
         */
        public static final String COULMN_SCORE = "Score";
        public static final String LABEL_POST_SUCCESS = "activityfeed_label_post_success_msg_text";
        public static final String LABEL_POST_STATUS = "activityfeed_label_post_status";
        public static final String LABEL_MODERATION_TITLE ="actvityfeed_alert_title_moderation";
        public static final String LABEL_MODERATION_INFO ="actvityfeed_alert_message_moderation";
        public static final String TITLE_SHARE_BY ="activityfeed_title_sharedby";


        public static final String LABEL_TOPICS_INSTRUCTION_TEXT = "activityfeed_label_topics_instruction_text";
        public static final String LABEL_SPEAKER_INSTRUCTION_TEXT = "activityfeed_label_speakers_instruction_text";

        /**
         * The social sharing labels form a set of five keys: one heading plus Facebook, Twitter,
         * Instagram and email.
         */
        public static final String LABEL_SHARE_POST_ON_SOCIAL_MEDIA = "activityfeed_label_share_post_social_media";
        public static final String LABEL_SHARE_ON_FACEBOOK = "activityfeed_label_share_on_facebook";
        public static final String LABEL_SHARE_ON_TWITTER = "activityfeed_label_share_on_twitter";
        public static final String LABEL_SHARE_ON_INSTAGRAM = "activityfeed_label_share_on_instagram";
        public static final String LABEL_SHARE_VIA_EMAIL = "activityfeed_label_share_via_email";
        /**
         * This key starts with "attendee_", not the "activityfeed_" prefix its neighbours use. It
         * must be kept as written for lookups to match.
         */
        public static final String LABEL_DETAIL = "attendee_title_detail";
    }


    /**
     * Module type ids are decimal strings, not ints. Compare them with equals: "10" is not equal
     * to the int 10 or to "010". The ids are not one contiguous run (after "5" comes "8"), so do
     * not derive one from another by arithmetic.
     */
    public static final class Module {
        /**
         * "0" marks the dynamic module. A value parsed with Integer.parseInt gives 0, the same as
         * an unset int field, so keep it as a string where that difference matters.
         */
        public static final String MODULE_TYPE_ID_DYNAMIC = "0";
        public static final String MODULE_TYPE_ID_NEWS_FEED = "1";
        public static final String MODULE_TYPE_ID_EXHIBITORS = "2";
        public static final String MODULE_TYPE_ID_BRANDS = "3";
        public static final String MODULE_TYPE_ID_POIS_ON_FLOORPLAN = "4";
        public static final String MODULE_TYPE_ID_FLOORPLAN = "5";
        public static final String MODULE_TYPE_ID_NEWS_FLASH = "8";
        public static final String MODULE_TYPE_ID_LINE_UP_PLAYLIST = "9";
        public static final String MODULE_TYPE_ID_SESSIONS = "10";
        public static final String MODULE_TYPE_ID_FAVORITES = "11";
        public static final String MODULE_TYPE_ID_SCHEDULE = "12";
        public static final String MODULE_TYPE_ID_IMPORT = "13";
        public static final String MODULE_TYPE_ID_ATTENDEES = "14";
        public static final String MODULE_TYPE_ID_CATALOG = "15";
        public static final String MODULE_TYPE_ID_OPENING_HOURS = "16";
        public static final String MODULE_TYPE_ID_AGENDA = "17";
        public static final String MODULE_TYPE_ID_ARTISTS = "18";
        public static final String MODULE_TYPE_ID_SPONSORS = "19";
        public static final String MODULE_TYPE_ID_PUSH_NOTIFICATIONS = "20";
        public static final String MODULE_TYPE_ID_INFO = "21";
        public static final String MODULE_TYPE_ID_LOCATION = "22";
        public static final String MODULE_TYPE_ID_CONTACT = "23";
        public static final String MODULE_TYPE_ID_SERVICES = "24";
        public static final String MODULE_TYPE_ID_PROJECTS = "25";
        public static final String MODULE_TYPE_ID_EVENTS = "26";
        public static final String MODULE_TYPE_ID_CAREERS = "27";
        public static final String MODULE_TYPE_ID_SOCIAL = "28";
        public static final String MODULE_TYPE_ID_ADS = "29";
        public static final String MODULE_TYPE_ID_EVENTTAGS = "30";
        public static final String MODULE_TYPE_ID_VENUES = "31";
        public static final String MODULE_TYPE_ID_CITYCONTENTTAGS = "32";
        public static final String MODULE_TYPE_ID_GROUP = "33";
        public static final String MODULE_TYPE_ID_QR_SCANNER = "34";
        public static final String MODULE_TYPE_ID_NOTES = "35";
        public static final String MODULE_TYPE_ID_FINDFBFRIENDS = "36";
        public static final String MODULE_TYPE_ID_FINDMYTENT = "37";
        public static final String MODULE_TYPE_ID_FLASHLIGHT = "38";
        public static final String MODULE_TYPE_ID_POSTPICTURE = "39";
        public static final String MODULE_TYPE_ID_SPEAKERS = "40";
        public static final String MODULE_TYPE_ID_GROUPRESO = "41";
        public static final String MODULE_TYPE_ID_CONFBAG = "42";
        public static final String MODULE_TYPE_ID_PERSPROG = "43";
        public static final String MODULE_TYPE_ID_FORM = "44";
        public static final String MODULE_TYPE_ID_PHONEGAP = "45";
        public static final String MODULE_TYPE_ID_LOYALTY = "46";
        public static final String MODULE_TYPE_ID_COUPONS = "47";
        public static final String MODULE_TYPE_ID_BASKET = "48";
        public static final String MODULE_TYPE_ID_USERS = "49";
        public static final String MODULE_TYPE_ID_MENU = "50";
        public static final String MODULE_TYPE_ID_GALLERY = "51";
        public static final String MODULE_TYPE_ID_TEAM = "52";
        public static final String MODULE_TYPE_ID_PLACES = "54";
        public static final String MODULE_TYPE_ID_BOOK_A_TABLE = "57";
        /**
         * MODULE_TYPE_ID_RATING "60" and MODULE_TYPE_ID_RATINGS_REVIEWS "106" are distinct ids,
         * and a check for one does not match the other.
         */
        public static final String MODULE_TYPE_ID_RATING = "60";

        @Deprecated
        public static final String MODULE_TYPE_ID_VOTING_DEPRECATED = "62";
        @Deprecated
        public static final String MODULE_TYPE_ID_ACTIVITY_FEED_DEPRECATED = "94";
        @Deprecated
        public static final String MODULE_TYPE_ID_ASK_A_QUESTION_DEPRECATED = "61";
         /**
          * The ids from "102" to "106" are ask a question, activity feed, leaderboard, voting and
          * ratings and reviews, in that order.
          */
         public static final String MODULE_TYPE_ID_LEADERBOARD = "104";
        public static final String MODULE_TYPE_ID_ACTIVITY_FEED = "103";
        public static final String MODULE_TYPE_ID_ASK_A_QUESTION = "102";


        public static final String MODULE_TYPE_ID_REGISTER_FOR_AN_EVENT = "63";
        public static final String MODULE_TYPE_ID_MEETME = "64";
        public static final String MODULE_TYPE_ID_MESSAGES = "65";
        public static final String MODULE_TYPE_ID_GAMIFICATION = "66";
        public static final String MODULE_TYPE_ID_SEARCH = "67";
        public static final String MODULE_TYPE_ID_SOCIAL_SHARE = "68";
        public static final String MODULE_TYPE_ID_QUIZ = "69";
        public static final String MODULE_TYPE_ID_CHAT = "70";
        public static final String MODULE_TYPE_ID_FIND_MY_CAR = "71";
        public static final String MODULE_TYPE_ID_MAPV2 = "72";
        public static final String MODULE_TYPE_ID_COMPARISON = "73";
        public static final String MODULE_TYPE_ID_FAVORITES_V2 = "74";
        public static final String MODULE_TYPE_ID_SWIPE2MOBILE = "75";
        public static final String MODULE_TYPE_ID_WIZARD = "76";
        public static final String MODULE_TYPE_ID_POI = "77";
        public static final String MODULE_TYPE_ID_REQUEST_A_MEETING = "78";
        public static final String MODULE_TYPE_ID_DO_WE_MATCH = "79";
        public static final String MODULE_TYPE_ID_SLIDE_VIEWER = "80";
        public static final String MODULE_TYPE_ID_CONTENT_GRABBER = "81";
        public static final String MODULE_TYPE_ID_TRACKING_MODULE = "82";
        public static final String MODULE_TYPE_ID_MAZOUT_IN_UW_REGIO = "83";
        public static final String MODULE_TYPE_ID_MY_CARS = "84";
        public static final String MODULE_TYPE_ID_MY_APPOINTMENTS = "85";
        public static final String MODULE_TYPE_ID_MY_ACCOUNT = "86";
        public static final String MODULE_TYPE_ID_REQUEST_ACCOUNT = "87";
        public static final String MODULE_TYPE_ID_FORGOT_PASSWORD = "88";
        public static final String MODULE_TYPE_ID_MY_CUSTOMER = "89";
        public static final String MODULE_TYPE_ID_MY_PROFILE = "90";
        public static final String MODULE_TYPE_ID_LEAD_RETRIEVAL = "91";
        public static final String MODULE_TYPE_ID_SCAVENGER_HUNT = "92";
        public static final String MODULE_TYPE_ID_CHECK_IN = "93";
        public static final String MODULE_TYPE_ID_MEETING_REQUESTS = "95";
        public static final String MODULE_TYPE_ID_AROUND_ME = "96";
        public static final String MODULE_TYPE_ID_MY_JOURNEY = "97";
        public static final String MODULE_TYPE_ID_LINK_TO_PAGE = "98";
        public static final String MODULE_TYPE_ID_DATA_CAPTURE = "99";
        public static final String MODULE_TYPE_ID_NETWORKING = "100";
        public static final String MODULE_TYPE_ID_REAL_TIME_MESSAGING = "101";

        public static final String MODULE_TYPE_ID_VOTING = "105";

        public static final String MODULE_TYPE_ID_RATINGS_REVIEWS = "106";
    }

    /**
     * Holds general resource keys. SORT and FILTER both hold "session_action_filter", so they
     * resolve to one text.
     */
    public static final class Strings {
        public static final String NO_INTERNET_CONNECTION = "checkin_label_no_internet";
        public static final String ERROR = "general_alert_title_error";
        public static final String LOADING = "general_alert_message_loading";
        public static final String SAVE = "inbox_action_save";
        public static final String UPLOADING = "photosharer_alert_message_uploading";
        public static final String INFO = "aroundme_label_info";
        public static final String SORT = "session_action_filter";
        public static final String SEARCH = "general_label_search";
        public static final String FILTER = "session_action_filter";
        public static final String SHARE = "attendee_action_share";
        public static final String OK = "general_alert_button_ok";
        public static final String CANCEL = "general_alert_button_cancel";
        public static final String YES = "general_alert_button_yes";
        public static final String NO = "general_alert_button_no";
        public static final String NEXT = "form_action_next";
        public static final String SHARE_POST = "activityfeed_title_share_post";
        public static final String OPEN_IN_FACEBOOK = "news_action_open_facebook";
        public static final String OPEN_IN_TWITTER = "news_action_open_twitter";
        public static final String OPEN_IN_INSTAGRAM = "news_action_open_instagram";
        /**
         * AND and OTHERS repeat ActivityFeed.LABEL_AND and LABEL_OTHERS value for value. Both
         * pairs must change together for them to stay in step.
         */
        public static final String AND = "activityfeed_label_and";
        public static final String OTHERS = "activityfeed_label_others";
        public static final String LABEL_LOCATION = "meetingrequest_label_location";

        /**
         * SOMETHING_WRONG has the same key as
         * VotingLabel.LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG.
         */
        public static final String SOMETHING_WRONG = "general_alert_message_something_wrong";
        public static final String PLEASE_CHECK_YOUR_INTERNET_CONNECTION =  "general_alert_message_please_check_your_connection";
    }

    /**
     * Each Helper value is spelled the same as its field name, so the string and the identifier
     * read alike.
     */
    public static final class Helper {
        public static final String ACTION_UPDATE_LAUNCHER = "ACTION_UPDATE_LAUNCHER";
        public static final String MODULE_TYPE_ID = "MODULE_TYPE_ID";
    }

    /**
     * This class is static but not final, like Tables and the other plain holders. Its keys mix
     * lowercase, snake case and camel case, and are matched exactly as written.
     */
    public static class PARAMS {
        /**
         * "questionid" equals Communication.PARAM_QUESTION_ID_WITHOUT_UNDERSCORE but not
         * Communication.PARAM_QUESTION_ID, which is "question_questionid".
         */
        public static final String PARAM_QUESTION_ID = "questionid";
        public static final String PARAM_SESSION_ID = "sessionid";
        public static final String PARAM_UD_ID = "udid";
        public static final String PARAM_SPEAKER_ID = "speakerid";
        public static final String PARAM_SESSION_NAME = "sessionname";
        public static final String PARAM_SPEAKER_NAME = "speakername";
        public static final String PARAM_REGISTRANT_ROLE = "registrant_role";
        public static final String PARAM_QUESTION_REQUEST_OBJECT = "addQuestionRequestObject";
        public static final String PARAM_COMING_FROM_ASK_A_QUESTION = "coming_from_askAQuestion";

        /**
         * PARAM_EVENT_ID and PARAM_POLL_ID match Communication.PARAM_EVENT_ID and PARAM_POLL_ID,
         * "eventid" and "pollid".
         */
        public static final String PARAM_EVENT_ID  = "eventid";
        public static final String PARAM_POLL_ID= "pollid";
        public static final String PARAM_POLL_OBJECT="poll";

        public static final String PARAM_VOTING_REQUEST_OBJECT = "votingRequestObject";
    }

    /**
     * The table names here are lowercase single words, such as "usermodulesettings" and
     * "ratingsnreviewssettings".
     */
    public static class Tables {
        public static final String VENUES = "venues";
        public static final String APP = "app";
        public static final String EVENTS = "events";
        public static final String LAUNCHERS = "launchers";
        public static final String TABLE_SPEAKER = "speakers";
        public static final String USERMODULE_SETTINGS = "usermodulesettings";

        public static final String PHOTO_SHARING_SETTINGS = "photostreamsettings";
        public static final String LANGUAGES = "languages";
        public static final String APP_CONTAINER = "appcontainer";
        public static final String TABLE_RATING_SETTINGS = "ratingsnreviewssettings";
        public static final String PUSH_TOKEN = "pushtoken";


    }
    /**
     * These fields are static but not final. They are not constant expressions, cannot serve as
     * switch case labels, and can be reassigned at run time, so every read sees the current value.
     */
    public static class UsermoduleSettings {
        public static String STAY_LOGGED_IN  =  "stayloggedin";
        public static String PERMISSIONS  =  "permissions";
        public static String USER_REGISTRANT_ID  =  "userregistrantid";
        public static String EXTERNAL_USER_ID  =  "externaluserid";
    }

    /**
     * Holds the singular flags "allowspeakerrating" and "allowspeakerreview", which differ from
     * RatingReview's plural "allowspeakerratings" and "allowspeakerreviews".
     */
    public static class Speaker {
        public static final String COLUMN_ALLOW_SPEAKER_RATING = "allowspeakerrating";
        public static final String COLUMN_ALLOW_SPEAKER_REVIEW = "allowspeakerreview";
    }

    /**
     * "allowSessionRating" is camel case while "allowsessionreview" is all lowercase. Under equals
     * neither matches RatingReview's "allowsessionratings".
     */
    public static class Session {
        public static final String COLUMN_ALLOW_SESSION_RATING = "allowSessionRating";
        public static final String COLUMN_ALLOW_SESSION_REVIEW = "allowsessionreview";
    }

    /**
     * These label fields are non-final static strings, like those in UsermoduleSettings. Assigning
     * to one at run time changes what every later reader sees.
     */
    public static class AskAQuestionLabel {
        public static String LABEL_ASK_A_QUESTION = "ask_a_question_label";
        public static String LABEL_SESSIONS = "ask_a_question_label_sessions";
        public static String LABEL_SPEAKERS = "ask_a_question_label_speaker";
        public static String LABEL_QUESTIONS = "ask_a_question_label_questions";
        public static String LABEL_SEND = "ask_a_question_action_send";
        public static String LABEL_ALL = "ask_a_question_label_all";
        public static String LABEL_MODERATED = "ask_a_question_label_moderated";
        public static String TITLE_LABEL_INFO = "ask_a_question_label_info";
        public static String LABEL_SELECT_SPEAKER = "ask_a_question_action_select_speaker";
        /**
         * LABEL_SPEAKER and LABEL_SPEAKERS both hold "ask_a_question_label_speaker".
         */
        public static String LABEL_SPEAKER = "ask_a_question_label_speaker";
        public static String LABEL_POST_YOUR_QUESTION_ANONYMOUSLY = "ask_a_question_label_post_your_question_anonymously";
        public static String LABEL_TYPE_YOUR_QUESTION = "ask_a_question_label_type_your_question";
        public static String LABEL_LIKE_A_QUESTION = "ask_a_question_info_label_like_a_question";
        public static String LABEL_LIKE_A_QUESTION_DETAIL = "ask_a_question_info_label_like_a_question_detail";
        public static String LABEL_DISLIKE_A_QUESTION = "ask_a_question_info_label_dislike_a_question";
        public static String LABEL_DISLIKE_A_QUESTION_DETAIL = "ask_a_question_info_label_dislike_a_question_detail";
        public static String LABEL_APPROVE_QUESTION = "ask_a_question_info_label_approve_question";
        public static String LABEL_APPROVE_QUESTION_DETAIL = "ask_a_question_info_label_approve_question_detail";
        public static String LABEL_DENY_QUESTION = "ask_a_question_info_label_deny_question";
        public static String LABEL_DENY_QUESTION_DETAIL = "ask_a_question_info_label_deny_question_detail";
        public static String LABEL_SEND_A_QUESTION_TO_THE_SPEAKER = "ask_a_question_info_label_send_a_question_to_the_speaker";
        public static String LABEL_SEND_A_QUESTION_TO_THE_SPEAKER_DETAIL = "ask_a_question_info_label_send_a_question_to_the_speaker_detail";
        public static String LABEL_SEND_TO_MONITOR = "ask_a_question_info_label_send_to_monitor";
        public static String LABEL_SEND_TO_MONITOR_DETAIL = "ask_a_question_info_label_send_to_monitor_detail";
        public static String LABEL_MARK_AS_ANSWERED = "ask_a_question_info_label_mark_as_answered";
        public static String LABEL_MARK_AS_ANSWERED_DETAIL = "ask_a_question_info_label_mark_as_answered_detail";
        public static String LABEL_NAME_OPTIONAL = "ask_a_question_label_name_optional";
        public static String LABEL_NAME = "ask_a_question_placeholder_name";
        public static String LABEL_COMPANY_OPTIONAL = "ask_a_question_label_company_optional";
        public static String LABEL_COMPANY = "ask_a_question_placeholder_company";
        public static String LABEL_PLEASE_TYPE_QUESTION = "ask_a_question_error_fill_in_question";
        public static String LABEL_QUESTION_SENT = "ask_a_question_label_question_sent";
        public static String LABEL_TO_ALL = "ask_a_question_label_to_all";
        public static String LABEL_Anonymous = "ask_a_question_label_anonymous";
        public static String LABEL_WAITING_FOR_AN_ANSWER_FROM_THE_SPEAKER = "ask_a_question_label_waiting_for_answer";
        public static String LABEL_SPEAKER_LIST_HEADING_MODERATOR_ON = "ask_a_question_label_speaker_list_heading_moderator_on";
        public static String LABEL_SPEAKER_LIST_HEADING_MODERATOR_OFF = "ask_a_question_label_speaker_list_heading_moderator_off";
        public static String LABEL_POPULAR = "ask_a_question_label_mostpopular";
        public static String LABEL_RECENT = "ask_a_question_label_mostrecent";
        public static String LABEL_MARK_POST_ANONYMOUS = "ask_a_question_mark_as_anonymous";
        /**
         * This key ends in "!", so the key passed to a lookup must include that character.
         */
        public static String LABEL_TYPE_NAME_AND_COMPANY = "ask_a_question_please_type_name_and_company!";
        public static String LABEL_TYPE_FILL_NAME = "ask_a_question_error_fill_in_name";
        public static String LABEL_TYPE_FILL_COMPANY = "ask_a_question_error_fill_in_company";
        public static String LABEL_PLEASE_TYPE_ANSWER = "ask_a_question_error_fill_in_answer";
        public static String LABEL_ANSWER_SENT = "ask_a_question_label_answer_sent";
        public static String LABEL_QUESTION_STATUS_PENDING = "ask_a_question_label_status_pending";
        public static String LABEL_QUESTION_STATUS_APPROVED = "ask_a_question_label_status_approved";
        public static String LABEL_QUESTION_STATUS_DENIED = "ask_a_question_label_status_denied";
        public static String LABEL_QUESTION_STATUS_SEND_TO_SPEAKER = "ask_a_question_label_status_senttospeaker";
        public static String LABEL_QUESTION_STATUS_AWAITING_APPROVAL = "ask_a_question_label_status_awaiting_approval";
        public static String LABEL_QUESTION_STATUS_ANSWERED = "ask_a_question_label_status_answered";
        public static String LABEL_ACTION_EDIT = "ask_a_question_action_edit";
        /**
         * The same "checkin_label_no_internet" key is repeated here, in
         * Strings.NO_INTERNET_CONNECTION and in VotingLabel.NO_INTERNET_CONNECTION. Being
         * non-final, this copy can be reassigned without affecting the other two.
         */
        public static String NO_INTERNET_CONNECTION = "checkin_label_no_internet";
        public static String LABEL_QUESTION_DELETED = "ask_a_question_label_question_deleted";
        public static String LABEL_QUESTION_ANSWERED_DURING_PRESENTATION = "ask_a_question_label_question_answered_during_presentation";
        public static String LABEL_CONTENT_NOT_UNAVAILABLE = "ask_a_question_label_content_unavailable";
        public static String LABEL_EDITING_DONE = "ask_a_question_action_done_editing";
        public static String LABEL_DELETE_QUESTION = "ask_a_question_delete_question";
        public static String LABEL_YES = "ask_a_question_action_yes";
        public static String LABEL_NO = "ask_a_question_action_no";
        public static String LABEL_ARE_YOU_SURE = "ask_a_question_are_you_sure";

        /**
         * The role values are lowercase words. PARAMS.PARAM_REGISTRANT_ROLE, "registrant_role", is
         * the key name that sits beside them.
         */
        public static String REGISTRANT_ROLE_ATTENDEE = "attendee";
        public static String REGISTRANT_ROLE_SPEAKER = "speaker";
        public static String REGISTRANT_ROLE_MODERATOR = "moderator";

        /**
         * Four moderation levels: "onestep", "twostep", "none" and "null". The last is a
         * four-letter string, not the null reference, so a Java null never equals it, and
         * "null".equals(null) returns false.
         */
        public static String MODERATION_LEVEL_ONE_STEP = "onestep";
        public static String MODERATION_LEVEL_TWO_STEP = "twostep";
        public static String MODERATION_LEVEL_NONE_STEP = "none";
        public static String MODERATION_LEVEL_NULL_STEP = "null";


        /**
         * "popular" and "recent" are the view values. Communication.PARAM_VIEW_TYPE, "viewtype",
         * is the matching field name.
         */
        public static String VIEW_TYPE_POPULAR = "popular";
        public static String VIEW_TYPE_RECENT = "recent";

        /**
         * Four lowercase status values. DBConstants.COLUMN_QUESTION_QUESTION_STATUS and
         * Communication.PARAM_QUESTION_QUESTION_STATUS both name the field
         * "question_questionstatus".
         */
        public static String QUESTION_STATUS_PENDING = "pending";
        public static String QUESTION_STATUS_SENT_TO_SPEAKER = "senttospeaker";
        public static String QUESTION_STATUS_APPROVED = "approved";
        public static String QUESTION_STATUS_DENIED = "denied";

    }

    /**
     * Extended by RatingReview, Registrant, LeaderBoard and ActivityFeed, so each of them reads
     * these values unless it declares its own. Case is mixed: "Email", "Following", "SpeakerOrder"
     * and "ExternalId" are capitalised, while the rest are lowercase.
     */
    public static class CommonColumns {
        /**
         * "PubNubChannelID" keeps mixed case, while Communication.PARAM_PUB_NUB_CHANNEL_ID is all
         * lowercase, "pubnubchannelid". They are two distinct strings.
         */
        public static final String COLUMN_PUB_NUB_CHANNEL_ID = "PubNubChannelID";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_EVENT_ID = "eventid";
        public static final String COLUMN_MODERATION = "moderation";
        public static final String COLUMN_LOGGING_PATH  = "loggingpath";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_IMAGE_URL = "imageurl";
        public static final String COLUMN_COMPANY = "company";
        public static final String COLUMN_FUNTION = "function";
        public static final String COLUMN_EMAIL = "Email";
        public static final String COLUMN_FOLLOWING = "Following";
        public static final String COLUMN_REGISTRANT_ID = "registrantid";
        public static final String COLUMN_LAUNCHER_ID = "launcherid";
        public static final String SESSION_ID = "sessionid";
        public static final String COLUMN_DESCRIPTION = "description";
        public static final String COLUMN_ORDER = "SpeakerOrder";
        public static final String COLUMN_EXTERNAL_ID = "ExternalId";
    }

    /**
     * Does not extend CommonColumns. It declares its own COLUMN_ID, COLUMN_EVENT_ID and
     * COLUMN_MODERATION with the same values, but COLUMN_REGISTRANT_ID here is "registrant_id",
     * not "registrantid".
     */
    public static class DBConstants {
        /**
         * Three tables for questions, the registrants tied to them, and question settings.
         */
        public static final String TABLE_QUESTION= "question";
        public static final String TABLE_QUESTION_REGISTRANT= "questionregistrant";
        public static final String TABLE_QUESTION_SETTINGS= "questionsettings";

        public static final String COLUMN_ID= "id";
        public static final String COLUMN_EVENT_ID= "eventid";
        /**
         * Most "question_" column names equal their Communication PARAM_QUESTION_ twins, for
         * example "question_sortorder". The exception is the id: "question_id" here against
         * "question_questionid" there.
         */
        public static final String COLUMN_QUESTION_ID = "question_id";
        public static final String COLUMN_QUESTION_SPEAKER_ID = "question_speakerid";
        public static final String COLUMN_QUESTION_EVENT_ID = "question_eventid";
        public static final String COLUMN_QUESTION_DESCRIPTION = "question_description";
        public static final String COLUMN_QUESTION_ANSWER = "question_answer";
        public static final String COLUMN_QUESTION_ANONYMOUS = "question_anonymous";
        public static final String COLUMN_QUESTION_ANSWERED_TIMESTAMP = "question_answeredtimestamp";
        public static final String COLUMN_QUESTION_IS_ANSWERED= "question_isanswered";
        public static final String COLUMN_QUESTION_IS_DELETED= "question_isdeleted";
        public static final String COLUMN_QUESTION_TIME_STAMP_CREATED= "question_timestampcreated";

        public static final String COLUMN_QUESTION_REGISTRANT_ID= "question_registrantid";
        public static final String COLUMN_QUESTION_ASKED_BY_NAME = "question_askedbyname";
        public static final String COLUMN_QUESTION_ASKED_BY_COMPANY= "question_askedbycompany";
        public static final String COLUMN_QUESTION_SESSION_ID= "question_sessionid";
        public static final String COLUMN_QUESTION_SORT_ORDER= "question_sortorder";


        public static final String COLUMN_QUESTION_QUESTION_STATUS= "question_questionstatus";
        public static final String COLUMN_QUESTION_SHOW_ON_EXTERNAL_SCREEN= "question_showonexternalscreen";
        /**
         * The settings flags have no "question_" prefix: "displayquestions", "moderation",
         * "allowlike", "allowdislike" and "allowanonymous".
         */
        public static final String COLUMN_DISPLAY_QUESTION= "displayquestions";
        public static final String COLUMN_MODERATION= "moderation";
        public static final String COLUMN_ALLOW_DISLIKE = "allowdislike";
        public static final String COLUMN_ALLOW_LIKE = "allowlike";
        public static final String COLUMN_ALLOW_ANONYMOUS= "allowanonymous";
        /**
         * "like_count", "dislike_count" and "like_dislike" equal the Communication keys of the
         * same names. The other spellings, "likecount" and "dislikecount", do not match them.
         */
        public static final String COLUMN_LIKE_COUNT = "like_count";
        public static final String COLUMN_DISLIKE_COUNT = "dislike_count";
        public static final String COLUMN_LIKE_DISLIKE_STATUS_BY_USER = "like_dislike";

        /**
         * The "registrant_" columns equal the Communication PARAM_REGISTRANT_ keys one for one,
         * for example "registrant_tel_mobile".
         */
        public static final String COLUMN_REGISTRANT_ID= "registrant_id";
        public static final String COLUMN_REGISTRANT_EVENT_ID= "registrant_eventid";
        public static final String COLUMN_REGISTRANT_EXTERNAL_ID= "registrant_external_id";
        public static final String COLUMN_REGISTRANT_BARCODE= "registrant_barcode";
        public static final String COLUMN_REGISTRANT_SCAN_CODE= "registrant_scancode";
        public static final String COLUMN_REGISTRANT_REGISTRANT_STATUS= "registrant_registrationstatus";
        /**
         * COLUMN_REG_ROLES uses the short "reg_" prefix, unlike the "registrant_" names around it.
         */
        public static final String COLUMN_REG_ROLES = "reg_roles";
        public static final String COLUMN_REGISTRANT_EMAIL= "registrant_email";
        public static final String COLUMN_REGISTRANT_NAME= "registrant_name";
        public static final String COLUMN_REGISTRANT_FIRST_NAME= "registrant_firstname";
        public static final String COLUMN_REGISTRANT_LOGGING_PATH= "registrant_loggingpath";
        public static final String COLUMN_REGISTRANT_ADDRESS= "registrant_address";
        public static final String COLUMN_REGISTRANT_COUNTRY= "registrant_country";
        public static final String COLUMN_REGISTRANT_PHONE_NUMBER= "registrant_phonenr";
        public static final String COLUMN_REGISTRANT_FAX= "registrant_fax";
        public static final String COLUMN_REGISTRANT_TEL_HOME= "registrant_tel_home";
        public static final String COLUMN_REGISTRANT_TEL_MOBILE= "registrant_tel_mobile";
        public static final String COLUMN_REGISTRANT_TEL_WORK= "registrant_tel_work";
        public static final String COLUMN_REGISTRANT_COMPANY= "registrant_company";
        public static final String COLUMN_REGISTRANT_FUNCTION= "registrant_function";
        public static final String COLUMN_REGISTRANT_IMAGE_URL= "registrant_imageurl";

    }

    /**
     * Another class of non-final static strings, so its labels can be reassigned and cannot be
     * switch case labels.
     */
    public static class VotingLabel {


        public static String LABEL_CONTENT_NOT_UNAVAILABLE = "voting_label_no_poll_available";
        public static String LABEL_VOTING_POLL_OPEN = "voting_label_poll_open";
        public static String LABEL_VOTING_POLL_CLOSE = "voting_label_poll_closed";
        public static String LABEL_VOTING_POLL_CLOSED_YOU_HAVE_VOTED = "voting_label_poll_closed_already_voted";
        public static String LABEL_VOTING_POLL_OPEN_YOU_HAVE_VOTED = "voting_label_poll_open_already_voted";
        public static String LABEL_VOTING_VOTE_NOW = "voting_label_vote_now";
        public static String LABEL_VOTING_VIEW_RESULT = "voting_label_view_results";
        public static String LABEL_VOTING_VOTE_AGAIN = "voting_label_vote_again";
        public static String LABEL_VOTING_PEOPLE_TOOK_POLL = "voting_label_people_took_the_poll";
        public static String LABEL_VOTING_OF = "voting_label_of";
        public static String NO_INTERNET_CONNECTION = "checkin_label_no_internet";
        public static String LABEL_VOTING_ACTION_VOTE = "voting_action_vote";
        public static String LABEL_VOTING_ALERT_EMPTY_VOTE = "voting_alert_message_empty_vote";
        public static String LABEL_GENERAL_ALERT_SOMETHING_WENT_WRONG = "general_alert_message_something_wrong";

        public static String LABEL_VOTING_RESULT_ACTION_PREV = "voting_label_results_prev";

        /**
         * The "next" label here is "general_action_next", while Strings.NEXT is
         * "form_action_next". They are two keys for the same word.
         */
        public static String LABEL_VOTING_RESULT_ACTION_NEXT = "general_action_next";

        /**
         * LABEL_VOTING_AUTO_REFRESH and LABEL_VOTING_LABEL_AUTO_REFRESH both hold
         * "voting_label_autorefresh".
         */
        public static String LABEL_VOTING_AUTO_REFRESH = "voting_label_autorefresh";
        public static String LABEL_VOTING_TOTAL_VOTES = "voting_label_total_votes";
        public static String LABEL_VOTING_LIVE_VOTING = "actvityfeed_label_live_voting";
        public static String LABEL_VOTING_RESULTS = "votingresults_title_voting_results";

        public static String LABEL_VOTING_LABEL_AUTO_REFRESH = "voting_label_autorefresh";

        public static String LABEL_GENERAL_ALERT_BUTTON_OK = "general_alert_button_ok";

        /**
         * The plural "general_label_days_and" and the singular "general_label_day_and" form a
         * pair, so a count of 1 can take the singular key and any other count the plural.
         */
        public static String LABEL_GENERAL_DAYS_AND = "general_label_days_and";
        public static String LABEL_GENERAL_DAY_AND = "general_label_day_and";
        public static String LABEL_VOTING_POLL_OPEN_IN = "voting_label_poll_open_in";




    }

    /**
     * Holds the string names of request and response fields. The status codes are strings too, so
     * comparing them with an int status needs a conversion first.
     */
    public static final class Communication {
        public static final String HTTP_STATUS_200 = "200";
        public static final String HTTP_STATUS_400 = "400";
        /**
         * This is an alias initialised from HTTP_STATUS_200, and it is still a compile-time
         * constant "200". Changing HTTP_STATUS_200 changes it too, after recompilation.
         */
        public static final String RESPONSE_STATUS_OK = HTTP_STATUS_200;

        public static final String PARAM_ID = "id";
        public static final String PARAM_LIKE = "liked";
        public static final String PARAM_STATUS = "status";
        public static final String PARAM_DATA = "data";
        public static final String PARAM_TIME_STAMP_CREATED = "timestampcreated";
        public static final String PARAM_ANONYMOUS = "anonymous";
        public static final String PARAM_MESSAGE = "message";
        public static final String PARAM_DATABASE_ERROR = "dberror";
        public static final String PARAM_DATABASE_SUCCESS = "dbsuccess";
        /**
         * PARAM_REGISTRATION_ID is "registrantid", with no underscore, while PARAM_REGISTRANT_ID
         * further down is "registrant_id".
         */
        public static final String PARAM_REGISTRATION_ID = "registrantid";
        public static final String PARAM_REVIEW = "review";
        public static final String PARAM_SCORE = "score";
        public static final String PARAM_EVENT_ID = "eventid";
        public static final String PARAM_SESSION_ID = "sessionid";
        public static final String PARAM_SPEAKER_ID  = "speakerid";
        public static final String PARAM_ERROR  = "error";

        public static final String PARAM_QUESTION_EVENT_ID = "question_eventid";
        public static final String PARAM_QUESTION_ANSWER = "question_answer";
        public static final String PARAM_QUESTION_ANONYMOUS = "question_anonymous";
        public static final String PARAM_QUESTION_ANSWERED_TIMESTAMP = "question_answeredtimestamp";
        public static final String PARAM_QUESTION_IS_ANSWERED= "question_isanswered";
        public static final String PARAM_QUESTION_IS_DELETED= "question_isdeleted";
        public static final String PARAM_QUESTION_TIME_STAMP_CREATED= "question_timestampcreated";


        public static final String PARAM_QUESTION_REGISTRANT_ID= "question_registrantid";
        public static final String PARAM_QUESTION_SPEAKER_ID = "question_speakerid";
        public static final String PARAM_QUESTION_ASKED_BY_NAME = "question_askedbyname";
        public static final String PARAM_QUESTION_ASKED_BY_COMPANY= "question_askedbycompany";
        public static final String PARAM_QUESTION_SESSION_ID= "question_sessionid";
        public static final String PARAM_QUESTION_SORT_ORDER= "question_sortorder";
        public static final String PARAM_QUESTION_DESCRIPTION= "question_description";
        /**
         * PARAM_QUESTION_ID is "question_questionid". PARAM_QUESTION_ID_WITHOUT_UNDERSCORE is the
         * separate "questionid".
         */
        public static final String PARAM_QUESTION_ID= "question_questionid";

        //get question api call
        public static final String PARAM_IS_ACTIVITY_FEED = "isactivityfeed";
        public static final String PARAM_MODERATED = "moderated";
        public static final String PARAM_QUESTION_QUESTION_STATUS= "question_questionstatus";

        //send question api call and like dislike
        public static final String PARAM_QUESTION = "question";
        /**
         * PARAM_QUESTION_ID_WITHOUT_UNDERSCORE equals PARAMS.PARAM_QUESTION_ID, and
         * PARAM_DEVICE_ID matches RatingReview.COLUMN_DEVICE_ID, both "deviceid".
         */
        public static final String PARAM_QUESTION_ID_WITHOUT_UNDERSCORE = "questionid";
        public static final String PARAM_USER_ID = "userid";
        public static final String PARAM_DEVICE_ID = "deviceid";
        public static final String PARAM_ASK_BY_NAME = "askbyname";
        public static final String PARAM_ASK_BY_COMPANY = "askbycompany";

        //send answer api
        public static final String PARAM_ANSWER  = "answer";
        /**
         * "question_showonexternalscreen" equals
         * DBConstants.COLUMN_QUESTION_SHOW_ON_EXTERNAL_SCREEN.
         */
        public static final String PARAM_QUESTION_SHOW_ON_EXTERNAL_SCREEN= "question_showonexternalscreen";

        //leader board api
        public static final String PARAM_NAME  = "name";
        public static final String PARAM_FIRST_NAME  = "firstname";
        public static final String PARAM_COMPANY  = "company";
        public static final String PARAM_FUNCTION = "function";
        public static final String PARAM_DESCRIPTION = "description";
        public static final String PARAM_PHONE = "phonenr";
        public static final String PARAM_EMAIL = "email";
        public static final String PARAM_COUNTRY = "country";
        public static final String PARAM_ADDRESS = "address";
        public static final String PARAM_IMAGE_URL = "imageurl";
        public static final String PARAM_SCAN_CODE = "scancode";
        /**
         * "loggingpath" equals CommonColumns.COLUMN_LOGGING_PATH.
         */
        public static final String PARAM_LOGGING_PATH = "loggingpath";

        public static final String PARAM_EXTERNAL_ID = "external_id";
        public static final String PARAM_LOGIN = "login";
        /**
         * Position and points are lowercase here but capitalised as LeaderBoard columns:
         * "Position" and "Points".
         */
        public static final String PARAM_POSITION = "position";
        public static final String PARAM_POINTS = "points";

        //rating
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_REGISTRANT = "registrant";
        public static final String PARAM_REGISTRANT_ID = "registrant_id";
        public static final String PARAM_REGISTRANT_EVENT_ID = "registrant_eventid";
        public static final String PARAM_REGISTRANT_EXTERNAL_ID = "registrant_external_id";
        public static final String PARAM_REGISTRANT_BARCODE = "registrant_barcode";
        public static final String PARAM_REGISTRANT_NAME = "registrant_name";
        public static final String PARAM_REGISTRANT_FIRST_NAME = "registrant_firstname";
        public static final String PARAM_REGISTRANT_LOGGING_PATH = "registrant_loggingpath";
        public static final String PARAM_REGISTRANT_COMPANY = "registrant_company";
        public static final String PARAM_REGISTRANT_FUNCTION = "registrant_function";
        public static final String PARAM_REGISTRANT_IMAGE_URL = "registrant_imageurl";
        public static final String PARAM_REGISTRANT_REGISTRANT_STATUS = "registrant_registrationstatus";
        public static final String PARAM_REGISTRANT_EMAIL = "registrant_email";
        public static final String PARAM_REGISTRANT_PHONE_NUMBER = "registrant_phonenr";
        public static final String PARAM_REGISTRANT_COUNTRY = "registrant_country";
        public static final String PARAM_REGISTRANT_SCAN_CODE = "registrant_scancode";
        public static final String PARAM_REGISTRANT_ADDRESS = "registrant_address";
        public static final String PARAM_REGISTRANT_FAX = "registrant_fax";
        public static final String PARAM_REGISTRANT_TEL_HOME = "registrant_tel_home";
        public static final String PARAM_REGISTRANT_TEL_MOBILE = "registrant_tel_mobile";
        public static final String PARAM_REGISTRANT_TEL_WORK = "registrant_tel_work";

        public static final String PARAM_URL = "url";

        //for activity feed
        public static final String PARAM_PUB_NUB_CHANNEL_ID = "pubnubchannelid";
        public static final String PARAM_HASHTAG = "hashtag";
        public static final String PARAM_HASH = "hash";
        public static final String PARAM_POST_ID = "postid";
        public static final String PARAM_ACTIVITY_FEED_CHANNEL_ID = "activityfeedchannelid";
        public static final String PARAM_CHANNEL_ID = "channelid";
        public static final String PARAM_POSTS = "posts";
        public static final String PARAM_AUTHOR = "author";
        public static final String PARAM_LIKE_COUNT = "like_count";
        public static final String PARAM_LAST_LIKE_BY = "lastlikeby";
        public static final String PARAM_SOURCE = "source";
        public static final String PARAM_TEXT = "text";

        public static final String PARAM_DISLIKE_COUNT = "dislike_count";
        public static final String PARAM_LIKE_DISLIKE_STATUS_BY_USER = "like_dislike";

        public static final String PARAM_AUTHOR_ID = "authorid";
        public static final String PARAM_SOURCE_TYPE = "sourcetype";
        public static final String PARAM_ATTENDEE_ID = "attendeeid";
        public static final String PARAM_SUBSCRIBED= "subscribed";
        public static final String PARAM_SUB_TYPE= "subtype";
        public static final String PARAM_USER_NAME = "username";
        public static final String PARAM_FOLLOWER = "follower";
        /**
         * "limit", "offset" and "order" are plain lowercase field names that sit beside "filter"
         * and the "...posts" source flags that follow.
         */
        public static final String PARAM_LIMIT = "limit";
        public static final String PARAM_OFFSET = "offset";
        public static final String PARAM_ORDER = "order";
        public static final String PARAM_FILTER = "filter";
        public static final String PARAM_LOCATION = "location";
        /**
         * Each source flag names one kind of poster: twitter, organizer, speaker, facebook and
         * attendee.
         */
        public static final String PARAM_TWITTER_POST = "twitterposts";
        public static final String PARAM_ORGANIZER_POST = "organizerposts";
        public static final String PARAM_SPEAKER_POST = "speakerposts";
        public static final String PARAM_FACEBOOK_POST  = "facebookposts";
        public static final String PARAM_ATTENDEE_POST  = "attendeeposts";
        public static final String PARAM_NUMBER_OF_LIKE  = "numberoflikes";
        /**
         * The underscore-free "likecount" and "dislikecount" sit beside "like_count",
         * "dislike_count" and "numberoflikes". That makes three distinct key spellings for like
         * counts.
         */
        public static final String PARAM_LIKE_COUNT_WITHOUT_UNDERSCORE = "likecount";
        public static final String PARAM_DISLIKE_COUNT_WITHOUT_UNDERSCORE = "dislikecount";
        public static final String PARAM_NUMBER_OF_COMMENTS  = "numberofcomments";
        public static final String PARAM_PARENT_POST_ID  = "parentpostid";
        public static final String PARAM_SEARCH  = "search";
        public static final String PARAM_DELETED_POSTS  = "deletedposts";
        public static final String PARAM_MENTION  = "mentions";
        public static final String PARAM_CURRENT_TIMESTAMP  = "currenttimestamp";
        public static final String PARAM_VIEW_TYPE  = "viewtype";


        //for voting
        public static final String PARAM_POLL_ID= "pollid";
        public static final String PARAM_UD_ID = "udid";
        /**
         * The voting keys build longer ids step by step from "votingpoll": poll, poll question,
         * and poll question answer.
         */
        public static final String PARAM_VOTING_POLL_ID = "votingpollid";
        public static final String PARAM_VOTING_POLL_QUESTION_ID = "votingpollquestionid";
        public static final String PARAM_VOTING_POLL_QUESTION_ANSWER_ID = "votingpollquestionanswerid";

    }

}
