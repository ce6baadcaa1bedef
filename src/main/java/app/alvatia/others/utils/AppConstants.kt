/*
 * Holds the string keys the app uses for request fields, plus two fixed values for the token
 * request. Every property has a private setter and is never reassigned in this object, so outside
 * code can only read them.
 */
package app.alvatia.others.utils

object AppConstants {

    var DEVICE_ID: String = "deviceId"
        private set
    var CLIENT_ID: String = "clientId"
        private set
    var GRANT_TYPE: String = "grantType"
        private set
    /**
     * This value and GRANT_TYPE_VALUE below are field values, not keys; they pair with CLIENT_ID
     * and GRANT_TYPE above.
     */
    var CLIENT_ID_VALUE: String = "YOUR_CLIENT_ID"
        private set
    /**
     * Has the same text as PASSWORD further down but a different role: this is the grant type
     * value, that one is a field name.
     */
    var GRANT_TYPE_VALUE: String = "password"
        private set
    var REFRESH_TOKEN: String = "refreshToken"
        private set
    var EMAIL_ID: String = "emailId"
        private set
    var USER_NAME: String = "username"
        private set
    var USER_NAME_OR_EMAIL_ID: String = "usernameOrEmail"
        private set
    var PASSWORD: String = "password"
        private set
    var OLD_PASSWORD: String = "oldPassword"
        private set
    var NEW_PASSWORD: String = "newPassword"
        private set
    var ENABLE_NOTIFICATION: String = "enableNotification"
        private set
    var FIRST_NAME: String = "firstName"
        private set
    var LAST_NAME: String = "lastName"
        private set
    var PHONE_NUMBER: String = "phoneNumber"
        private set
    var GENDER: String = "gender"
        private set
    var DATE_OF_BIRTH: String = "dateOfBirth"
        private set
    /**
     * Urls builds AddRemoveBookmark and AddRemoveLike as a query ending in "pieId=", so changing
     * this text changes those URLs too.
     */
    var PIE_ID: String = "pieId"
        private set

    /**
     * Urls uses this key the same way for AddRemoveTag, ending the URL with "tagId=".
     */
    var TAG_ID: String = "tagId"
        private set

    var CHOICE_VALUE: String = "choiceValue"
        private set
    var PROFILE_IMAGE: String = "profileImage"
        private set
    var FIREBASE_TOKEN: String = "firebaseToken"
        private set
    var RESET_PASSWORD_CODE: String = "resetPasswordCode"
        private set


    /**
     * Urls.CheckVersion ends with this key and "=", so the caller appends the version number
     * directly.
     */
    var VERSION_CODE: String = "versionCode"
        private set

    var SOCIAL_MEDIA_STATUS: String = "socialMediaLogin"
        private set
    var SOCIAL_MEDIA_LINK: String = "socialMediaSite"
        private set
    var SOCIAL_MEDIA_IMAGE: String = "image"
        private set

    var DEVICE_NAME: String = "DeviceName"
        private set
    var OS_VERSION: String = "OsVersion"
        private set
    var DEVICE_OS_ID: String = "DeviceOsId"
        private set

}
