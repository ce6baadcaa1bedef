/*
 * Maps an update-check reply: flags for whether an update exists and whether it is forced, plus
 * title, changeLog, updateImage and appUrl strings, beside a status.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetVersionCodeResponse implements Serializable {

    @SerializedName("status")
    public Status status;

    @SerializedName("response")
    public Response response;

    public static class Status implements Serializable {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("method")
        public String method;
    }

    /**
     * Unlike most replies here, both nested types also implement Serializable, so the whole parsed
     * reply can be serialized.
     */
    public static class Response implements Serializable {
        @SerializedName("forceUpdate")
        public boolean forceUpdate;
        @SerializedName("updateAvailable")
        public boolean updateAvailable;
        @SerializedName("updateImage")
        public String updateImage;
        @SerializedName("changeLog")
        public String changeLog;
        @SerializedName("title")
        public String title;
        @SerializedName("appUrl")
        public String appUrl;


    }
}
