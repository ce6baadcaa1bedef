/*
 * Builds Android dialogs bound to the given Context, each with no title and a transparent window
 * background around a layout resource. The two properties call the getters, so every read creates
 * a new Dialog rather than returning a shared one; the caller must keep the instance it gets in
 * order to dismiss it later. In each builder the title feature is requested before setContentView,
 * because Android requires window features to be requested before content is added.
 */
package app.alvatia.others.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ImageView
import app.alvatia.R

class MyDialog(var act: Context) {


    /**
     * Loading request progress dialog
     *
     * @return Dialog view for progress
     */
    @get:JvmName("progressDialogValue") val progressDialog: Dialog get() = getProgressDialog()
    /**
     * JvmName keeps these property getters from clashing on the JVM with the explicit
     * getProgressDialog and getNoInternetDialog functions, which would otherwise compile to the
     * same method name.
     */
    @get:JvmName("noInternetDialogValue") val noInternetDialog: Dialog get() = getNoInternetDialog()

    fun getProgressDialog(): Dialog {
        val dialog = Dialog(act)
        if (dialog.window != null) dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_progress)
        dialog.setCancelable(true)
        return dialog
    }


    /**
     * Dialog without title and with transparent background
     *
     * @param layout layout to show in the dialog
     *
     * @return Dialog view for the given layout
     */

    fun getMyDialog(layout: Int): Dialog {
        // Unlike the other builders, this one leaves cancelability at the Dialog default and adds
        // no listeners, so any close control in the layout must be wired by the caller.
        val dialog = Dialog(act)
        if (dialog.window != null) dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(layout)
        return dialog
    }

    fun getNoInternetDialog(): Dialog {
        val dialog = Dialog(act)
        if (dialog.window != null) dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_internet)
        dialog.setCancelable(true)
        // This lookup must follow setContentView; before it, findViewById finds no view and the
        // listener call would throw.
        dialog.findViewById<ImageView>(R.id.imgCancel).setOnClickListener {
            dialog.dismiss()
        }
        return dialog
    }

}
