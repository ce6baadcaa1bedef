/*
 * Maps a sign-in reply with a status and a token bundle: access and refresh tokens, their expiry
 * numbers, and grant and token types.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class SignInResponse {
    /**
     * These two fields and Status lack annotations, so they bind to JSON keys spelled exactly as
     * the field names.
     */
    public Status status;
    public Response response;

    public static class Status {
        public int code;
        public String message;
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
