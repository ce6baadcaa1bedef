/*
 * Maps a sign-up reply: a status plus a token bundle with access and refresh tokens, expiry
 * numbers, grant and token types, a newUser flag and a roles list.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignUpResponse {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public Responses response;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }

    /**
     * Unlike the other token replies, these fields have no initialisers, so omitted strings read
     * as null and omitted numbers as 0.
     */
    public static class Responses {

        @SerializedName("tokenType")
        public String tokenType;

        @SerializedName("accessToken")
        public String accessToken;

        @SerializedName("refreshToken")
        public String refreshToken;

        @SerializedName("grantType")
        public String grantType;

        @SerializedName("newUser")
        public boolean newUser;

        @SerializedName("roles")
        public List<String> roles;

        @SerializedName("accessTokenExpiresIn")
        public int accessTokenExpiresIn;

        @SerializedName("refreshTokenExpiresIn")
        public int refreshTokenExpiresIn;
    }


}
