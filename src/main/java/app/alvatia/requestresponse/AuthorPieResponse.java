/*
 * Maps a paged JSON reply: a status with code, message and method, plus a response holding paging
 * counters and a list of Pies records.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AuthorPieResponse implements Serializable {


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
        @SerializedName("page")
        public int page;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("totalPages")
        public int totalPages;
        @SerializedName("totalSearchCount")
        public int totalSearchCount;
        /**
         * This stays null rather than empty when the reply omits the key, so code iterating it
         * needs a null check.
         */
        @SerializedName("pies")
        public List<Pies> pies;
    }
}
