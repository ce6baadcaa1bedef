/*
 * Receives Firebase Cloud Messaging callbacks and turns incoming messages into system
 * notifications. Each refreshed token is saved in UserPrefData. Each incoming message is dropped
 * if notifications are switched off in preferences; otherwise it posts a sticky EventBus event and
 * shows a notification. sendNotification reads title, image and main_title from the data payload
 * and builds a notification that opens HomeActivity. It downloads the image for a big-picture
 * style if one is given, and on Android O and later registers the channel before posting.
 */
package app.alvatia.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import app.alvatia.R
import app.alvatia.others.UserPrefData
import app.alvatia.ui.activities.HomeActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import org.greenrobot.eventbus.EventBus

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Posted as a sticky EventBus event for each accepted message, so a subscriber that registers
     * later still receives the most recent one.
     */
    val NOTIFICATION_INTENT_FILTER = "android.intent.action.ALVATIA_NOITFICATION"


    /**
     * Called by FCM when the registration token changes; the new token replaces the one stored in
     * UserPrefData.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        UserPrefData.setFirebaseToken(s + "")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // When the notification preference is off, the message is ignored completely: no EventBus
        // event and no notification.
        if (!UserPrefData.getNotificationStatus()) {
            return
        }
        Log.d("Notification", "From: " + remoteMessage?.notification?.body)


        EventBus.getDefault().postSticky(NOTIFICATION_INTENT_FILTER)


        sendNotification(remoteMessage?.notification, remoteMessage?.data);
        Log.d("Notification", "From: " + remoteMessage?.data?.get("pieId"))
    }


    /**
     * Used as the channel's visible name and description, and as the content title when the data
     * payload has no main_title.
     */
    private val channelName : String  = "AlvaTia"
    private fun sendNotification(notification: RemoteMessage.Notification?, data: Map<String, String>?) {
        // All three values come from the data map, not the notification payload; missing keys fall
        // back to an empty string or channelName, so a notification-only message still gets a
        // title.
        var title = data?.get("title")?:""
        var picUrl = data?.get("image")?:""
        var mainTitle = data?.get("main_title")?:channelName

        val intent =  Intent(this, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


        // HomeActivity receives the data-payload title as the "data" extra only when that title is
        // non-empty.
        if(!TextUtils.isEmpty(title))
            intent.putExtra("data",title)


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // overwritten by those of the newest message.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The builder's channel id is the app_name string, the same id the channel below is
        // created with on O and later.
        val notificationBuilder = NotificationCompat.Builder(this, getString(R.string.app_name))
                .setContentTitle(mainTitle)
                .setContentText(if (notification == null) data?.get("message") else notification.body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.app_logo)


        // The image is fetched synchronously inside this callback; any failure, such as a
        // malformed URL or a network error, is logged and the notification is still posted without
        // a picture.
        if (!TextUtils.isEmpty(picUrl)) {
            try {
                val url = URL(picUrl)
                val bmp = url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
                notificationBuilder.setLargeIcon(bmp)
                // bigLargeIcon(null) hides the large icon in the expanded view, so the bitmap is
                // shown only once there.
                notificationBuilder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bmp).bigLargeIcon(null))

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager




        // Channels exist only from API 26; recreating a channel with an existing id does not reset
        // the importance or other settings it already has, so this runs on every message.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = getString(R.string.app_name)
            val channel = NotificationChannel(channelId,  channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel?.description = channelName
            channel?.setShowBadge(true)
            channel?.canShowBadge()
            channel?.enableLights(true)
            channel?.lightColor = Color.BLUE
            channel?.enableVibration(true)
            channel?.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)

            channel?.importance = NotificationManager.IMPORTANCE_HIGH


            notificationManager?.createNotificationChannel(channel)
        }

        // The fixed id 100 makes each new message replace the previous notification instead of
        // stacking a new one.
        notificationManager.notify(100, notificationBuilder.build())
    }

}
