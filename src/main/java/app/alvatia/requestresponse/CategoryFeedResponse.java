/*
 * Maps a paged reply listing Pies, with page, pageSize, totalPages and totalSearchCount counters,
 * next to a status that carries code, message and method.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryFeedResponse {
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

    public static class Response {
        @SerializedName("page")
        public int page;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("totalPages")
        public int totalPages;
        /**
         * The counters are plain ints, so any key missing from the reply reads as 0.
         */
        @SerializedName("totalSearchCount")
        public int totalSearchCount;
        @SerializedName("pies")
        public List<Pies> pies;
    }
}
