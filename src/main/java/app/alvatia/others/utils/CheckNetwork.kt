package app.alvatia.others.utils

import android.content.Context
import android.net.ConnectivityManager

object CheckNetwork {

    /**
     * True when the active network is connected. A null context, or no active network, gives
     * false.
     */
    fun isConnected(context: Context?): Boolean {
        val manager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }
}
