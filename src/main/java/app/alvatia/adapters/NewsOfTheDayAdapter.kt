/*
 * Feeds a ViewPager with one page per news-of-the-day entry in array, each showing the entry's
 * thumbnail and a share control. instantiateItem inflates and attaches a page and returns that
 * view as the page key. isViewFromObject matches pages by identity with that key, and destroyItem
 * detaches the same view.
 */
package app.alvatia.adapters

import android.app.Activity
import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.alvatia.R
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList

class NewsOfTheDayAdapter(var activity: Activity, var array: ArrayList<Pies.NewsOfTheDay>, var onPieClicked: OnPieClicked) : PagerAdapter() {

    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun instantiateItem(collection: View, position: Int): Any {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.content_news_of_the_day, null)

        // If loading the image throws, the exception is dropped and the page is still added
        // without the picture.
        try {
            Utils.loadPieImage(activity, view.findViewById<RoundedImageView>(R.id.imageNewsOfTheDataView), array[position].thumbnailImageUrlVo)
        } catch (e: Exception) {
        }

        view.findViewById<LinearLayout>(R.id.llNewsOfTheDataShare).setOnClickListener {
            // The share payload is a new Pies holding only a fixed title and the entry's two image
            // URLs, flagged as image-only, and is handed to onPieShare with the page position.
            val response = Pies()
            response.title = "Alvatia"
            response.onlyImagePie = true
            response.thumbnailImageUrl = array[position].thumbnailImageUrlVo
            response.fullImageUrl = array[position].fullImageUrlVo
            onPieClicked.onPieShare(position, response)
        }

        (collection as ViewPager).addView(view, 0)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj as View
    }

    override fun getCount(): Int {
        return array.size
    }

    /**
     * Returning null means the adapter saves no state of its own.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
