/*
 * Holds package-private string constants used as request field names, covering login,
 * registration, profile, pie, comment, tag and follow data. CLIENT_ID_VALUE and GRANT_TYPE_VALUE
 * are the only fixed values rather than key names. Code in the same package reads these names when
 * building requests. Nothing here holds state.
 */
package app.alvatia.mynetworking;

public class ApiFields {
    /* User Auth */
    static final String USER_NAME = "username";
    static final String PASSWORD = "password";
    static final String CLIENT_ID = "clientId";
    /**
     * This is a value to send under the CLIENT_ID key, not a key itself.
     */
    static final String CLIENT_ID_VALUE = "alvatia";
    static final String GRANT_TYPE = "grantType";
    /**
     * This holds the same text as PASSWORD, but it is the value for GRANT_TYPE, not a key; keep
     * the two roles apart when editing.
     */
    static final String GRANT_TYPE_VALUE = "password";
    static final String FIREBASE_TOKEN = "firebaseToken";
    /**
     * These three keys start with a capital letter, unlike the others, and the text is used
     * exactly as written.
     */
    static final String DEVICE_NAME = "DeviceName";
    static final String OS_VERSION = "OsVersion";
    static final String DEVICE_OS_ID = "DeviceOsId";

    static final String REFRESH_TOKEN = "refreshToken";
    static final String FIRST_NAME = "firstName";
    static final String LAST_NAME = "lastName";
    static final String EMAIL_ID = "emailId";
    static final String PHONE_NUMBER = "phoneNumber";
    static final String USER_NAME_OR_EMAIL_ID = "usernameOrEmail";
    static final String SOCIAL_MEDIA_LINK = "socialMediaSite";
    static final String SOCIAL_MEDIA_STATUS = "socialMediaLogin";
    static final String SOCIAL_MEDIA_IMAGE = "image";

    /* Profile */
    static final String OLD_PASSWORD = "oldPassword";
    static final String NEW_PASSWORD = "newPassword";

    /* Pie */
    static final String PIE_ID = "pieId";

    /*Comment*/

    static final String CHOICE_VALUE = "choiceValue";

    /*Tag and favourite*/

    static final String TAG_ID = "tagId";
    /*Follow and unfollows*/
    static final String ENABLE_NOTIFICATION = "enableNotification";
    static final String DEVICE_ID = "deviceId";
}
