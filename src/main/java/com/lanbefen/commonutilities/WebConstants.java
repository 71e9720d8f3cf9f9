/*
 * Holds constants shared across the app: retry and timeout numbers for network calls, the server
 * base URL and path segments, short key strings, and the key names of a JSON notification payload.
 * Every field is a static final literal or, for the timeout, a constant product, so nothing here
 * is computed at runtime.
 */
package com.lanbefen.commonutilities;

public class WebConstants {

    // CONSTANTS USED FOR NETWORK CONNECTIVITY
    public static final int RETRY_TIME_INTERVAL = 5;
    public static final int MAX_RETRY = 3;
    /**
     * 30 * 1000 evaluates to 30000; as a compile-time constant it is inlined into each class that
     * reads it, so changing it means rebuilding those classes.
     */
    public static final int CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * AboutUs appends /superrecharge and a page name to this value, so it carries no trailing
     * slash.
     */
    public static final String BASEURL = "https://app.example";
    /**
     * Holds the same /superrecharge segment that AboutUs writes out as a literal, so the two have
     * to change together.
     */
    public static final String ANFR = "/superrecharge";
    public static final String SRCD = "srcd";
    public static final String SRCDEVICE = "srcdvc";
    public static final String REFERRAL = "ref";
    public static final String V2 = "/v2";

    /**
     * Short key strings; each value in this group differs from every other one.
     */
    public static final String USERID = "idu";
    public static final String USERCONTACTNUMBER = "ncu";
    public static final String USERDT = "dt";
    public static final String USEROTP = "otpu";
    public static final String ISURL = "isurl";
    public static final String IU = "iul";
    public static final String USERBALANCE = "ub";
    public static final String USERIRATE = "uirate";
    public static final String USERCATINFO = "ucinfo";
    public static final String USERINSTALLERINFO = "uii";
    public static final String USERPROVIDERINFO = "upi";
    public static final String USERBASICINFO = "ubi";
    public static final String USERALREADYVERIFIED = "vau";
    public static final String PROVIDERINFO = "pi";
    public static final String LANGUAGECHOOSEN = "lc";
    public static final String ENGLISHCHOOSEN = "ec";
    public static final String ISFIRSTTIME = "ift";

    public static final String CATEGORYID = "catID";
    public static final String SHORTU = "app";
    public static final String SHORTP = "YOUR_PASSWORD";
    public static final String SENDERIDGCM = "YOUR_GCM_SENDER_ID";

    /**
     * Each value is the camelCase form of the constant name after JSON_KEY_; for example,
     * JSON_KEY_TARGET_ID is targetId.
     */
    public static final String JSON_KEY_NOTIFICATION_STATUS = "notificationStatus";
    public static final String JSON_KEY_TYPE = "type";
    public static final String JSON_KEY_TEXT = "text";
    public static final String JSON_KEY_PICTURE = "picture";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_RECOMMENDATION_DATA = "recommendationData";
    public static final String JSON_KEY_CREATED_TIME = "createdTime";
    public static final String JSON_KEY_TARGET_ID = "targetId";
    public static final String JSON_KEY_TARGET_NAME = "targetName";
    public static final String JSON_KEY_TARGET_PROFILE_PICTURE = "targetProfilePicture";
    public static final String JSON_KEY_REQUESTER_ID = "requesterId";
    public static final String JSON_KEY_REQUESTER_NAME = "requesterName";
    public static final String JSON_KEY_REQUESTER_PROFILE_PICTURE = "requesterProfilePicture";
    public static final String JSON_KEY_MUTUAL_FRIEND_WOO_ID = "mutualFriendWooId";
    public static final String JSON_KEY_MUTUAL_FRIEND_FACEBOOK_ID = "mutualFriendFacebookId";
    public static final String JSON_KEY_MUTUAL_FRIEND_WOO_USER = "mutualFriendWooUser";
    public static final String JSON_KEY_RECOMMENDATION_ID = "recommendationId";
    public static final String JSON_KEY_INTRODUCE_TEXT = "introduceText";
}
