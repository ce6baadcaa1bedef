/*
 * Maps the reply to a poll submission: a status, and a response that restates the poll with its
 * text, a submitted flag and each choice with its percentage.
 */
package app.alvatia.requestresponse;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PollSubmitResponse implements Serializable {

    @SerializedName("response")
    public Response response;

    @SerializedName("status")
    public Status status;

    /**
     * This type mirrors Pies.PollChoices field for field but is a separate class, so moving the
     * data into a Pies.Poll means copying each field.
     */
    public static class PollChoices {
        @SerializedName("choiceValue")
        public String choiceValue;
        @SerializedName("choiceText")
        public String choiceText;
        @SerializedName("percentage")
        public int percentage;
    }

    public static class Response {
        @SerializedName("pieId")
        public String pieId;
        @SerializedName("hasUserSubmittedPoll")
        public boolean hasUserSubmittedPoll;
        @SerializedName("pollText")
        public String pollText;
        @SerializedName("pollChoices")
        public List<PollChoices> pollChoices;
    }

    public static class Status {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("method")
        public String method;
    }
}
