/*
 * Request kinds for MyNetworkRequest; IMAGE_POST sends files as multipart uploads.
 */
package app.alvatia.mynetworking

enum class HttpMethods {
    POST,
    PUT,
    GET,
    DELETE,
    IMAGE_POST;
}
