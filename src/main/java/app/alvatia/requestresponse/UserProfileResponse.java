/*
 * Maps a user profile reply: a status, and a response of string fields for names, phone, email,
 * images, birth date, gender and creation date.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class UserProfileResponse {
    @SerializedName("status")
    public Status status;
    @SerializedName("response")
    public Response response;

    public static class Status {
        /**
         * The code has no initialiser and reads 0 when absent, unlike the empty-string defaults
         * that follow.
         */
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message = "";
        @SerializedName("method")
        public String method = "";
    }

    public static class Response {
        /**
         * Every string here starts empty, so a key missing from the reply reads as an empty string
         * rather than null, though an explicit JSON null still overwrites it.
         */
        @SerializedName("fullImageUrl")
        public String fullImageUrl = "";
        @SerializedName("thumbnailImageUrl")
        public String thumbnailImageUrl = "";
        @SerializedName("phoneNumber")
        public String phoneNumber = "";
        @SerializedName("createDate")
        public String createDate = "";
        @SerializedName("lastName")
        public String lastName = "";
        @SerializedName("firstName")
        public String firstName = "";
        @SerializedName("emailId")
        public String emailId = "";
        @SerializedName("username")
        public String username = "";
        @SerializedName("dateOfBirth")
        public String dateOfBirth = "";
        @SerializedName("gender")
        public String gender = "";

    }
}
