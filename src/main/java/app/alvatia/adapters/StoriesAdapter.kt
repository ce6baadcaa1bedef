/*
 * Binds a list of Pies to item_story rows in a RecyclerView and keeps each row's like, bookmark
 * and poll controls in step with the list and the server. onBindViewHolder fills a row from
 * stories[position] and attaches listeners. These listeners change the Pie in place, write it back
 * to the list and send a request. Likes go through the shared requestModel, while each bookmark
 * toggle and poll submit creates its own RequestModel observed by this adapter. Replies arrive in
 * update(), which moves to the UI thread and uses the view references saved by the last bookmark
 * or poll tap to show poll results or undo a refused bookmark. Share and image taps are passed on
 * to onPieClicked.
 */
package app.alvatia.adapters

import android.animation.Animator
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.alvatia.R
import app.alvatia.mynetworking.HttpMethods
import app.alvatia.mynetworking.RequestModel
import app.alvatia.others.UserPrefData
import app.alvatia.others.utils.AppConstants
import app.alvatia.others.utils.OnPieClicked
import app.alvatia.others.utils.Utils
import app.alvatia.requestresponse.AddRemoveBookmarkResponse
import app.alvatia.requestresponse.Pies
import app.alvatia.requestresponse.PollSubmitResponse

import kotlinx.android.synthetic.main.item_story.view.*

import java.util.Observable
import java.util.Observer

/**
 * The tap handlers change the Pie objects in stories in place, so whoever holds the same ArrayList
 * sees the new like, bookmark and poll state. activity is used for inflating, image loading,
 * sign-in dialogs and reaching the UI thread.
 */
class StoriesAdapter(var activity: Activity?, var stories: ArrayList<Pies>, var requestModel: RequestModel, var onPieClicked: OnPieClicked) : RecyclerView.Adapter<StoriesAdapter.ViewHolder>(), Observer {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        val rowView = LayoutInflater.from(activity)
                .inflate(R.layout.item_story, parent, false)
        return ViewHolder(rowView)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Without this, a later isChecked change on the reused view would reach a closure still
        // bound to the previous story.
        holder.itemView.imgBookmark.setOnCheckedChangeListener(null)
        try {
            // Any exception from loading the image is swallowed, the same way as in
            // onBindViewHolder.
            Utils.loadPieImage(activity!!, holder.itemView.imgBackground, "")
        }catch (e: Exception){}
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val story = stories[position]
        // The plural applies only above one: 2 gives "2 Likes", while 1 gives "1 Like" and 0 gives
        // "0 Like".
        if (story.likeCount > 1) {
            holder.itemView.txtLikes.setText(story.likeCount.toString() + " Likes")
        } else {
            holder.itemView.txtLikes.setText(story.likeCount.toString() + " Like")
        }
        // A changed row is bound again without passing through onViewRecycled, so the stale
        // listener is cleared here too before the checked state is set.
        holder.itemView.imgBookmark.setOnCheckedChangeListener(null)
        // The listener was detached just above, so setting the state from the model here sends no
        // bookmark request.
        holder.itemView.imgBookmark.isChecked = story!!.bookmarked
        try {
            Utils.loadPieImage(activity!!, holder.itemView.imgBackground, story.thumbnailImageUrl)
        }catch (e: Exception){}
        // The animation is chosen inside a posted Runnable, so story.liked is read when the
        // message runs rather than during the bind.
        holder.itemView.imgLike.post(object : Runnable {
            override fun run() {
                if (story!!.liked) {
                    holder.itemView.imgLike.setAnimation(R.raw.new_unlike)
                } else {
                    holder.itemView.imgLike.setAnimation(R.raw.new_like)
                }
            }
        })
        // The change is applied before any reply arrives, and no reply to the like request is
        // handled in this adapter. For example, a liked story with 2 likes becomes unliked with 1,
        // shows "1 Like" and sends DELETE with its dbId. An unliked story with 0 likes becomes
        // liked with 1 and sends POST.
        holder.itemView.imgLike.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (story!!.liked) {
                    story!!.liked = false
                    story!!.likeCount = story!!.likeCount - 1
                    stories.set(position, story)
                    if (story.likeCount > 1) {
                        holder.itemView.txtLikes.setText(story.likeCount.toString() + " Likes")
                    } else {
                        holder.itemView.txtLikes.setText(story.likeCount.toString() + " Like")
                    }

                    requestModel.AddRemoveLikePie(HttpMethods.DELETE, story.dbId as String)
                    holder.itemView.imgLike.setAnimation(R.raw.new_unlike)
                } else {
                    story!!.liked = true
                    story!!.likeCount = story!!.likeCount + 1
                    stories.set(position, story)
                    if (story.likeCount > 1) {
                        holder.itemView.txtLikes.setText(story.likeCount.toString() + " Likes")
                    } else {
                        holder.itemView.txtLikes.setText(story.likeCount.toString() + " Like")
                    }

                    requestModel.AddRemoveLikePie(HttpMethods.POST, story.dbId as String)
                    holder.itemView.imgLike.setAnimation(R.raw.new_like)
                }
                holder.itemView.imgLike.playAnimation()
            }
        })
        // The listener of an earlier bind of this view is dropped, so they don't pile up.
        holder.itemView.imgLike.removeAllAnimatorListeners()
        // All four callbacks are empty, so this listener only takes the place of the one removed
        // above.
        holder.itemView.imgLike.addAnimatorListener(object: Animator.AnimatorListener{
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
            }

        })

        // Each toggle uses a new RequestModel observed by this adapter, so the bookmark reply
        // reaches update(). The previous state and checkbox are saved first so that reply can roll
        // back this row. A signed-out tap, which the click handler below undoes, and that rollback
        // send nothing; the rollback only puts the story's state back.
        holder.itemView.imgBookmark.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                // For anonymous users the change is ignored here; the click handler below then
                // unchecks the box and asks them to sign in.
                if (UserPrefData.getUserType().equals("annonymous", true)) return
                if (rollingBack) { story!!.bookmarked = p1; return }
                val requestModel = RequestModel()
                requestModel.addObserver(this@StoriesAdapter)
                // cbBookmark and lastBookmarkState are single fields for the whole adapter. A
                // second toggle, on any row, before the first reply arrives overwrites them, and a
                // 401 then restores only the latest one.
                cbBookmark = holder.itemView.imgBookmark
                lastBookmarkState = story!!.bookmarked
                if (p1) {
                    story!!.bookmarked = true
                    stories.set(position, story)
                    requestModel.AddRemoveBookmark(HttpMethods.POST, story.dbId as String)
                } else {
                    story!!.bookmarked = false
                    stories.set(position, story)
                    requestModel.AddRemoveBookmark(HttpMethods.DELETE, story.dbId as String)
                }
            }

        })

        // CompoundButton toggles and runs the change listener before this click handler, which
        // sends nothing for them. Anonymous users therefore see the box unchecked again and get the
        // sign-in dialog.
        holder.itemView.imgBookmark.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // The check runs after the change listener has already returned early for
                // anonymous users. Unchecking here therefore puts the box back without a request.
                if(UserPrefData.getUserType().equals("annonymous", true))
                {
                    holder.itemView.imgBookmark.setChecked(false)
                    Utils().showSignInDialog(activity!!)
                }
            }
        })

        holder.itemView.imgShare.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                // The position is the one captured at bind time and is passed along with the story
                // object.
                onPieClicked.onPieShare(position, story)
            }
        })

        holder.itemView.imgBackground.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                onPieClicked.onPieClick(position, story)
            }
        })
        // Placeholder taps are forwarded to the background image, so both reach onPieClick.
        holder.itemView.imgPlaceHolder.setOnClickListener(object: View.OnClickListener{
            override fun onClick(p0: View?) {
                holder.itemView.imgBackground.performClick()
            }
        })
        // Answers are filled only when there are at least two choices, and only the first two are
        // used. With fewer choices, just the question is set. The tag tells update() which pie the
        // poll views show.
        holder.itemView.txtPollAnswer1.tag = story!!.dbId
        if (story!!.hasPoll) {
            holder.itemView.llPolls.setVisibility(View.VISIBLE)
            holder.itemView.txtPollQuestion.setText(story!!.poll.pollText)
            if (story!!.poll.pollChoices.size > 1) {
                holder.itemView.txtPollAnswer1.setText(story!!.poll.pollChoices.get(0).choiceText)
                holder.itemView.txtPollAnswer2.setText(story!!.poll.pollChoices.get(1).choiceText)
                // A poll already answered shows its first two percentages with both answers
                // disabled. No answer listeners are set in this branch.
                if (story!!.poll.hasUserSubmittedPoll) {
                    holder.itemView.txtPollAnswer1.setEnabled(false);
                    holder.itemView.txtPollAnswer2.setEnabled(false);
                    holder.itemView.pbPollAnswer1.setProgress(story!!.poll.pollChoices.get(0).percentage)
                    holder.itemView.pbPollAnswer2.setProgress(story!!.poll.pollChoices.get(1).percentage)
                    holder.itemView.txtPollAnswer1Percentage.setText(story!!.poll.pollChoices.get(0).percentage.toString()+"%")
                    holder.itemView.txtPollAnswer2Percentage.setText( story!!.poll.pollChoices.get(1).percentage.toString()+"%")
                } else {
                    // A view that showed a submitted poll is cleared first.
                    holder.itemView.txtPollAnswer1.setEnabled(true);
                    holder.itemView.txtPollAnswer2.setEnabled(true);
                    holder.itemView.pbPollAnswer1.setProgress(0)
                    holder.itemView.pbPollAnswer2.setProgress(0)
                    holder.itemView.txtPollAnswer1Percentage.setText("")
                    holder.itemView.txtPollAnswer2Percentage.setText("")
                    holder.itemView.txtPollAnswer1.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(UserPrefData.getUserType().equals("annonymous", true))
                            {
                                Utils().showSignInDialog(activity!!)
                            }
                            else {
                                // A separate observed RequestModel makes the PollSubmitResponse
                                // reach update(). The request carries the pie's dbId and the first
                                // choice's choiceValue. This row's poll views are then saved into
                                // the adapter fields, so update() knows where to draw the result.
                                val requestModel = RequestModel()
                                requestModel.addObserver(this@StoriesAdapter)
                                val submitData = HashMap<String, String>()
                                submitData.put(AppConstants.PIE_ID, story!!.dbId as String)
                                submitData.put(AppConstants.CHOICE_VALUE, story!!.poll.pollChoices.get(0).choiceValue)
                                requestModel.SubmitPoll(submitData)
                                txtPollAnswer1 = holder.itemView.txtPollAnswer1
                                progress1 = holder.itemView.pbPollAnswer1
                                progress2 = holder.itemView.pbPollAnswer2
                                txtPollAnswer1 = holder.itemView.txtPollAnswer1
                                txtPollAnswer2 = holder.itemView.txtPollAnswer2
                                txtPollAnswer1Percentage = holder.itemView.txtPollAnswer1Percentage
                                txtPollAnswer2Percentage = holder.itemView.txtPollAnswer2Percentage

                            }
                        }
                    })
                    // This matches the first answer's handler but submits the second choice's
                    // choiceValue.
                    holder.itemView.txtPollAnswer2.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            if(UserPrefData.getUserType().equals("annonymous", true))
                            {
                                Utils().showSignInDialog(activity!!)
                            }
                            else {
                                val requestModel = RequestModel()
                                requestModel.addObserver(this@StoriesAdapter)
                                val submitData = HashMap<String, String>()
                                submitData.put(AppConstants.PIE_ID, story!!.dbId as String)
                                submitData.put(AppConstants.CHOICE_VALUE, story!!.poll.pollChoices.get(1).choiceValue)
                                requestModel.SubmitPoll(submitData)
                                progress1 = holder.itemView.pbPollAnswer1
                                progress2 = holder.itemView.pbPollAnswer2
                                txtPollAnswer1 = holder.itemView.txtPollAnswer1
                                txtPollAnswer2 = holder.itemView.txtPollAnswer2
                                txtPollAnswer1Percentage = holder.itemView.txtPollAnswer1Percentage
                                txtPollAnswer2Percentage = holder.itemView.txtPollAnswer2Percentage

                            }
                        }
                    })
                }
            }
        } else {
            // Hiding the block leaves the poll texts and listeners from any earlier bind on the
            // view, unseen.
            holder.itemView.llPolls.setVisibility(View.GONE)
        }

        // Taps on the row's like container run the same handler as the icon itself.
        holder.itemView.llLike.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                holder.itemView.imgLike.performClick()
            }

        })

        // performClick on the checkbox toggles it as a real tap would, so the change and click
        // listeners both run.
        holder.itemView.llBookmark.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                holder.itemView.imgBookmark.performClick()
            }

        })
    }

    /**
     * The count comes straight from stories, so additions and removals show only after the caller
     * notifies the adapter.
     */
    override fun getItemCount(): Int {
        return stories.size;
    }

    // A RecyclerView.ViewHolder describes an item view and metadata about its place within the RecyclerView.
    class ViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {

    }

    /**
     * One set of view references is shared by all rows. It holds the views of the row that last
     * submitted a poll or toggled a bookmark, and update() writes the reply into those views while
     * they still show the reply's pie.
     */
    lateinit var progress1: ProgressBar
    lateinit var progress2: ProgressBar
    lateinit var txtPollAnswer1: TextView
    lateinit var txtPollAnswer2: TextView
    lateinit var txtPollAnswer1Percentage: TextView
    lateinit var txtPollAnswer2Percentage: TextView
    /**
     * This holds the story's bookmarked value from before the latest toggle. It is written back to
     * cbBookmark when the server answers 401.
     */
    var lastBookmarkState:Boolean = false
    /**
     * This holds the checkbox of the row that made the latest bookmark toggle.
     */
    lateinit var cbBookmark: CheckBox
    /** Set while update() restores the checkbox, so its change listener sends no request. */
    var rollingBack = false


    /**
     * Observable callbacks can arrive off the main thread, so all view work is posted through
     * runOnUiThread. When activity is null, the safe call skips the reply entirely. Replies of any
     * other type, and poll replies with any code but 201, change nothing.
     */
    override fun update(p0: Observable?, p1: Any?) {
        activity?.runOnUiThread(object : Runnable{
            override fun run() {
                if (p1 is PollSubmitResponse)
                {
                    // Only code 201 counts as accepted. The reply's pie in the list is marked
                    // submitted with its first two choice percentages and its row is bound again;
                    // the stored row views get them too while they still show that pie.
                    if (p1.status.code == 201) {
                        val reply = p1.response
                        // The pie is matched by dbId rather than by a saved position, so the model
                        // is updated even if the list order or the rows changed while the request
                        // was running.
                        val index = stories.indexOfFirst { it.dbId == reply.pieId }
                        if (index >= 0) {
                            stories[index].poll.hasUserSubmittedPoll = true
                            // Only choices 0 and 1 are copied. For example, a reply of 60 and 40
                            // stores those two values, and the rebind then shows "60%" and "40%"
                            // with filled bars.
                            for (i in 0..1) stories[index].poll.pollChoices.get(i).percentage = reply.pollChoices.get(i).percentage
                            notifyItemChanged(index)
                        }
                        // If the saved views now show another pie, the method stops here. The
                        // notifyItemChanged above has already rebound the right row from the
                        // updated model.
                        if (txtPollAnswer1.tag != reply.pieId) return
                        txtPollAnswer1!!.setEnabled(false);
                        txtPollAnswer2!!.setEnabled(false);
                        progress1!!.setProgress(p1.response.pollChoices.get(0).percentage)
                        progress2!!.setProgress(p1.response.pollChoices.get(1).percentage)
                        txtPollAnswer1Percentage!!.setText(p1.response.pollChoices.get(0).percentage.toString()+"%")
                        txtPollAnswer2Percentage!!.setText(p1.response.pollChoices.get(1).percentage.toString()+"%")
                    }
                }
                else if (p1 is AddRemoveBookmarkResponse)
                {
                    // Only a 401 is acted on. With any other code, the bookmark keeps the state
                    // set at the tap.
                    if (p1.status.code == 401) {
                        // Because rollingBack is set around setChecked, a listener still attached
                        // to cbBookmark only copies the restored value back into its story. No new
                        // bookmark request is sent. The flag is cleared straight after, and then
                        // the sign-in dialog is shown.
                        rollingBack = true
                        cbBookmark.setChecked(lastBookmarkState)
                        rollingBack = false
                        Utils().showSignInDialog(activity!!)
                    }
                }
            }
        })

    }
}
