/*
 * Shows a list of story cards (thumbnail, title, short text, like count, like animation and
 * bookmark box) from the stories list, and sends like and bookmark changes through requestModel.
 * Each tap updates the Pies object in place and writes it back into the list at the holder's
 * current position, so a rebind shows the new state without a reload. Share and card taps go to
 * onPieClicked with the position and story captured at bind time. Rows are bound with views looked
 * up by id on every bind, so any layout id change must be made here too.
 */
package app.alvatia.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

import java.util.ArrayList

/**
 * Needs a non-null activity whenever rows are created, bound or recycled, since it is used for
 * inflation and as the image loading context.
 */
class CategoryFeedsAdapter(
    var activity: Activity?,
    var stories: ArrayList<Pies>,
    var requestModel: RequestModel,
    var onPieClicked: OnPieClicked
) : RecyclerView.Adapter<CategoryFeedsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.item_new_category_feeds, parent, false)
        )
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Detaching the listener first stops a later isChecked change on this reused view from
        // sending a bookmark request for the story it showed before.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener(null)
        try {
            Utils.loadPieImage(activity!!, holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground), "")
        } catch (e: Exception) {
            // clearing the image of a recycled row is best effort
        }
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Marks the row as not recyclable, so each row keeps the listeners and the captured story
        // set up here.
        holder.setIsRecyclable(false)
        // The listeners below read holder.adapterPosition again when they run, so they write back
        // to the story's index at click time.
        val story = stories[holder.adapterPosition]
        holder.itemView.findViewById<TextView>(R.id.txtLikes).text = "" + story.likeCount
        Glide.with(activity!!).load(story.thumbnailImageUrl).apply(RequestOptions().fitCenter().placeholder(R.drawable.new_blur_image)).into(holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground))
        holder.itemView.findViewById<TextView>(R.id.txtTitle).text = story.title
        holder.itemView.findViewById<TextView>(R.id.txtShortDesc).text = story.shortContent
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = story.bookmarked
        // The animation loaded before any tap depends only on the stored liked flag.
        if (story.liked) {
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
        } else {
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
        }

        // Toggles the like locally and on the server at once; for example, liked with likeCount 5
        // becomes unliked with 4 and a DELETE request, while unliked with 5 becomes liked with 6
        // and a POST. The count shown is updated from the same object before the request is sent.
        holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener {
            if (story.liked) {
                story.liked = false
                story.likeCount--
                stories[holder.adapterPosition] = story
                (holder.itemView.findViewById<TextView>(R.id.txtLikes)).text = "" + story.likeCount
                // story.dbId must be set, or the !! throws inside the click.
                requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId!!)
                (holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike)).setAnimation(R.raw.unlike)
            } else {
                story.liked = true
                story.likeCount++
                stories[holder.adapterPosition] = story
                (holder.itemView.findViewById<TextView>(R.id.txtLikes)).text = "" + story.likeCount
                requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId!!)
                (holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike)).setAnimation(R.raw.new_like)
            }
            (holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike)).playAnimation()
        }

        // Sends POST when checked and DELETE when unchecked, always writing the flag back to the
        // list first.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                story.bookmarked = true
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId!!)
            } else {
                story.bookmarked = false
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId!!)
            }
        }
        // CompoundButton toggles, and so runs the checked-change listener, before this click
        // handler. The listener below, which replaces the one above, sends nothing for an anonymous
        // user, so neither the toggle nor the reset to false reaches the server.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnClickListener {
            if (UserPrefData.getUserType().equals("annonymous", true)) {
                Utils().showSignInDialog(activity!!)
                holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
            }

        }
        // Running with the checked state already toggled, this listener leaves both the list and
        // the server untouched for anonymous users.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (UserPrefData.getUserType().equals("annonymous", true)) return@setOnCheckedChangeListener
            if (isChecked) {
                story.bookmarked = true
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId!!)
            } else {
                story.bookmarked = false
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId!!)
            }
        }





        // Passes the bind-time position, not the current adapter position.
        holder.itemView.findViewById<ImageView>(R.id.imgShare).setOnClickListener {
            onPieClicked.onPieShare(position, story)
        }
        holder.itemView.findViewById<CardView>(R.id.rlData).setOnClickListener {
            onPieClicked.onPieClick(position, story)
        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
