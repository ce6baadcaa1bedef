/*
 * Maps a paged reply listing Pies with page counters, beside a status that reads only code and
 * message, so Gson ignores any method key.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TrendingFeedResponse implements Serializable {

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
         * Typed as ArrayList, so callers can add entries to the parsed list in place without
         * copying.
         */
        @SerializedName("pies")
        public ArrayList<Pies> pies;
    }
}
