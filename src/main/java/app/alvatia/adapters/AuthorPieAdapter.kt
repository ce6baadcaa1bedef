/*
 * Shows an author's pies as cards in a RecyclerView, each with title, short text, thumbnail, like
 * count, a like animation and a bookmark box. Each bind fills a card from its Pies entry and
 * attaches listeners that change that entry in place and send like or bookmark requests through
 * the shared RequestModel. Share and card taps go to the OnPieClicked callback. Binding and the
 * sign-in path read the activity with !!, so it must be non-null whenever they run.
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

class AuthorPieAdapter(
    var activity: Activity?,
    var stories: ArrayList<Pies>,
    var requestModel: RequestModel,
    var onPieClicked: OnPieClicked
) :
    RecyclerView.Adapter<AuthorPieAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.item_author_story, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Drops the bookmark listener so that setting isChecked on a later bind cannot fire the
     * previous story's listener and send its request. The image reset that follows swallows any
     * exception, including one from a null activity.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener(null)
        try {
            Utils.loadPieImage(
                activity!!,
                holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground),
                ""
            )
        } catch (e: Exception) {
        }
    }

    override fun onBindViewHolder(holder: AuthorPieAdapter.ViewHolder, position: Int) {
        // Marks the holder as not recyclable, so RecyclerView does not reuse it for another
        // position while this flag is set.
        holder.setIsRecyclable(false)
        val story = stories[holder.adapterPosition]
        holder.itemView.apply {
            // Picks the plural only above one: 0 and 1 show the like string, and 2 shows the likes
            // string.
            if (story.likeCount > 1) {
                findViewById<TextView>(R.id.txtLikes).text =
                    "${story.likeCount.toString()} ${activity?.getString(R.string.likes)}"
            } else findViewById<TextView>(R.id.txtLikes).text =
                "${story.likeCount.toString()} ${activity?.getString(R.string.like)}"

            Glide.with(activity!!)
                .load(story.thumbnailImageUrl)
                .apply(RequestOptions().placeholder(R.drawable.new_blur_image))
                .into(findViewById<RoundedImageView>(R.id.imgBackground))

            findViewById<TextView>(R.id.txtTitle).text = story.title
            findViewById<TextView>(R.id.txtShortDesc).text = story.shortContent
            findViewById<CheckBox>(R.id.imgBookmark).isChecked = story.bookmarked

            // The starting animation depends on the liked flag: new_unlike for a liked story,
            // new_like otherwise.
            if (story.liked) {
                findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
            } else {
                findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
            }

            // A tap flips liked and moves the count by one. For example, a liked story with 2
            // likes becomes unliked with 1, shows the like string and sends DELETE; liking sends
            // POST instead.
            findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener {
                if (story.liked) {
                    story.apply {
                        liked = false
                        likeCount--
                    }
                    // The story was changed in place by apply, so this stores the same object back
                    // at the holder's current position.
                    stories[holder.adapterPosition] = story
                    findViewById<TextView>(R.id.txtLikes).text = "${story.likeCount} ${activity?.getString(if (story.likeCount > 1) R.string.likes else R.string.like)}"
                    // The cast throws ClassCastException if dbId is not a String.
                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId as String)
                    findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
                } else {
                    story.apply {
                        liked = true
                        likeCount++
                    }
                    stories[holder.adapterPosition] = story
                    findViewById<TextView>(R.id.txtLikes).text = "${story.likeCount} ${activity?.getString(if (story.likeCount > 1) R.string.likes else R.string.like)}"
                    requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId as String)
                    findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
                }
                findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
            }

            // Sends POST when checked and DELETE when unchecked, after updating the story's
            // bookmarked flag.
            findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    story.bookmarked = true
                    stories[holder.adapterPosition] = story
                    requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
                } else {
                    story.apply {
                        bookmarked = false
                    }
                    stories[holder.adapterPosition] = story
                    requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
                }
            }

            // A tap toggles the box before this runs, so for a user type equal to "annonymous",
            // ignoring case, it shows the sign-in dialog and unchecks the box again.
            findViewById<CheckBox>(R.id.imgBookmark).setOnClickListener {
                if (UserPrefData.getUserType().equals("annonymous", true)) {
                    Utils().showSignInDialog(activity!!)
                    findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
                }
            }

            // A CheckBox keeps one checked-change listener, so this replaces the one set above. It
            // sends nothing for anonymous users, whose tap the click handler undoes.
            findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
                if (UserPrefData.getUserType().equals("annonymous", true)) return@setOnCheckedChangeListener
                if (isChecked) {
                    story.bookmarked = true
                    stories[holder.adapterPosition] = story
                    requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
                } else {
                    story.apply {
                        bookmarked = false
                    }
                    stories[holder.adapterPosition] = story
                    requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
                }
            }

            // Share and card taps pass the position given at bind time, not the holder's current
            // adapter position.
            findViewById<ImageView>(R.id.imgShare).setOnClickListener {
                onPieClicked.onPieShare(position, story)
            }

            findViewById<CardView>(R.id.main)!!.setOnClickListener {
                onPieClicked.onPieClick(position, story)
            }
        }
    }

    /**
     * Likes and bookmarks replace entries at an index and never change the list's size.
     */
    override fun getItemCount(): Int {
        return stories.size
    }
}
