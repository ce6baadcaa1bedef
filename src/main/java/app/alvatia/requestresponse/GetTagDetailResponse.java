/*
 * Maps a reply whose response is one tag entry, reusing the Category record from GetAllTagResponse
 * so that list and detail replies share one shape.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetTagDetailResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public GetAllTagResponse.Category response;

    public static class Status {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }
}
