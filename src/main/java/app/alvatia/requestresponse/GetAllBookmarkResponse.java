/*
 * Maps a reply whose response is a bare JSON array of Pies rather than a paged object, beside a
 * status with code, message and method.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GetAllBookmarkResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public ArrayList<Pies> response;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }
}
