/*
 * Maps a reply listing tag entries as Category records, each with a name, an identifier, a
 * description, image URLs and a subscribed flag; GetTagDetailResponse reuses Category for a single
 * entry.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetAllTagResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public List<Category> response;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }

    public static class Category implements Serializable {
        @SerializedName("fullImageUrl")
        public String fullImageUrl;
        @SerializedName("description")
        public String description;
        @SerializedName("thumbnailImageUrl")
        public String thumbnailImageUrl;

        @SerializedName("tagName")
        public String tagName = "";

        @SerializedName("id")
        public String id = "";

        /**
         * The JSON key is subscribed while the field is isSubscribed, and the annotation bridges
         * the two; the flag starts false when the key is missing.
         */
        @SerializedName("subscribed")
        public boolean isSubscribed = false;
    }
}
