/*
 * Maps a status-only reply of a numeric code and a message; Gson ignores any method or response
 * key.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateFirebaseTokenResponse implements Serializable {


    @SerializedName("status")
    public Status status;

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
    }
}
