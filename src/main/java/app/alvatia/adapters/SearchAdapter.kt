/*
 * Shows search results as cards, each bind filling one card from one Pies entry (title, short
 * text, thumbnail, like count, bookmark state) and wiring its controls. Like and bookmark taps
 * first update the story, the stories list and the card, then go through requestModel: POST adds
 * and DELETE removes. Share and card taps go to onPieClicked with the bound position and story.
 * Anonymous users get a sign-in dialog instead of a bookmark request.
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
 * activity must be non-null when images load or the sign-in dialog opens, because those calls use
 * activity!!. The like and bookmark handlers change stories in place.
 */
class SearchAdapter(var activity: Activity?, var stories: ArrayList<Pies>, var requestModel: RequestModel, var onPieClicked: OnPieClicked) :
    RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_new_search_story, parent, false)
        return ViewHolder(view)
    }

    /**
     * The bookmark listener is detached first, so the isChecked assignment in the next bind cannot
     * fire a listener that still holds the previous story. Any exception from resetting the image
     * is ignored.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener(null)
        try{
            Utils.loadPieImage(activity!!,  holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground), "")
        }catch (e:Exception){
        }
    }

    override fun getItemCount() = stories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This holder is kept out of the recycle pool, so its views and their listeners stay with
        // this item.
        holder.setIsRecyclable(false)
        var story = stories[holder.adapterPosition]


        // The plural is used only above one: 2 gives "2 Likes", while 1 and 0 give "1 Like" and "0
        // Like".
        if (story.likeCount>1)
            holder.itemView.findViewById<TextView>(R.id.txtLikes).setText("${story.likeCount} Likes")
        else
            holder.itemView.findViewById<TextView>(R.id.txtLikes).setText("${story.likeCount} Like")

        Glide.with(activity!!).load(story.thumbnailImageUrl).apply(RequestOptions().placeholder(R.drawable.new_blur_image)).into(holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground))

        holder.itemView.findViewById<TextView>(R.id.txtTitle).setText(story.title)

        holder.itemView.findViewById<TextView>(R.id.txtShortDesc).setText(story.shortContent)

        // This is set before this bind attaches its bookmark listener, so restoring the saved
        // state sends no request.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = story.bookmarked

        if(story.liked){
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
        }else{
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
        }


        // The like button toggles at once. With likeCount 5 and liked true, a tap sets liked
        // false, shows "4 Likes" and sends DELETE; the next tap brings back 5 and sends POST. The
        // story is written back at the holder's adapter position at tap time.
        holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener {

                if (story.liked) {
                    story.liked = false
                    story.likeCount--
                    stories[holder.adapterPosition] = story
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).setText(if (story.likeCount > 1) "${story.likeCount} Likes" else "${story.likeCount} Like")
                    // dbId must be a non-null String here; any other value makes the cast throw
                    // inside the click handler.
                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId as String)
                    holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
                } else {
                    story.liked = true
                    story.likeCount++
                    stories[holder.adapterPosition] = story
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).setText(if (story.likeCount > 1) "${story.likeCount} Likes" else "${story.likeCount} Like")
                    requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId as String)
                    holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
                }
                // Plays the animation that the branch above has just set.
                holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
        }


        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                story.bookmarked = true
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
            } else {
                story.bookmarked = false
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
            }
        }


        // A tap toggles the box and fires the checked-change listener before this click handler
        // runs. For a user whose type matches "annonymous" (ignoring case) the listener below sends
        // nothing, so neither the toggle nor the reset to false reaches the server.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnClickListener {
            if(UserPrefData.getUserType().equals("annonymous",true)) {
                Utils().showSignInDialog(activity!!)
                holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
            }

        }


        // The checked state picks the request: checked sends POST and unchecked sends DELETE. The
        // story's bookmarked flag is updated and written back into stories before the request is
        // sent.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (UserPrefData.getUserType().equals("annonymous", true)) return@setOnCheckedChangeListener
            if (isChecked) {
                story.bookmarked = true
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
            } else {
                story.bookmarked = false
                stories[holder.adapterPosition] = story
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
            }
        }

        // This uses the position captured at bind time, not the holder's current adapter position
        // that the like and bookmark handlers write to.
        holder.itemView.findViewById<ImageView>(R.id.imgShare).setOnClickListener {
            onPieClicked.onPieShare(position, story)
        }

        holder.itemView.findViewById<CardView>(R.id.main).setOnClickListener {
            onPieClicked.onPieClick(position,story)
        }
    }

    public class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
