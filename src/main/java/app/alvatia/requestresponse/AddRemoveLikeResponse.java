/*
 * Maps a JSON reply that carries only a status object, with a numeric code and a message bound by
 * Gson key annotations.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddRemoveLikeResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
