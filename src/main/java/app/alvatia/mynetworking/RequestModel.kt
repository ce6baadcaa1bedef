/*
 * Wraps each server endpoint in a method that builds a MyNetworkRequest from an HTTP verb, a URL
 * taken from Urls, a body map and the response class to produce. The model passes itself to every
 * request as the MyInterface callback, so results come back only through onSuccess and onFailure.
 * Both callbacks end in notifyObservers, which hands either a response object or an Exception to
 * every registered java.util.Observable observer. An observer must be registered before the
 * callback fires to receive that result.
 */
package app.alvatia.mynetworking

import app.alvatia.mynetworking.HttpMethods.GET
import app.alvatia.mynetworking.HttpMethods.IMAGE_POST
import app.alvatia.mynetworking.HttpMethods.POST
import app.alvatia.mynetworking.HttpMethods.PUT
import app.alvatia.others.utils.Urls
import app.alvatia.requestresponse.AddRemoveBookmarkResponse
import app.alvatia.requestresponse.AddRemoveLikeResponse
import app.alvatia.requestresponse.AddRemoveTagResponse
import app.alvatia.requestresponse.AnonymousAuthTokenResponse
import app.alvatia.requestresponse.AuthTokenDetailResponse
import app.alvatia.requestresponse.ChangeNotificationFlagResponse
import app.alvatia.requestresponse.ChangePasswordResponse
import app.alvatia.requestresponse.GenerateResetPasswordResponse
import app.alvatia.requestresponse.GetAllBookmarkResponse
import app.alvatia.requestresponse.GetAllTagResponse
import app.alvatia.requestresponse.GetFeedResponse
import app.alvatia.requestresponse.GetVersionCodeResponse
import app.alvatia.requestresponse.NotificationFlagResponse
import app.alvatia.requestresponse.PieDetailResponse
import app.alvatia.requestresponse.PollSubmitResponse
import app.alvatia.requestresponse.RefreshAuthTokenResponse
import app.alvatia.requestresponse.SignInResponse
import app.alvatia.requestresponse.SignUpResponse
import app.alvatia.requestresponse.TrendingFeedResponse
import app.alvatia.requestresponse.UpdateFirebaseTokenResponse
import app.alvatia.requestresponse.UploadProfileImageResponse
import app.alvatia.requestresponse.UserProfileResponse

import java.util.HashMap
import java.util.Observable

/**
 * One instance shares a single observer list across all its requests, so an observer that starts
 * several calls has to tell results apart by their runtime class, and any failure arrives as an
 * Exception.
 */
class RequestModel : Observable(), MyInterface {

    /**
     * The last argument is false only here, in RefreshAuthToken, CheckVersion, SignIn, Signup and
     * the two reset-password calls; every other request passes true.
     */
    fun AnonymousAuthToken(body: HashMap<String, String>) {
        MyNetworkRequest(
            this,
            POST,
            Urls.GetAnonymousAuthToken,
            body,
            AnonymousAuthTokenResponse::class.java,
            false
        )
    }

    fun RefreshAuthToken(body: HashMap<String, String>) {
        MyNetworkRequest(this, PUT, Urls.RefreshAuthToken, body, RefreshAuthTokenResponse::class.java, false)
    }

    /**
     * The string is concatenated straight onto the URL and the body map is empty, so any separator
     * or encoding must already be in the caller's string.
     */
    fun AuthTokenDetail(body: String) {
        MyNetworkRequest(this, GET, Urls.GetAuthTokenDetail + body, HashMap(), AuthTokenDetailResponse::class.java, true)
    }

    /**
     * The caller picks the verb; as in AuthTokenDetail, the string is appended to the URL and the
     * body map is empty.
     */
    fun CheckVersion(methode: HttpMethods, body: String) {
        MyNetworkRequest(this, methode, Urls.CheckVersion + body, HashMap(), GetVersionCodeResponse::class.java, false)
    }

    fun SignIn(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.SignIn, body, SignInResponse::class.java, false)
    }

    fun Signup(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.SignUp, body, SignUpResponse::class.java, false)
    }

    fun ChangePassword(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.ChangePassword, body, ChangePasswordResponse::class.java, true)
    }

    fun UserProfile(body: HashMap<String, String>) {
        MyNetworkRequest(this, GET, Urls.UserProfile, body, UserProfileResponse::class.java, true)
    }

    /**
     * Uses the same URL and response class as UserProfile and differs only in the verb, so
     * observers get the same type for a read and an update.
     */
    fun UpdateUserProfile(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.UserProfile, body, UserProfileResponse::class.java, true)
    }

    fun GetNotificationFlag(body: HashMap<String, String>) {
        MyNetworkRequest(this, GET, Urls.GetNotificationFlag, body, NotificationFlagResponse::class.java, true)
    }

    fun ChangeNotificationFlag(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.ChangeNotificationFlag, body, ChangeNotificationFlagResponse::class.java, true)
    }

    fun GetFeeds(page:Int,pageSize:Int) {
        // Builds the paging query: page 2 with pageSize 10 gives "page=2&pageSize=10", which is
        // appended to the URL as is, with no separator added here.
        val data= "page=$page&pageSize=$pageSize"
        MyNetworkRequest(
            this,
            GET,
            Urls.GetFeedWithNewsOfTheDay+data,
            HashMap(),
            GetFeedResponse::class.java,
            true
        )
    }

    fun GetFeedsDetails(body: HashMap<String, String>) {
        MyNetworkRequest(this, GET, Urls.GetFeedDetails, body, PieDetailResponse::class.java, true)
    }
    
    fun GetTrendingFeeds(page:Int,pageSize:Int) {
        val data= "page=$page&pageSize=$pageSize"
        MyNetworkRequest(
            this,
            GET,
            Urls.GetTrendingFeed+data,
            HashMap(),
            TrendingFeedResponse::class.java,
            true
        )
    }

    fun GetBookmarkFeeds() {
        MyNetworkRequest(
            this,
            GET,
            Urls.GetBookmarkFeed,
            HashMap(),
            GetAllBookmarkResponse::class.java,
            true
        )
    }

    /**
     * The caller supplies both the verb and the URL suffix, and the body map is always empty.
     */
    fun AddRemoveBookmark(methode: HttpMethods, body: String) {
        MyNetworkRequest(
            this,
            methode,
            Urls.AddRemoveBookmark + body,
            HashMap(),
            AddRemoveBookmarkResponse::class.java,
            true
        )
    }

    /**
     * Built the same way as AddRemoveBookmark, but against the like URL.
     */
    fun AddRemoveLikePie(methode: HttpMethods, body: String) {
        MyNetworkRequest(
            this,
            methode,
            Urls.AddRemoveLike + body,
            HashMap(),
            AddRemoveLikeResponse::class.java,
            true
        )
    }

    fun GetAllTag() {
        MyNetworkRequest(
            this,
            GET,
            Urls.GetAllTag,
            HashMap(),
            GetAllTagResponse::class.java,
            true
        )
    }

    fun AddRemoveTag(methode: HttpMethods, body: String) {
        MyNetworkRequest(
            this,
            methode,
            Urls.AddRemoveTag + body,
            HashMap(),
            AddRemoveTagResponse::class.java,
            true
        )
    }

    fun SubmitPoll(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.SubmitPoll, body, PollSubmitResponse::class.java, true)
    }

    /**
     * Sends IMAGE_POST instead of POST; no other call here uses it.
     */
    fun UploadImages(body: HashMap<String, String>) {
        MyNetworkRequest(this, IMAGE_POST, Urls.UploadProfileImage, body, UploadProfileImageResponse::class.java, true)
    }

    fun UpdateFirebaseToken(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.UpdateFirebaseToken, body, UpdateFirebaseTokenResponse::class.java, true)
    }

    fun GenrateResetPasswordCode(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.GenrateResetPasswordCode, body, GenerateResetPasswordResponse::class.java, false)
    }

    /**
     * Produces the same GenerateResetPasswordResponse class as GenrateResetPasswordCode, so
     * observers cannot tell the two results apart by type alone.
     */
    fun ResetPassword(body: HashMap<String, String>) {
        MyNetworkRequest(this, POST, Urls.ResetPassword, body, GenerateResetPasswordResponse::class.java, false)
    }

    override fun onSuccess(obj: Any) {
        notifyObservers(obj)
    }
    /**
     * Failures reach observers through the same path as successes, as the Exception object itself.
     */
    override fun onFailure(ex: Exception) {
        notifyObservers(ex)

    }
    /**
     * Overridden so each notification sets the changed flag first, because without setChanged the
     * Observable base call notifies no one. Synchronized keeps the set and the delivery together
     * when callbacks arrive on more than one thread.
     */
    @Synchronized
    override fun notifyObservers(arg: Any) {
        setChanged()
        super.notifyObservers(arg)
    }
}
