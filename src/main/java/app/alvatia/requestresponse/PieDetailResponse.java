/*
 * Maps a reply whose response is a single Pies record, the same type that the feed, search and
 * bookmark replies use in their lists.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PieDetailResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public Pies response;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }

}
