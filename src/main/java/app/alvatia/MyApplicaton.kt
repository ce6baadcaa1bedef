package app.alvatia

import android.app.Application

import app.alvatia.others.UserPrefData

import com.google.firebase.FirebaseApp

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

/**
 * Prepares the preference store and Firebase for every screen, and holds the one OkHttpClient
 * that all RequestModel calls share.
 */
class MyApplicaton : Application() {

    override fun onCreate() {
        super.onCreate()
        // Every UserPrefData accessor needs the store, so it is opened before any screen starts.
        UserPrefData.init(this)
        FirebaseApp.initializeApp(this)
    }

    companion object {
        // Built once on first use. A timeout reaches the observers as SocketTimeoutException,
        // which the screens show as "no internet".
        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }

        @JvmStatic
        fun getOkHttpClient(): OkHttpClient = client
    }
}
