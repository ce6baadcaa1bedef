/*
 * Maps a reply that reports one boolean notification flag inside response, with a status of code,
 * message and method; it has the same shape as ChangeNotificationFlagResponse.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationFlagResponse implements Serializable {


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
         * False when the key is missing, because Gson leaves the primitive default in place.
         */
        @SerializedName("enableNotification")
        public boolean enableNotification;
    }
}
