/*
 * Static access layer over a GetSetSharedPrefs store named "UserDetail" that saves and reads the
 * user's tokens, profile fields, Firebase token and two boolean flags. The public static String
 * fields are preference keys, not stored data. Each getter or setter pairs one key with
 * putData/getData or their boolean forms. UserAuthData and UserData are copied field by field in
 * and out. init must run first, because every other method uses prefs, which stays null until init
 * assigns it.
 */
package app.alvatia.others;

import android.content.Context;
import android.text.TextUtils;

public class UserPrefData {

    static GetSetSharedPrefs prefs;
    boolean notificationStatus=false;

    /**
     * These are key names. The fields are public and not final, so reassigning one changes which
     * entry every method below reads or writes.
     */
    public static String authToken = "authToken";
    public static String refreshToken = "refreshToken";
    public static String notifyStatus = "notifyStatus";
    public static String isRatingPopupShow = "isRatingPopupShow";
    public static String firebaseToken = "firebaseToken";
    public static String userType = "";
    public static boolean isUser = true;



    public static void init(Context context) {
        // Calling init again replaces the store object with a new one built from the given
        // context, still using the same "UserDetail" name.
        prefs = new GetSetSharedPrefs(context, "UserDetail");
    }

    public static String id="id";
    public static String firstName = "firstName";
    public static String lastName = "lastName";
    public static String username = "username";
    public static String phoneNumber = "phoneNumber";
    public static String emailId = "emailId";
    public static String thumbnailImageUrl = "thumbnailImageUrl";
    public static String fullImageUrl = "fullImageUrl";
    public static String dateOfBirth = "dateOfBirth";
    public static String gender = "gender";


    /**
     * Writes the three auth values under their keys, unchecked; getUserAuthDetail reads them back.
     */
    public static void setUserAuthDetails(UserAuthData user){
        prefs.putData(authToken,user.authToken);
        prefs.putData(refreshToken,user.refreshToken);
        prefs.putData(userType,user.userType);
    }

    /**
     * Builds a new UserAuthData from the stored values; what an absent key yields depends on
     * GetSetSharedPrefs.getData.
     */
    public static UserAuthData getUserAuthDetail(){
        UserAuthData user=new UserAuthData();
        user.authToken=prefs.getData(authToken);
        user.refreshToken=prefs.getData(refreshToken);
        user.userType=prefs.getData(userType);
        return user;
    }

    public static void setUserDetails(UserData user) {
        // Each value goes through TextUtils.isEmpty, so null is stored as an empty string; for
        // example, a null username is saved as "".
        prefs.putData(username, TextUtils.isEmpty(user.getUsername()) ? "" : user.getUsername());
        prefs.putData(firstName, TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName());
        prefs.putData(lastName, TextUtils.isEmpty(user.getLastName()) ? "" : user.getLastName());
        prefs.putData(phoneNumber, TextUtils.isEmpty(user.getPhoneNumber()) ? "" : user.getPhoneNumber());
        prefs.putData(emailId, TextUtils.isEmpty(user.getEmailId()) ? "" : user.getEmailId());
        prefs.putData(thumbnailImageUrl, TextUtils.isEmpty(user.getThumbnailImageUrl()) ? "" : user.getThumbnailImageUrl());
        prefs.putData(fullImageUrl, TextUtils.isEmpty(user.getFullImageUrl()) ? "" : user.getFullImageUrl());
        prefs.putData(dateOfBirth, TextUtils.isEmpty(user.getDateOfBirth()) ? "" : user.getDateOfBirth());
        prefs.putData(gender, !TextUtils.isEmpty(user.getGender()) ? user.getGender() : "");
    }

    /**
     * Same as setUserDetails, except that username and both image URLs are left as stored, so this
     * call cannot clear them.
     */
    public static void updateUserBasicDetails(UserData user) {
        prefs.putData(firstName, TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName());
        prefs.putData(lastName, TextUtils.isEmpty(user.getLastName()) ? "" : user.getLastName());
        prefs.putData(phoneNumber, TextUtils.isEmpty(user.getPhoneNumber()) ? "" : user.getPhoneNumber());
        prefs.putData(emailId, TextUtils.isEmpty(user.getEmailId()) ? "" : user.getEmailId());
        prefs.putData(dateOfBirth, TextUtils.isEmpty(user.getDateOfBirth()) ? "" : user.getDateOfBirth());
        prefs.putData(gender, !TextUtils.isEmpty(user.getGender()) ? user.getGender() : "");
    }


    public static UserData getUserDetail(){
        // The argument order must match the UserData constructor: username, first name, last name,
        // phone, thumbnail URL, full image URL, email, birth date, gender. Email comes after the
        // image URLs.
        UserData data = new UserData(prefs.getData(username),prefs.getData(firstName),prefs.getData(lastName),
                prefs.getData(phoneNumber),prefs.getData(thumbnailImageUrl),prefs.getData(fullImageUrl),
                prefs.getData(emailId),prefs.getData(dateOfBirth),prefs.getData(gender));
        return data;
    }

    public static String getFirebaseToken() {
        return prefs.getData(firebaseToken);
    }
    /**
     * The token is stored as given, without the empty-to-"" step the profile setters use.
     */
    public static void setFirebaseToken(String firebaseTok) {
        prefs.putData(firebaseToken, firebaseTok);
    }
    public static String getAuthToken() {
        return prefs.getData(authToken);
    }

    public static String getUserType() {
        return prefs.getData(userType);
    }

    /**
     * Only the refresh token changes here; the auth token is written only through
     * setUserAuthDetails.
     */
    public static void setRefreshToken(String token) {
        prefs.putData(refreshToken, token);
    }

    public static String getRefreshToken() {
        return prefs.getData(refreshToken);
    }

    public static void setNotificationStatus(boolean status) {
        prefs.putBooleanData(notifyStatus, status);
    }

    /**
     * Returns a boxed Boolean straight from getBooleanData.
     */
    public static Boolean getNotificationStatus() {
        return prefs.getBooleanData(notifyStatus);
    }

    public static void setIsRatingPopupShow(Boolean status) {
        prefs.putBooleanData(isRatingPopupShow, status);
    }

    public static Boolean getRatingPopupShow() {
        return prefs.getBooleanData(isRatingPopupShow);
    }

}
