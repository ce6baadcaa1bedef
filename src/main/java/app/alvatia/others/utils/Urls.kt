package app.alvatia.others.utils

/**
 * Every URL is built in init, which runs before any member of this object can be read, so callers
 * never see the empty initial values.
 */
object Urls {

    var mainLine: String = ""
        private set

    /**
     *
     * - Anonymous user detail
     */
    var GetAnonymousAuthToken: String = ""
        private set

    /**
     * - For get user token detail
     */
    var GetAuthTokenDetail: String = ""
        private set

    /**
     * - For get refresh token
     */
    var RefreshAuthToken: String = ""
        private set

    /**
     * - For sign up user
     */
    var SignUp: String = ""
        private set

    /**
     * - For sign in user
     */
    var SignIn: String = ""
        private set

    /**
     * - For get user detail
     */
    var UserProfile: String = ""
        private set

    /**
     * - For user change password
     */
    var ChangePassword: String = ""
        private set

    /**
     * - For get user notification flag status
     */
    var GetNotificationFlag: String = ""
        private set

    /**
     * - For change user notification flag status
     */
    var ChangeNotificationFlag: String = ""
        private set

    /**
     * - For get user feeds
     */
    var GetFeed: String = ""
        private set

    /**
     * - For get user feeds with news of the day
     */
    var GetFeedWithNewsOfTheDay: String = ""
        private set

    /**
     * - For get pie details
     */
    var GetFeedDetails: String = ""
        private set

    /**
     * - For get trending feeds
     */
    var GetTrendingFeed: String = ""
        private set

    /**
     * - For get bookmarked feeds
     */
    var GetBookmarkFeed: String = ""
        private set

    /**
     * - For add or remove bookmark to pie
     */
    var AddRemoveBookmark: String = ""
        private set

    /**
     * - For add or remove like to pie
     */
    var AddRemoveLike: String = ""
        private set
    /**
     * - For get user tag list
     */
    var GetAllTag: String = ""
        private set

    /**
     * - For change user tag
     */
    var AddRemoveTag: String = ""
        private set

    /**
     * - For submit pie poll
     */
    var SubmitPoll: String = ""
        private set

    /**
     * - For user profile image
     */
    var UploadProfileImage: String = ""
        private set

    /**
     * - For user firebase token
     */
    var UpdateFirebaseToken: String = ""
        private set

    /**
     * - For user genrate reset password code
     */
    var GenrateResetPasswordCode: String = ""
        private set

    /**
     * - For user reset password
     */
    var ResetPassword: String = ""
        private set

    /**
     * - For check app version
     */
    var CheckVersion: String = ""
        private set


    init {
        // Must be assigned first and end with "/": every path below is appended to it by plain
        // concatenation.
        mainLine = System.getProperty("alvatia.api.url", "https://api.newsfeed.example/")

        GetAnonymousAuthToken = mainLine + "oauth/token/anonymous"
        // The caller appends the access token directly after "accessToken=".
        GetAuthTokenDetail = mainLine + "oauth/token?accessToken="
        RefreshAuthToken = mainLine + "oauth/token"

        SignUp = mainLine + "user/signup"
        // Same URL as RefreshAuthToken, so the two requests can only be told apart by what is
        // sent, not by the address.
        SignIn = mainLine + "oauth/token"
        UserProfile = mainLine + "app/v1/user/profile"
        ChangePassword = mainLine + "app/v1/user/changePassword"

        GetNotificationFlag = mainLine + "app/v1/user/notificationEnabledStatus"
        ChangeNotificationFlag = mainLine + "app/v1/user/switchNotificationEnabledFlag"

        // These end in "?", so the caller appends the whole query string with no leading "?" or
        // "&".
        GetFeed = mainLine + "app/v1/pie/feeds?"
        GetFeedWithNewsOfTheDay = mainLine + "app/v1/pie/feedsWithNews?"
        GetFeedDetails = mainLine + "app/v1/pie/details"
        GetTrendingFeed = mainLine + "app/v1/pie/trendingFeeds?"
        GetBookmarkFeed = mainLine + "app/v1/user/bookmark/all"
        // The caller appends the pie id; e.g. 42 gives ".../app/v1/user/bookmark?pieId=42".
        // AddRemoveLike and AddRemoveTag follow the same pattern.
        AddRemoveBookmark = mainLine + "app/v1/user/bookmark?" + AppConstants.PIE_ID + "="
        AddRemoveLike = mainLine + "app/v1/pie/like?" + AppConstants.PIE_ID + "="

        GetAllTag = mainLine + "app/v1/tag/all"
        AddRemoveTag = mainLine + "app/v1/user/tag?" + AppConstants.TAG_ID + "="

        SubmitPoll = mainLine + "app/v1/pie/poll"

        UploadProfileImage = mainLine + "app/v1/user/uploadImage"
        UpdateFirebaseToken = mainLine + "app/v1/user/firebaseToken"

        GenrateResetPasswordCode = mainLine + "user/sendResetPasswordCode"
        ResetPassword = mainLine + "user/resetPassword"
        // The caller appends the version code; e.g. 15 gives
        // ".../version?isIOSDevice=false&versionCode=15".
        CheckVersion = mainLine + "version?isIOSDevice=false&" + AppConstants.VERSION_CODE + "="
    }
}
