/*
 * Maps a paged feed reply: a status with only code and message, and a response that carries page
 * counters and an ArrayList of Pies.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetFeedResponse implements Serializable {

    @SerializedName("response")
    public Response response;
    @SerializedName("status")
    public Status status;

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
    }

    public static class Response {
        @SerializedName("page")
        public int page;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("totalPages")
        public int totalPages;
        @SerializedName("totalSearchCount")
        public int totalSearchCount;
        /**
         * Typed as ArrayList, so the parsed list supports adding and removing entries in place
         * without a copy.
         */
        @SerializedName("pies")
        public ArrayList<Pies> pies;
    }
}
