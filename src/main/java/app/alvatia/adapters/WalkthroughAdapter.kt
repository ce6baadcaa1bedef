/*
 * Builds walkthrough pages for a ViewPager from three parallel arrays, where page i shows
 * image[i], title[i] and desc[i]. The page count comes from title alone, so desc and image must be
 * at least as long or instantiateItem throws. Each page view is added to the pager and also
 * returned as its key. isViewFromObject matches that key by equality, and destroyItem removes it
 * from the pager.
 */
package app.alvatia.adapters

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.alvatia.R
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.customeviews.MyMontserratSemiBoldTextView

class WalkthroughAdapter(var  activity: Activity, var title:Array<String>, var desc:Array<String>, var image:IntArray)  : PagerAdapter() {

    override fun getCount(): Int = title.size
    /**
     * Returns null, so the adapter saves no state of its own.
     */
    override fun saveState(): Parcelable?  = null

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == (`object` as View)

    override fun destroyItem(collection: View, position: Int, view: Any) = (collection as ViewPager).removeView(view as View)

    override fun instantiateItem(collection: View, position: Int): Any {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout: View = inflater.inflate(R.layout.content_walkthrough, null)

        var title = this.title[position]
        var desc = this.desc[position]
        var image = this.image[position]

        layout.findViewById<ImageView>(R.id.img).setImageResource(image)
        layout.findViewById<MyMontserratSemiBoldTextView>(R.id.txtTitle).setText(title)
        layout.findViewById<MyMontserratRegularTextView>(R.id.txtDesc).setText(desc)

        (collection as ViewPager).addView(layout, 0)
        return layout
    }

}
