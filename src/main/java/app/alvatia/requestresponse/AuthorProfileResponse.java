/*
 * Maps a profile reply, inheriting the status field from BaseResponse and adding a response whose
 * name, about text, image URLs, identifier and update date are all strings.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class AuthorProfileResponse extends BaseResponse {

    @SerializedName("response")
    public Response response;

    public static class Response {
        @SerializedName("updateDate")
        public String updateDate;
        @SerializedName("thumbnailImageUrl")
        public String thumbnailImageUrl;
        @SerializedName("fullImageUrl")
        public String fullImageUrl;
        @SerializedName("about")
        public String about;
        @SerializedName("name")
        public String name;
        @SerializedName("authorId")
        public String authorId;


    }

}
