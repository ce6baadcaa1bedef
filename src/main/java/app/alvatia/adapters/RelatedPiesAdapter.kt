/*
 * Binds a list of related pies to RecyclerView cards showing a thumbnail, title, short text, like
 * count, like animation, bookmark box, and share and open controls. Like and bookmark taps change
 * the Pies object in place and write it back into stories. They then send a POST to add or a
 * DELETE to remove through requestModel, without waiting for a reply. Share and card taps go to
 * onPieClicked with the position and the pie. Anonymous users get a sign-in dialog instead of a
 * bookmark request.
 */
package app.alvatia.adapters

import android.app.Activity
import android.os.Handler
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
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList

class RelatedPiesAdapter(var activity: Activity?, var stories: ArrayList<Pies>, var requestModel: RequestModel, var onPieClicked: OnPieClicked
) : RecyclerView.Adapter<RelatedPiesAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.item_new_related_story, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The holder is flagged as not recyclable, so RecyclerView keeps its view out of the reuse
        // pool while the flag is set.
        holder.setIsRecyclable(false)

        val pieDetail = stories[holder.adapterPosition]
        // Only counts above one get the plural label: 2 gives "2 Likes", while 1 and 0 give "1
        // Like" and "0 Like".
        if (pieDetail.likeCount > 1) {
            holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Likes"
        } else {
            holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Like"
        }


        Utils.loadPieImage(activity!!, holder.itemView.findViewById<RoundedImageView>(R.id.imgRelatedBackground), pieDetail.thumbnailImageUrl)

        holder.itemView.findViewById<TextView>(R.id.txtTitle).text = pieDetail.title
        holder.itemView.findViewById<TextView>(R.id.txtShortDesc).text = pieDetail.shortContent

        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = pieDetail.bookmarked

        // The idle animation follows the current state: a liked pie loads new_unlike, and an
        // unliked one loads new_like.
        if (pieDetail.liked) {
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
        } else {
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
        }

        holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener {
            // Unliking lowers the count by one and sends a DELETE, while liking raises it and
            // sends a POST, so a count of 3 becomes 2 or 4. The label is rebuilt with the same
            // plural rule, then the animation for that action is loaded and played.
            if (pieDetail.liked) {
                pieDetail.liked = false
                pieDetail.likeCount = pieDetail.likeCount - 1
                // The same object is written back at the bound position, so stories holds the new
                // liked flag and count.
                stories.set(position, pieDetail)
                if (pieDetail.likeCount > 1) {
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Likes"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Like"
                }
                requestModel.AddRemoveLikePie(HttpMethods.DELETE, pieDetail.dbId)
                holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
            } else {
                pieDetail.liked = true
                pieDetail.likeCount = pieDetail.likeCount + 1
                stories.set(position, pieDetail)
                if (pieDetail.likeCount > 1) {
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Likes"
                } else {
                    holder.itemView.findViewById<TextView>(R.id.txtLikes).text = pieDetail.likeCount.toString() + " Like"
                }
                requestModel.AddRemoveLikePie(HttpMethods.POST, pieDetail.dbId)
                holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
            }
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
        }
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                pieDetail.bookmarked = true
                stories.set(holder.adapterPosition, pieDetail)
                requestModel.AddRemoveBookmark(HttpMethods.POST, pieDetail.dbId)
            } else {
                pieDetail.bookmarked = false
                stories.set(holder.adapterPosition, pieDetail)
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, pieDetail.dbId)
            }
        }

        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnClickListener {
            // For anonymous users a checked box is set back to unchecked after the sign-in dialog
            // opens; the listener below sends nothing for them.
            if (UserPrefData.getUserType().equals("annonymous", true)) {
                Utils().showSignInDialog(activity!!)
                holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
            }
        }
        // A CheckBox toggles and fires this listener before its click listener runs. For users who
        // are not anonymous, it stores the new bookmark flag and sends a POST when checked or a
        // DELETE when unchecked.
        holder.itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener { buttonView, isChecked ->
            if (UserPrefData.getUserType().equals("annonymous", true)) return@setOnCheckedChangeListener
            if (isChecked) {
                pieDetail.bookmarked = true
                stories.set(holder.adapterPosition, pieDetail)
                requestModel.AddRemoveBookmark(HttpMethods.POST, pieDetail.dbId)
            } else {
                pieDetail.bookmarked = false
                stories.set(holder.adapterPosition, pieDetail)
                requestModel.AddRemoveBookmark(HttpMethods.DELETE, pieDetail.dbId)
            }
        }

        // Share passes the position captured at bind time, together with the pie, to onPieClicked.
        holder.itemView.findViewById<ImageView>(R.id.imgShare).setOnClickListener {
            onPieClicked.onPieShare(position, pieDetail)
        }
        holder.itemView.findViewById<CardView>(R.id.mainrow).setOnClickListener {
            // Block repeated taps for two seconds
            it.isEnabled = false
            Handler().postDelayed({ it.isEnabled = true }, 2000)
            // The open request is forwarded at once; only further taps fall inside the disabled
            // window.
            onPieClicked.onPieClick(position, pieDetail)
        }
    }

    /**
     * The count reads stories directly, so changes to that list appear only after a notify call on
     * the adapter.
     */
    override fun getItemCount(): Int {
        return stories.size
    }


    /**
     * The holder keeps no fields; every child view is looked up through itemView on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
