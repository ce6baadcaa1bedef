/*
 * Sends an OkHttp request as soon as it is constructed, or one request per file for uploads, and
 * reports results through MyInterface. The constructor chooses a multipart upload for IMAGE_POST
 * and a form or query-string request for every other mode. The instance is itself the OkHttp
 * Callback: onResponse parses the body into the given class with Gson, and onFailure forwards
 * transport errors. These callbacks run on OkHttp's background thread, not the main thread.
 */
package app.alvatia.mynetworking

import android.util.Log
import app.alvatia.MyApplicaton
import app.alvatia.others.UserPrefData
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class MyNetworkRequest : Callback {


    /**
     * Receives every outcome: onSuccess gets the parsed instance of cls, and onFailure gets any
     * exception.
     */
    var myInterface: MyInterface? = null
    /**
     * Target type for Gson parsing, also used as the prefix of log tags.
     */
    private var cls : Class<*>? = null

    /**
     * Construction starts the request immediately. isAuth matters only for non-image modes,
     * because image uploads always send the saved token.
     */
    constructor(myinterface: MyInterface, mode: HttpMethods, url: String, bodyParams: HashMap<String, String>, cls: Class<*>, isAuth: Boolean) {
        this.myInterface = myinterface
        this.cls = cls

        if (mode == HttpMethods.IMAGE_POST) {
            doPostRequestForImage(url, bodyParams)
        } else {
            doFormDataRequest(mode, url, bodyParams, isAuth)
        }
    }

    private fun doFormDataRequest(mode: HttpMethods, url: String, bodyParams: HashMap<String, String>, isAuth: Boolean) {
        val builder = Request.Builder()

        // GET appends bodyParams to url as query parameters and attaches no body, e.g. .../info
        // with {id=5} becomes .../info?id=5.
        if (mode == HttpMethods.GET) {
            val queryUrl: HttpUrl.Builder? = HttpUrl.parse(url)?.newBuilder()
            if (bodyParams != null) {
                for (key: String in bodyParams.keys) {
                    queryUrl?.addQueryParameter(key, bodyParams[key] as String)
                }
            }


            builder.url(queryUrl?.build())
        } else {
            // POST, PUT and DELETE send bodyParams as a url-encoded form; an empty map still
            // produces an empty form body.
            var body: RequestBody? = null
            if (bodyParams != null) {
                val builder1 = MultipartBody.Builder()
                builder1.setType(MultipartBody.FORM)
                val formbuilder = FormBody.Builder()
                for (key: String in bodyParams.keys) {
                    formbuilder.add(key, bodyParams[key] as String)
                }
                body = formbuilder.build()
            }



            if (mode == HttpMethods.POST) {
                builder.url(url)
                builder.post(body ?: RequestBody.create(null, ByteArray(0)))
            } else if (mode == HttpMethods.PUT) {
                builder.url(url)
                builder.put(body ?: RequestBody.create(null, ByteArray(0)))
            } else if (mode == HttpMethods.DELETE) {
                builder.url(url)
                builder.delete(body ?: RequestBody.create(null, ByteArray(0)))
            }
        }


        // The header value is built at request time as "Bearer " plus the token currently saved in
        // UserPrefData.
        if (isAuth) {
            builder.addHeader("Authorization", "Bearer " + UserPrefData.getAuthToken())
        }
        val request = builder.build()

        try {
            // enqueue runs the call asynchronously and hands the outcome to this object's
            // onResponse or onFailure.
            MyApplicaton.getOkHttpClient().newCall(request).enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends data as a JSON body with POST, PUT or DELETE and no Authorization header; the result
     * goes through the same callbacks.
     */
    private fun doRawDataRequest(mode: HttpMethods, url: String, data: String) {
        val body: RequestBody
        body = RequestBody.create(MediaType.parse("application/json"), data)

        val builder = Request.Builder()
        builder.url(url)

        if (mode == HttpMethods.POST) {
            builder.post(body)
        } else if (mode == HttpMethods.PUT) {

            builder.put(body)
        } else if (mode == HttpMethods.DELETE) {
            builder.delete(body)
        }
        builder.addHeader("Content-Type", "application/json")
        val request = builder.build()

        try {
            MyApplicaton.getOkHttpClient().newCall(request).enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each map entry is a form field name mapped to a local file path, and one multipart POST is
     * sent per entry, so myInterface gets one callback per file.
     */
    private fun doPostRequestForImage(url: String, bodyParams: HashMap<String, String>?) {
        if (bodyParams == null)
            return
        for (key: String in bodyParams.keys) {
            val file = File(bodyParams!![key])
            val MEDIA_TYPE_PNG = MediaType.parse("image/*")
            val filename = file.name

            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(key, filename, RequestBody.create(MEDIA_TYPE_PNG, file))
                    .build()

            val builder = Request.Builder()
            builder.addHeader("Authorization", "Bearer " + UserPrefData.getAuthToken())


            val request = builder.url(url).post(requestBody).build()
            try {
                MyApplicaton.getOkHttpClient().newCall(request).enqueue(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Only transport failures such as no connection, a timeout or cancellation arrive here; HTTP
     * error statuses go to onResponse.
     */
    override fun onFailure(call: Call, e: IOException) {
        Log.d(cls?.name + "Exception", e.toString())
        myInterface?.onFailure(e)
    }

    /**
     * Every status code is handled alike: the body is parsed into cls, and any exception from
     * reading or parsing is passed to onFailure.
     */
    override fun onResponse(call: Call, res: Response) {
        try {

            // string() reads the whole body and closes it, so the body can be consumed only once.
            val str = res.body()?.string()
            Log.d(cls?.name + "", str.toString())
            if (myInterface != null) {
                myInterface?.onSuccess(Gson().fromJson(str,cls))

            }
        } catch (e: Exception) {
            Log.d(cls?.name + "Exception", e.toString())
            myInterface?.onFailure(e)
        }
    }


}
