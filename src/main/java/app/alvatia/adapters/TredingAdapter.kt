/*
 * Shows trending stories as rounded thumbnails in a RecyclerView. Each item's thumbnailImageUrl is
 * loaded at bind time, and taps go to onPieClicked with the bound position and story.
 */
package app.alvatia.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies

import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

class TredingAdapter(
    var activity: Activity?,
    var stories: ArrayList<Pies>,
    var onPieClicked: OnPieClicked
) :
    RecyclerView.Adapter<TredingAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.content_trending_of_the_day, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder is kept out of recycling, so each item keeps its own view and click listener.
        holder.setIsRecyclable(false)
        var image = stories[position]
         // Any exception from the load is swallowed, including a null activity hitting !!, so
         // binding goes on without the thumbnail.
         try {
              Utils.loadPieImage(activity!!, holder.itemView.findViewById<RoundedImageView>(R.id.imgTrendingOftheday), image.thumbnailImageUrl)
         }catch (e:Exception){
         }
        holder.itemView.findViewById<RoundedImageView>(R.id.imgTrendingOftheday).setOnClickListener {
            onPieClicked.onPieClick(position, image)
        }

    }

    override fun getItemCount() = stories.size

    public class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
