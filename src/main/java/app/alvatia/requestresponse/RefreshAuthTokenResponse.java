package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

/**
 * Has the same token fields as the sign-in response, kept as a separate type.
 */
public class RefreshAuthTokenResponse {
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

    /**
     * Absent keys leave 0 or empty. An explicit JSON null replaces them with null.
     */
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
