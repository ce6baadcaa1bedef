/*
 * Declares the server endpoints as a Retrofit interface, each returning an RxJava Observable of
 * its parsed response type. The two sign-up calls send form-encoded fields including device
 * details and the Firebase token. Every other call is a GET with query parameters plus an
 * Authorization header whose full value the caller supplies. Paging values travel as strings.
 */
package app.alvatia.mynetworking

import app.alvatia.requestresponse.AuthorPieResponse
import app.alvatia.requestresponse.AuthorProfileResponse
import app.alvatia.requestresponse.CategoryFeedResponse
import app.alvatia.requestresponse.GetTagDetailResponse
import app.alvatia.requestresponse.PieDetailResponse
import app.alvatia.requestresponse.SearchResponse
import app.alvatia.requestresponse.SignUpResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MyNetworkApis {

    /**
     * Email, password, the socialMediaLogin flag and device fields are sent as url-encoded form
     * fields, not JSON.
     */
    @FormUrlEncoded
    @POST("user/signup")
    fun signUp(@Field("emailId") email: String, @Field("password") pass: String,
               @Field("socialMediaLogin") socialStatus: String,
               @Field("firebaseToken") firebasetoken: String,
               @Field("DeviceName") devicename: String,
               @Field("OsVersion") osversion: String,
               @Field("DeviceOsId") deviceosid: String): Observable<SignUpResponse>

    /**
     * Returns the same SignUpResponse as signUp but sends profile fields (username, names, site,
     * image) alongside the device fields.
     */
    @FormUrlEncoded
    @POST("user/signupSocial")
    fun SocialMediaSignin(@Field("username") userid: String,
               @Field("emailId") email: String,

               @Field("firstName") firstname: String,
               @Field("lastName") lastname: String,
               @Field("socialMediaLogin") socialStatus: String,
               @Field("socialMediaSite") socialSite: String,
               @Field("image") profileimage: String,
               @Field("firebaseToken") firebasetoken: String,
               @Field("DeviceName") devicename: String,
               @Field("OsVersion") osversion: String,
               @Field("DeviceOsId") deviceosid: String): Observable<SignUpResponse>

    /**
     * Each map entry becomes one query parameter, so the caller decides which parameters reach the
     * tag info endpoint.
     */
    @GET("app/v1/tag/info")
    fun CategoryDetail(  @QueryMap map: Map<String, String>,
                      @Header("Authorization") token: String):  Observable<GetTagDetailResponse>

    /**
     * token is used as the whole header value; nothing here adds a Bearer prefix, unlike
     * MyNetworkRequest, which builds that prefix itself.
     */
    @GET("app/v1/pie/details")
    fun getPieDetail(@Query("pieId") pieId: String,
                     @Header("Authorization") token: String): Observable<PieDetailResponse>

    /**
     * page and pageSize are strings, so callers convert numbers before calling, e.g. "1" and "10".
     */
    @GET("app/v1/pie/categoryFeeds")
    fun CategoryFeeds(@Query("tagId") tagId: String, @Query("page") page:String, @Query("pageSize") pagesize:String,    @Header("Authorization") token: String): Observable<CategoryFeedResponse>

    @GET("app/v1/author/details")
    fun GetAuthorProfile(@Query("authorId") authorId: String,    @Header("Authorization") token: String): Observable<AuthorProfileResponse>

    @GET("app/v1/pie/authorPies")
    fun GetAuthorPie(@Query("authorId") authorId: String, @Query("page") page:String, @Query("pageSize") pagesize:String,
                     @Header("Authorization") token: String): Observable<AuthorPieResponse>


    /**
     * SearchPie and SearchNextPie hit the same endpoint with identical parameters; only the page
     * value passed differs between a first and a later page.
     */
    @GET("app/v1/pie/search")
    fun SearchPie(@Query("q") searchstring: String, @Query("page") page:String, @Query("pageSize") pagesize:String,
                     @Header("Authorization") token: String): Observable<SearchResponse>


    @GET("app/v1/pie/search")
    fun SearchNextPie(@Query("q") searchstring: String, @Query("page") page:String, @Query("pageSize") pagesize:String,
                  @Header("Authorization") token: String): Observable<SearchResponse>


}
