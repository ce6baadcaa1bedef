/*
 * Shows a list of Pies in a RecyclerView, using one of three row layouts: a pie row with like,
 * bookmark and share controls, a news-of-the-day row that holds a horizontal ViewPager, and an
 * image-only pie row with like and share. getItemViewType picks the layout from each story's
 * onlyImagePie flag and newsOfTheDay list, onCreateViewHolder inflates that layout, and
 * onBindViewHolder hands the position to the holder's onBind. Like and bookmark taps change the
 * story object in the shared stories list, update the row's views at once, and then send the
 * change through requestModel. Share and open taps go to onPieClicked, and onViewRecycled detaches
 * the bookmark listener and stops the like animation of a pie row.
 */
package app.alvatia.adapters

import android.app.Activity
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import app.alvatia.R
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.FollowUseWrapHeightViewPager
import app.alvatia.others.UserPrefData
import app.alvatia.others.customeviews.MyMontserratRegularTextView
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.Pies

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.makeramen.roundedimageview.RoundedImageView

/**
 * Each holder reads the shared stories list on every bind, and the tap handlers change those story
 * objects in place. activity is nullable, but the bind code dereferences it with !!, so it must be
 * set whenever rows are bound.
 */
class StoriesAdapterWithoutPoll(var activity: Activity?, var stories: ArrayList<Pies>, var requestModel: RequestModel, var onPieClicked: OnPieClicked) : RecyclerView.Adapter<BaseViewHolder>() {
    /**
     * These values are returned by getItemViewType and compared in onCreateViewHolder, where any
     * value other than PIE_VIEW or NEWS_OF_THE_DAY_VIEW gets the image-only layout.
     */
    val PIE_VIEW = 0
    val NEWS_OF_THE_DAY_VIEW = 1
    val ONLY_IMAGE_PIE = 2

    /**
     * The onlyImagePie flag and the newsOfTheDay list choose the type. With the flag true and the
     * list null or empty, the row is ONLY_IMAGE_PIE. With the flag false and the list non-empty,
     * it is NEWS_OF_THE_DAY_VIEW. When both are set, or neither is, the row falls through to
     * PIE_VIEW.
     */
    override fun getItemViewType(position: Int): Int {
        if (stories[position].onlyImagePie && (stories[position].newsOfTheDay == null || stories[position].newsOfTheDay.isEmpty())) {
            return ONLY_IMAGE_PIE
        } else if (stories[position].newsOfTheDay != null && !stories[position].newsOfTheDay.isEmpty() && !stories[position].onlyImagePie) {
            return NEWS_OF_THE_DAY_VIEW
        } else {
            return PIE_VIEW
        }
    }

    /**
     * Each layout is inflated with attachToRoot false, because the RecyclerView adds the item view
     * to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder
        if (viewType == PIE_VIEW) {
            holder = PieViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_story_without_poll, parent, false))
        } else if (viewType == NEWS_OF_THE_DAY_VIEW) {
            holder = NewsOfTheDayViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_news_of_the_day, parent, false))
        } else {
            holder = OnlyImagePieViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_only_single_pie, parent, false))
        }
        return holder
    }

    /**
     * Only pie rows are cleaned up here. Removing the bookmark listener stops it from acting on
     * the old story when the view is reused. Cancelling the like animation and clearing its
     * composition drops the animation that was loaded for the old story. The safe calls allow for
     * a view that is not found.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PieViewHolder) {
            holder.itemView.findViewById<CheckBox>(R.id.imgBookmark)?.setOnCheckedChangeListener(null)
            holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike)?.cancelAnimation()
            val drawable = holder.itemView.findViewById<LottieAnimationView>(R.id.imgLike)?.drawable
            if (drawable is LottieDrawable) {
                drawable.clearComposition()
            }
        }
    }

    /**
     * The position passed here is captured by the holder's click listeners and used later to index
     * stories and to report taps.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.onBind(position)
    }

    override fun getItemCount(): Int {
        return stories.size
    }

    /**
     * Each onBind replaces every listener on the row, so the listeners always hold the story and
     * position from the latest bind.
     */
    inner class PieViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            val story = stories[position]
            // The suffix depends on the count: 2 gives "2 Likes", while 1 gives "1 Like" and 0
            // gives "0 Like".
            if (story.likeCount > 1) {
                itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Likes"
            } else {
                itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Like"
            }
            itemView.findViewById<TextView>(R.id.txtShortDesc).text = story.shortContent
            // The checked state is set before a new checked-change listener is attached, so
            // binding never sends a bookmark request. The stale listener is cleared first, as a
            // changed row is bound again without passing through onViewRecycled.
            itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = story.bookmarked
            // An exception from loading the thumbnail is ignored, so the like, bookmark and share
            // listeners below are still attached.
            try {
                Utils.loadPieImage(activity!!, itemView.findViewById(R.id.imgPie), story.thumbnailImageUrl)
            } catch (e: Exception) {
            }

            // This only loads the animation for the current state, without playing it. A liked
            // story shows new_unlike and any other story shows new_like.
            if (story.liked) {
                itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_unlike)
            } else {
                itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
            }

            // The row is updated before the request goes out. For example, a liked story with 5
            // likes becomes unliked with 4, shows "4 Likes" and sends a DELETE. An unliked story
            // with 1 like becomes liked with 2, shows "2 Likes" and sends a POST. The story is the
            // same object that is held in stories, so a later rebind shows the new state.
            itemView.findViewById<LottieAnimationView>(R.id.imgLike).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (story.liked) {
                        story.liked = false
                        story.likeCount--
                        stories[position] = story
                        if (story.likeCount > 1) {
                            itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Likes"
                        } else {
                            itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Like"
                        }
                        // The cast requires dbId to be a non-null String, and the tap throws
                        // otherwise. The same cast is used by every like and bookmark request in
                        // this adapter.
                        requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId as String)
                        itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.unlike)
                    } else {
                        story.liked = true
                        story.likeCount++
                        stories[position] = story
                        if (story.likeCount > 1) {
                            itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Likes"
                        } else {
                            itemView.findViewById<TextView>(R.id.txtLikes).text = story.likeCount.toString() + " Like"
                        }
                        requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId as String)
                        itemView.findViewById<LottieAnimationView>(R.id.imgLike).setAnimation(R.raw.new_like)
                    }
                    // This plays whichever animation the branch above has just set.
                    itemView.findViewById<LottieAnimationView>(R.id.imgLike).playAnimation()
                }
            })
            // For a signed-in user, checking the box sends a POST and unchecking it sends a
            // DELETE, and the story's bookmarked flag is updated first. The listener also runs
            // when isChecked is changed by code while it is attached.
            itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // A signed-out tap, which the click listener below undoes, sends nothing.
                    if (TextUtils.isEmpty(UserPrefData.getUserType()) || UserPrefData.getUserType().equals("annonymous", ignoreCase = true) || UserPrefData.getUserType().equals("userType", ignoreCase = true)) return
                    if (isChecked) {

                        story.bookmarked = true
                        stories[position] = story
                        requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
                    } else {
                        story.bookmarked = false
                        stories[position] = story
                        requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
                    }
                }
            })
            itemView.findViewById<CheckBox>(R.id.imgBookmark).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // An empty user type, "annonymous" or "userType" counts as signed out. The
                    // CheckBox has already toggled and run its checked-change listener, which sent
                    // nothing for them, before this click listener runs and resets it to false.
                    if (TextUtils.isEmpty(UserPrefData.getUserType()) || UserPrefData.getUserType().equals("annonymous", ignoreCase = true)) {
                        itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
                        Utils().showSignInDialog(activity!!)
                    } else if (UserPrefData.getUserType().equals("userType", ignoreCase = true)) {
                        itemView.findViewById<CheckBox>(R.id.imgBookmark).isChecked = false
                        Utils().showSignInDialog(activity!!)
                    }
                }
            })
            // The share button is disabled for 2000 ms to ignore repeated taps. The share itself
            // is reported at once, not after the delay. The no-argument Handler posts the
            // re-enable to the looper of the thread handling the click.
            itemView.findViewById<ImageView>(R.id.imgShare).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    v.isEnabled = false
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            v.isEnabled = true
                        }
                    }, 2000)
                    onPieClicked.onPieShare(position, story)
                }
            })
            // Tapping the image reports the position and story captured at the last bind.
            itemView.findViewById<RoundedImageView>(R.id.imgPie).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onPieClicked.onPieClick(position, story)
                }
            })

            // The placeholder, the like area and the bookmark area forward their taps with
            // performClick. This runs the same listeners as tapping the real controls, including
            // the sign-in check for bookmarks.
            itemView.findViewById<ImageView>(R.id.imgPlaceHolder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {itemView.findViewById<RoundedImageView>(R.id.imgPie).performClick()}
            })
            itemView.findViewById<LinearLayout>(R.id.llLike).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {itemView.findViewById<LottieAnimationView>(R.id.imgLike).performClick()}
            })
            itemView.findViewById<LinearLayout>(R.id.llBookmark).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {itemView.findViewById<CheckBox>(R.id.imgBookmark).performClick()}
            })
        }
    }

    /**
     * Returns before touching the pager when the row's newsOfTheDay list is null or empty.
     */
    inner class NewsOfTheDayViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            if (stories[position].newsOfTheDay == null || stories[position].newsOfTheDay.isEmpty()) {
                return
            }
            // With clipToPadding false and 50 px of padding on each side, the neighbouring pages
            // show inside the padding, with a 20 px gap between pages.
            itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).clipToPadding = false
            itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).pageMargin = 20
            itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).setPadding(50, 0, 50, 0)

            itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).setPageTransformer(false, object : ViewPager.PageTransformer {
                override fun transformPage(page: View, position: Float) {

                    val minimumScaleValue = 0.9f
                    val anchorPosiotion = 0.0f

                    // Pages left of centre grow with slope 0.1 and pages right of centre shrink
                    // with slope 0.1. For example, position 0 gives 1.0, position -0.5 or 0.5
                    // gives 0.95, and position -1 or 1 gives 0.9. Alpha uses the same formula and
                    // is taken as an absolute value, so position -11 gives -0.1, which becomes
                    // 0.1.
                    val scaleValue = if (position < anchorPosiotion) (1.0f - minimumScaleValue) * position + 1.0f else (minimumScaleValue - 1.0f) * position + 1.0f
                    val alphaValue = if (position < anchorPosiotion) (1.0f - minimumScaleValue) * position + 1.0f else (minimumScaleValue - 1.0f) * position + 1.0f

                    // Left pages pivot on their right edge and right pages pivot on their left
                    // edge, so each page shrinks toward the centre page.
                    if (position < anchorPosiotion) {
                        page.pivotX = page.width.toFloat()
                        page.pivotY = (page.height / 2).toFloat()

                    } else {
                        page.pivotX = 0f
                        page.pivotY = (page.height / 2).toFloat()
                    }
                    page.scaleX = scaleValue
                    page.scaleY = scaleValue
                    page.alpha = Math.abs(alphaValue)

                    // The branch depends on the pager's current item, not on the page being
                    // transformed, so in one pass every page gets the same shift. When the first
                    // item is showing, pages move 35 px left, when the last item is showing they
                    // move 35 px right, and otherwise they are not shifted.
                    if (itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).adapter?.count == 1) {
                        // a single page keeps its translation
                    } else if (itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).currentItem == 0) {
                        page.translationX = -35F
                    } else if (itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).currentItem == itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).adapter!!.count - 1) {
                        page.translationX = 35F
                    } else {
                        page.translationX = 0F
                    }
                }
            })

            // The padding and transformer are set before a new NewsOfTheDayAdapter is attached,
            // and that adapter is built from this row's list on every bind.
            itemView.findViewById<FollowUseWrapHeightViewPager>(R.id.viewPager).adapter = NewsOfTheDayAdapter(activity!!, stories[position].newsOfTheDay, onPieClicked)
        }
    }


    /**
     * Image-only rows use the same like toggle as pie rows, but they have no bookmark control, and
     * their share button is not disabled after a tap.
     */
    inner class OnlyImagePieViewHolder(itemView: View) : BaseViewHolder(itemView) {
        override fun onBind(position: Int) {
            val story = stories[position]
            if (story.likeCount > 1) {
                itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Likes"
            } else {
                itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Like"
            }

            if (story.liked) {
                itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).setAnimation(R.raw.new_unlike)
            } else {
                itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).setAnimation(R.raw.new_like)
            }

            // For example, an unliked story with 0 likes becomes liked with 1, shows "1 Like" and
            // sends a POST. A second tap brings it back to 0, shows "0 Like" and sends a DELETE.
            itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (story.liked) {
                        story.liked = false
                        story.likeCount--
                        stories[position] = story
                        if (story.likeCount > 1) {
                            itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Likes"
                        } else {
                            itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Like"
                        }
                        requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId as String)
                        itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).setAnimation(R.raw.unlike)
                    } else {
                        story.liked = true
                        story.likeCount++
                        stories[position] = story
                        if (story.likeCount > 1) {
                            itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Likes"
                        } else {
                            itemView.findViewById<MyMontserratRegularTextView>(R.id.txtOnlyImageLikes).text = story.likeCount.toString() + " Like"
                        }
                        requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId as String)
                        itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).setAnimation(R.raw.new_like)
                    }
                    itemView.findViewById<LottieAnimationView>(R.id.imgOnlyImageLike).playAnimation()
                }
            })

            itemView.findViewById<ImageView>(R.id.imgOnlyImageShare).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // A missing title is replaced with "Alvatia" on the story object itself, so
                    // the list entry keeps that title afterwards.
                    if (story.title.isNullOrEmpty()) {
                        story.title = "Alvatia"
                    }
                    onPieClicked.onPieShare(position, story)
                }
            })

            // The image is loaded after the listeners are attached, so an ignored exception from
            // loading it leaves the like and share controls working.
            try {
                Utils.loadPieImage(activity!!, itemView.findViewById<RoundedImageView>(R.id.imageOnlyImageView), story.thumbnailImageUrl)
            } catch (e: Exception) {
            }
        }
    }
}
