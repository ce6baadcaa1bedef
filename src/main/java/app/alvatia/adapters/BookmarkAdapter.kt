/*
 * Shows bookmarked stories as cards in a RecyclerView, each bound from a Pies item in the stories
 * list. Binding fills the title, short text, like count and a Glide thumbnail, then wires the
 * listeners. A like tap flips the story's liked flag and count locally and sends a POST or DELETE
 * through requestModel. A bookmark tap sends a DELETE and removes the row from the list. Share and
 * card taps are passed to onPieClicked.
 */
package app.alvatia.adapters

import android.app.Activity
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.requestresponse.Pies

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

/**
 * activity serves as the inflater context and must be non-null when a row is bound, because Glide
 * is given activity!!; the like and bookmark handlers change stories in place.
 */
class BookmarkAdapter(var activity: Activity?,var stories:ArrayList<Pies>, var requestModel:RequestModel, var onPieClicked: OnPieClicked):
    RecyclerView.Adapter<BookmarkAdapter.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_new_bookmark_story,parent,false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each holder is kept out of recycling, so every row's listeners stay tied to the story
        // captured in this call.
        holder.setIsRecyclable(false)
        val story=stories[holder.adapterPosition]
        // For anonymous users, matched case-insensitively, the bookmark icon is disabled.
        if(UserPrefData.getUserType().equals("annonymous",true)){
            holder.itemView.findViewById<ImageView>(R.id.imgBookmark).isEnabled=false
        }
        // Only counts above one get the plural label: 0 shows "0 Like", 1 shows "1 Like" and 2
        // shows "2 Likes".
        if(story.likeCount!!>1){
            holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Likes"
        }else{
            holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Like"
        }
        // The blur placeholder is shown until the thumbnail loads.
        Glide.with(activity!!)
            .load(story.thumbnailImageUrl)
            .apply(RequestOptions().placeholder(R.drawable.new_blur_image))
            .into(holder.itemView.findViewById<RoundedImageView>(R.id.imgBackground))
        holder.itemView.findViewById<TextView>(R.id.txtTitle).text=story.title
        holder.itemView.findViewById<TextView>(R.id.txtShortDesc).text=story.shortContent

        // The animation is picked from the stored liked flag before any tap.
        if(story.liked){
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
        }else{
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
        }

        // The flag, count and label change at once, and the request is sent without waiting for
        // its result.
        holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener {
            if (story.liked) {
                story.liked = false
                story.likeCount--
                stories[holder.adapterPosition]=story!!
                if(story.likeCount!!>1){
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Likes"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Like"
                }
                // DELETE removes this user's like for the story's dbId; the other branch sends
                // POST to add it.
                requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId!!)
                holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
            } else {
                story.liked = true
                story.likeCount++
                stories[holder.adapterPosition]=story!!
                if(story.likeCount!!>1){
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Likes"
                }else{
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text=story.likeCount.toString()+ " Like"
                }
                requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId!!)
                holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
            }
            // Whichever animation the branch set plays once per tap.
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
        }


        holder.itemView.findViewById<ImageView>(R.id.imgBookmark)
            .setOnClickListener {
                // A second tap while the row is being removed finds no position and does nothing.
                if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                requestModel.AddRemoveBookmark(
                    HttpMethods.DELETE,
                    story.dbId!!)
                // The item is removed from the backing list before notifyItemRemoved, so
                // getItemCount already matches the removal the RecyclerView animates.
                stories.removeAt(holder.adapterPosition)
                notifyItemRemoved(holder.adapterPosition)
            }

        holder.itemView.findViewById<ImageView>(R.id.imgShare)!!.setOnClickListener {
            // Share passes the position from this bind along with the story.
            onPieClicked.onPieShare(position, story)
        }
        holder.itemView.findViewById<CardView>(R.id.main)!!.setOnClickListener {
            // Block repeated taps for two seconds
            it.isEnabled = false
            // A Handler made without a looper posts to the current thread's looper, so the card is
            // re-enabled on the UI thread.
            Handler().postDelayed(Runnable {
                it.isEnabled = true
            }, 2000)
            onPieClicked.onPieClick(position, story)
        }
    }

    override fun getItemCount(): Int {
        // The count shrinks as bookmark taps remove rows.
        return stories.size
    }
}
