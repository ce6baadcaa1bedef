/*
 * Maps a reply that carries only a status object with code, message and method; Gson skips any
 * other keys, including a response body.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePasswordResponse implements Serializable {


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


}
