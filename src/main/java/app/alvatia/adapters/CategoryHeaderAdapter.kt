/*
 * Builds one header page per story for a ViewPager: background image, title and a comma-joined tag
 * line, with a tap on the image reported to onPieClicked. instantiateItem inflates and adds the
 * page view and returns that view as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes the same object. Nothing is saved across state restores.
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
import app.alvatia.others.customeviews.MyMontserratSemiBoldTextView
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies

import java.util.ArrayList

class CategoryHeaderAdapter(var activity: Activity, var stories: ArrayList<Pies>, var onPieClicked: OnPieClicked) : PagerAdapter() {
    /**
     * Removes the view that instantiateItem added for this page.
     */
    override fun destroyItem(container: View, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as View)
    }

    override fun instantiateItem(collection: View, position: Int): Any {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layout = inflater.inflate(R.layout.content_category_header, null)
        val story = stories[position]
        Utils.loadPieImage(activity, layout.findViewById<ImageView>(R.id.imgBackground), story.thumbnailImageUrl)
        layout.findViewById<MyMontserratSemiBoldTextView>(R.id.txtTitle).text = story.title
        // Only a non-empty tag list sets the tag text; otherwise the layout's own text stays.
        if (story.tagNames != null) {
            val str = story.tagNames
            if (str!!.isNotEmpty()) {
                var categoryTags = ""
                // Joins tags with ", " and then drops the trailing separator, so ["A", "B"] gives
                // "A, B, " and then "A, B".
                for (it in str) {
                    categoryTags += "$it, "
                }
                categoryTags = categoryTags.substring(0, categoryTags.length - 2)
                layout.findViewById<MyMontserratSemiBoldTextView>(R.id.txtCategoryTag).text = categoryTags
            }
        }
        layout.findViewById<ImageView>(R.id.imgBackground).setOnClickListener {
            onPieClicked.onPieClick(position, story)
        }


        (collection as ViewPager).addView(layout, 0)
        return layout
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return stories.size
    }

    /**
     * Returns no saved state, so nothing about the pages is stored when the pager saves its state.
     */
    override fun saveState(): Parcelable? {
        return null
    }

}
