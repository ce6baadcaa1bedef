/*
 * Shows a list of tag categories as cards, each with a name, a thumbnail and a Lottie follow
 * toggle. Tapping the toggle flips the category's isSubscribed flag and tells onCategoryAction. It
 * then sends a POST or DELETE for the tag id through requestModel and subscribes or unsubscribes a
 * Firebase Cloud Messaging topic built from the tag name. Card taps go to the shared
 * clickListener, which can find the row from the card's tag.
 */
package app.alvatia.adapters

import android.app.Activity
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
import app.alvatia.others.onCategoryAction
import app.alvatia.requestresponse.GetAllTagResponse

import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.messaging.FirebaseMessaging
import com.squareup.picasso.Picasso

class CategoriesAdapter(
    private val context: Activity?,
    private var categories: ArrayList<GetAllTagResponse.Category>,
    var requestModel: RequestModel,
    var onCategoryAction: onCategoryAction,
    var clickListener: View.OnClickListener
) :
    RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Holders are never reused, so each row keeps the listeners and the position captured at
        // its own bind.
        holder.setIsRecyclable(false)
        val category = categories[position]
        val mainview = holder.itemView
        mainview.findViewById<TextView>(R.id.txtCategoryName).text = category.tagName

        // The starting animation follows the stored subscription state. Before any tap, it is
        // unfollow when subscribed and follow otherwise.
        if (category.isSubscribed) {
            mainview.findViewById<LottieAnimationView>(R.id.chkFollow)
                .setAnimation(R.raw.unfollow)
        } else {
            mainview.findViewById<LottieAnimationView>(R.id.chkFollow)
                .setAnimation(R.raw.follow)
        }

        // If Picasso throws, the exception is discarded and the image view keeps whatever it
        // showed before.
        try {
            Picasso.with(context).load(category.thumbnailImageUrl)
                .into(mainview.findViewById<ImageView>(R.id.imgCategoryImage))
        } catch (e: java.lang.Exception) {

        }

        // The listener captures this bind's category object and position, and it changes that
        // object in place.
        mainview.findViewById<LottieAnimationView>(R.id.chkFollow).setOnClickListener {

            if (category.isSubscribed) {
                onCategoryAction.OnUnSelect()
                category.isSubscribed = false
                categories.set(position, category)
                // The cast throws ClassCastException if the category id is not a String.
                requestModel.AddRemoveTag(HttpMethods.DELETE, category.id as String)
                mainview.findViewById<LottieAnimationView>(R.id.chkFollow)
                    .setAnimation(R.raw.unfollow)
                unsubscribeTopic(category.tagName)
            } else {
                onCategoryAction.onSelect()
                category.isSubscribed = true
                categories.set(position, category)
                requestModel.AddRemoveTag(HttpMethods.POST, category.id as String)
                mainview.findViewById<LottieAnimationView>(R.id.chkFollow)
                    .setAnimation(R.raw.follow)
                subscribeTopic(category.tagName)
            }

            mainview.findViewById<LottieAnimationView>(R.id.chkFollow).playAnimation()
        }

        // The shared clickListener has no position argument, so it must read the row index from
        // the view's tag.
        mainview.findViewById<CardView>(R.id.main).tag = position
        mainview.findViewById<CardView>(R.id.main).setOnClickListener(clickListener)
    }

    /**
     * Builds the topic name by adding the tag name, with spaces removed and lowercased, to
     * "android". For example, "Street Food" becomes "androidstreetfood". The completion result is
     * read but not used.
     */
    private fun subscribeTopic(name: String) {
        var tag = "android"
        if (name.contains(" ")) {
            tag = tag + name.replace(" ", "").toLowerCase()
        } else {
            tag = tag + name.toLowerCase()
        }

        FirebaseMessaging.getInstance().subscribeToTopic(tag)
            .addOnCompleteListener { task ->
                task.isSuccessful
            }
    }

    /**
     * Builds the topic name exactly as subscribeTopic does, so it unsubscribes the same topic that
     * was subscribed.
     */
    private fun unsubscribeTopic(name: String) {
        var tag = "android"
        if (name.contains(" ")) {
            tag = tag + name.replace(" ", "").toLowerCase()
        } else {
            tag = tag + name.toLowerCase()
        }

        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag)
            .addOnCompleteListener { task ->
                task.isSuccessful
            }
    }

    override fun getItemCount(): Int = categories.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
