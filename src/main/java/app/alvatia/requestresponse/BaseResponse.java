/*
 * Shared status holder; without annotations, Gson matches JSON keys to these field names exactly.
 */
package app.alvatia.requestresponse;

public class BaseResponse {
    public Status status;

    public class Status {
        public int code;
        public String message;
        public String method;
    }
}
