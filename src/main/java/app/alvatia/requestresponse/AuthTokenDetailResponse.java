/*
 * Maps a JSON reply of a status plus a token bundle: access and refresh token strings, two expiry
 * numbers, and grant and token type strings.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class AuthTokenDetailResponse {
    @SerializedName("status")
    public Status status;
    @SerializedName("response")
    public Response response;

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("method")
        public String method;


    }

    public static class Response {
        @SerializedName("refreshTokenExpiresIn")
        public int refreshTokenExpiresIn = 0;
        @SerializedName("accessTokenExpiresIn")
        public int accessTokenExpiresIn = 0;
        @SerializedName("grantType")
        public String grantType = "";
        @SerializedName("refreshToken")
        public String refreshToken = "";
        @SerializedName("tokenType")
        public String tokenType = "";
        @SerializedName("accessToken")
        public String accessToken = "";
    }
}
