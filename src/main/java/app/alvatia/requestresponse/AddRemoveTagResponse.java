/*
 * Maps a JSON reply holding only a status object, whose numeric code and message Gson binds
 * through the key annotations.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddRemoveTagResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
