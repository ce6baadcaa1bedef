/*
 * Maps a reply whose response is a plain string rather than an object, next to a status that
 * carries code, message and method.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class GenerateResetPasswordResponse {
    @SerializedName("status")
    public Status status;
    @SerializedName("response")
    public String response;

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("method")
        public String method;


    }
}
