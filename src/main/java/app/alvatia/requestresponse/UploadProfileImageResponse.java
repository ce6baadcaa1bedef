/*
 * Maps a status-only reply of code, message and method into private fields, which Gson fills
 * through reflection.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

public class UploadProfileImageResponse {


    @SerializedName("status")
    private Status status;

    public static class Status {
        @SerializedName("code")
        private int code;
        @SerializedName("message")
        private String message;
        @SerializedName("method")
        private String method;


    }

}
