/*
 * Loads typefaces from font files packaged in the app's assets. Each function takes an
 * AssetManager and returns a new Typeface from one fixed path under fonts/; the caller applies it
 * to its own views.
 */
package app.alvatia.others.customeviews

import android.content.res.AssetManager
import android.graphics.Typeface

object CustomFont {

    /**
     * Despite the set prefix, nothing is set here. Every call builds a fresh Typeface, so a caller
     * that reuses a font can keep the returned object.
     */
    fun setMavenProFont(assetManager: AssetManager): Typeface {
        return Typeface.createFromAsset(assetManager, "fonts/MavenPro.ttf")
    }

    fun setMontserratRegularFont(assetManager: AssetManager): Typeface {
        return Typeface.createFromAsset(assetManager, "fonts/Montserrat-Regular.ttf")
    }

    fun setMontserratSemiBoldFont(assetManager: AssetManager): Typeface {
        return Typeface.createFromAsset(assetManager, "fonts/Montserrat-SemiBold.ttf")
    }

    fun setMontserratMediumFont(assetManager: AssetManager): Typeface {
        return Typeface.createFromAsset(assetManager, "fonts/Montserrat-Medium.ttf")
    }

    fun setCaveatFont(assetManager: AssetManager): Typeface {
        return Typeface.createFromAsset(assetManager, "fonts/Caveat-Bold.ttf")
    }

}
