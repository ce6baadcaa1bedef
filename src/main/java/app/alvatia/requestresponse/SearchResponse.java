/*
 * Maps a paged reply listing Pies, with page, pageSize, totalPages and totalSearchCount, beside a
 * status of code, message and method.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {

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

        @SerializedName("totalSearchCount")
        public int totalSearchCount;

        /**
         * Declared as List, so Gson supplies its default ArrayList; the field stays null when the
         * key is absent and holds an empty list for an empty array.
         */
        @SerializedName("pies")
        public List<Pies> pies;
    }
}
