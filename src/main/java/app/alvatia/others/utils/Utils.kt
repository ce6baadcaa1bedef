/*
 * Gathers Android helpers for sharing a pie's picture through send intents, prompting sign-in, and
 * loading images with Glide, including a blurred header copy. Sharing works in steps: Picasso
 * loads the pie's thumbnail into a target, getLocalBitmapUri writes the bitmap to a PNG file and
 * returns a content uri, and that uri goes into an ACTION_SEND intent with the title and a link.
 * In sharePies, the local readyBitmap is shared by the Picasso callback and the share-dialog click
 * listeners, so those listeners depend on the load finishing first. The companion functions need
 * no Utils instance; blurImage shrinks a bitmap and blurs it with RenderScript.
 */
package app.alvatia.others.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider

import app.alvatia.R
import app.alvatia.others.customeviews.MyMontserratMediumTextView
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.requestresponse.Pies
import app.alvatia.ui.activities.LandingActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target as GlideTarget
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.io.File
import java.io.FileOutputStream

/**
 * The instance methods keep no fields and take the Activity on every call.
 */
class Utils {

    /**
     * Shows a progress dialog, starts the thumbnail load and, on success, opens a chooser with the
     * image uri and text made of the title, a blank line and a link ending in the pie's dbId.
     */
    fun sharePies(activity: Activity, pie: Pies) {
        val myDialog = MyDialog(activity).getMyDialog(R.layout.dialog_progress)
        if (!myDialog.isShowing)
            myDialog.show()
        // Stays null until onBitmapLoaded assigns it; the Picasso callback and the click listeners
        // below all capture this same variable.
        var readyBitmap: Bitmap? = null

        // Picasso holds its target weakly; the screen's decor view keeps it until the picture is in.
        Picasso.with(activity).load(pie.thumbnailImageUrl).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                readyBitmap = bitmap

                if (myDialog.isShowing) myDialog.dismiss()

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                // getLocalBitmapUri returns null if writing the file or looking up the uri fails,
                // and then the stream extra is null.
                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(activity, readyBitmap!!))
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    pie.title + "\n\n https://share.example/feed-details/" + pie.dbId
                )
                activity.startActivity(Intent.createChooser(intent, "Share Pie"))
            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                if (myDialog.isShowing) myDialog.dismiss()
                Toast.makeText(activity, "Could not load the pie's picture", Toast.LENGTH_SHORT).show()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { activity.window.decorView.tag = it })


        val shareDialog = MyDialog(activity).getMyDialog(R.layout.dialog_share)

        shareDialog.findViewById<MyMontserratRegularTextView>(R.id.txtWhatsApp)
            .setOnClickListener {
                // Before the picture has loaded, readyBitmap is null, so the user gets a wait
                // toast instead of an intent.
                if (readyBitmap != null) {
                    val whatsappIntent = Intent(Intent.ACTION_SEND)
                    whatsappIntent.type = "image/*"
                    // setPackage limits the send to that one app; if it is missing, startActivity
                    // throws, and the catch below turns that into a toast.
                    whatsappIntent.setPackage("com.whatsapp")
                    whatsappIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        getLocalBitmapUri(activity, readyBitmap!!)
                    )
                    whatsappIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        pie.title + " https://share.example/feed-details/" + pie.dbId
                    )

                    try {
                        activity.startActivity(whatsappIntent)
                    } catch (ex: Exception) {
                        Toast.makeText(activity, "WhatsApp not installed", Toast.LENGTH_SHORT)
                            .show()
                    }
                } else
                    Toast.makeText(activity, "Please Wait..", Toast.LENGTH_SHORT).show()
            }

        shareDialog.findViewById<MyMontserratRegularTextView>(R.id.txtFacebook)
            .setOnClickListener {

            }

        shareDialog.findViewById<MyMontserratRegularTextView>(R.id.txtTwitter)
            .setOnClickListener {

            }

        shareDialog.findViewById<MyMontserratRegularTextView>(R.id.txtOther)
            .setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(activity, readyBitmap!!))
                // Same intent as the success path, but with two spaces between title and link.
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    pie.title + "  https://share.example/feed-details/" + pie.dbId
                )
                activity.startActivity(Intent.createChooser(intent, "Share Pie"))
            }
    }

    /**
     * Follows the same load-then-chooser path as sharePies, but the text is the title plus a fixed
     * app link with no pie id, and no share dialog is built.
     */
    fun shareOnlyImagePies(activity: Activity, pie: Pies) {
        val progress= MyDialog(activity).getMyDialog(R.layout.dialog_progress)
        if (!progress.isShowing)
            progress.show()

        var readyBitmap: Bitmap? = null
        // The progress dialog is dismissed on success and on failure, which also shows a toast.
        // As in sharePies, the screen's decor view keeps Picasso's weakly held target.
        Picasso.with(activity).load(pie.thumbnailImageUrl).into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                readyBitmap = bitmap

                if (progress.isShowing) progress.dismiss()

                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/*"
                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(activity, readyBitmap!!))
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    pie.title + "\n http://app.share.example/get-app"
                )
                activity.startActivity(Intent.createChooser(intent, "Share Pie"))
            }

            override fun onBitmapFailed(errorDrawable: Drawable?) {
                if (progress.isShowing) progress.dismiss()
                Toast.makeText(activity, "Could not load the pie's picture", Toast.LENGTH_SHORT).show()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { activity.window.decorView.tag = it })
    }

    // Writes the bitmap as a PNG into the app's pictures dir and returns a FileProvider uri for sharing
    fun getLocalBitmapUri(activity: Activity, bmp: Bitmap): Uri? {
        // Stays null if any step below throws, so callers get null rather than an exception.
        var bmpUri: Uri? = null
        try {
            // The name carries the current time in milliseconds, so each share writes a new file
            // instead of reusing one.
            val file = File(
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "share_image_" + System.currentTimeMillis() + ".png"
            )
            val out = FileOutputStream(file)
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out)
            out.close()
            // The authority is the package name plus ".provider" and must match a declared
            // FileProvider whose paths cover the pictures dir; otherwise getUriForFile throws, and
            // the catch leaves the result null.
            bmpUri = FileProvider.getUriForFile(
                activity, activity.packageName + ".provider", file
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bmpUri
    }

    /**
     * Shows the sign-in dialog; tapping its sign-in text opens LandingActivity with the extra
     * comingFrom set to inside.
     */
    fun showSignInDialog(activity: Activity) {
        val dialog = MyDialog(activity).getMyDialog(R.layout.dialog_signin)
        dialog.show()

        dialog.findViewById<MyMontserratMediumTextView>(R.id.txtSignIn).setOnClickListener {
            activity.startActivity(
                Intent(
                    activity,
                    LandingActivity::class.java
                ).putExtra("comingFrom", "inside")
            )
        }
    }

    companion object {
        /**
         * Shows a 20%-size thumbnail first, with the placeholder and error drawable set. When the
         * full image is ready, the listener sets it on img itself and passes its bitmap to
         * FastBlur with 25 for imgHeader.
         */
        fun loadUserImageWithBlurHeader(activity: Activity, url: String?, img:ImageView, imgHeader: ImageView) {
            try {
                Glide.with(activity).load(url).thumbnail(0.2f)
                    .apply(
                        RequestOptions().placeholder(R.drawable.dummy_logo).error(R.drawable.dummy_logo)
                    ).listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: GlideTarget<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide go on and show the error drawable.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: GlideTarget<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // onResourceReady returns true, which tells Glide the listener handled
                            // the result, so Glide won't set it on img; that is why it is set here
                            // by hand.
                            img.setImageDrawable(resource)
                            val blurTransformation = FastBlur()
                            // The safe cast yields null when the resource is not a BitmapDrawable,
                            // and that null is passed on as is.
                            blurTransformation.blurBitmap(activity,(resource as? BitmapDrawable)?.bitmap,25,imgHeader)
                            return true
                        }

                    }).into(img)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun blurImage(activity: Activity, drawable: Drawable?, radius: Int, imageView: ImageView) {

            // A null drawable, or one that is not a BitmapDrawable, makes this cast throw.
            val bitmap: Bitmap = (drawable as BitmapDrawable).bitmap
            // Downscale to a tenth before blurring
            val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                Math.round(bitmap.width * 0.1f),
                Math.round(bitmap.height * 0.1f),
                false
            )

            // Used as the output buffer, with the same size and config as the input.
            var blurredImage = Bitmap.createBitmap(scaledBitmap)

            val myRenderScript = RenderScript.create(activity)

            // U8_4 means four 8-bit channels per pixel, matching ARGB_8888 bitmaps; setRadius
            // below only accepts values above 0 and up to 25.
            val theIntrinsic = ScriptIntrinsicBlur.create(myRenderScript, Element.U8_4(myRenderScript))

            val tmpIn = Allocation.createFromBitmap(myRenderScript, scaledBitmap)
            val tmpOut = Allocation.createFromBitmap(myRenderScript, blurredImage)
            theIntrinsic.setRadius(radius.toFloat())
            theIntrinsic.setInput(tmpIn)
            theIntrinsic.forEach(tmpOut)
            // forEach writes the blurred pixels into tmpOut, and copyTo moves them back into the
            // Java bitmap.
            tmpOut.copyTo(blurredImage)
            // Each call makes and destroys its own RenderScript context, and destroy comes only
            // after the copy-back is done.
            myRenderScript.destroy()

            imageView.setImageBitmap(blurredImage)
        }

        fun loadPieImage(activity: Activity, img: ImageView, url: String) {
            try {
                // DiskCacheStrategy.ALL caches both the source data and the transformed result.
                // fitCenter scales the image to fit inside the view and keeps its aspect ratio.
                Glide.with(activity).load(url)
                    .apply(
                        RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter()
                    )
                    .into(img)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun loadCategoryImage(activity: Activity, img: ImageView, url: String) {
            // A 20%-size thumbnail shows while the full image loads; it uses no placeholder and
            // Glide's default caching.
            try {
                Glide.with(activity).load(url).thumbnail(0.2f)
                    .into(img)
            } catch (e: Exception) {
                // Exceptions from starting the load, such as Glide rejecting a destroyed activity,
                // are only printed, so the view keeps its current image.
                e.printStackTrace()
            }
        }
    }
}
