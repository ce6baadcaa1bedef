/*
 * Maps a reply whose response carries a single boolean notification flag, alongside a status made
 * of code, message and method.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangeNotificationFlagResponse implements Serializable {


    @SerializedName("response")
    public Response response;

    @SerializedName("status")
    public Status status;

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("method")
        public String method;
    }


    public static class Response {
        /**
         * A missing key leaves this false, the boolean default.
         */
        @SerializedName("enableNotification")
        public boolean enableNotification;
    }
}
