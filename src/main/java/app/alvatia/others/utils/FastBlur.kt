package app.alvatia.others.utils

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView

/**
 * Blurs a bitmap the way Utils.blurImage does: shrunk to a tenth, then ScriptIntrinsicBlur
 * (radius above 0 and up to 25).
 */
class FastBlur {

    /**
     * Sets the blurred copy into imageView. Nothing happens without a context or a bitmap.
     */
    fun blurBitmap(context: Context?, bitmap: Bitmap?, radius: Int, imageView: ImageView) {
        if (context == null || bitmap == null)
            return
        imageView.setImageBitmap(blurBitmap(context, bitmap, radius))
    }

    /**
     * Returns a blurred copy a tenth of the size. Where RenderScript cannot run, the shrunk copy
     * comes back unblurred.
     */
    fun blurBitmap(context: Context, bitmap: Bitmap, radius: Int): Bitmap? {
        val scaled = Bitmap.createScaledBitmap(
            bitmap,
            Math.max(1, Math.round(bitmap.width * 0.1f)),
            Math.max(1, Math.round(bitmap.height * 0.1f)),
            false
        ).copy(Bitmap.Config.ARGB_8888, true)

        return try {
            val blurred = Bitmap.createBitmap(scaled.width, scaled.height, Bitmap.Config.ARGB_8888)
            val rs = RenderScript.create(context)
            val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            val tmpIn = Allocation.createFromBitmap(rs, scaled)
            val tmpOut = Allocation.createFromBitmap(rs, blurred)
            theIntrinsic.setRadius(radius.toFloat())
            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            tmpOut.copyTo(blurred)
            rs.destroy()
            blurred
        } catch (e: Throwable) {
            scaled
        }
    }
}
