/*
 * Pages through walkthrough steps in a ViewPager with a page indicator. The user leaves for
 * HomeActivity from either the skip text or the start button. setData sizes the indicator from the
 * title array and builds the adapter. The page listener then swaps which controls are visible as
 * the user swipes.
 */
package app.alvatia.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import app.alvatia.R
import app.alvatia.adapters.WalkthroughAdapter

import kotlinx.android.synthetic.main.activity_walkthrough.*

class WalkthroughActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walkthrough)
        setData()
        txtSkipAction.setOnClickListener(this)
        btnGetStarted.setOnClickListener(this)
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The indicator follows the selected page. For example, reaching position 2 hides skip
            // and the indicator and shows the start button, and swiping back to position 1
            // restores them.
            override fun onPageSelected(position: Int) {
                pageIndicatorView.setSelection(position)
                // The last page shows the start button instead of skip and indicator
                if (position == 2){
                    txtSkipAction.visibility = View.GONE
                    btnGetStarted.visibility = View.VISIBLE
                    pageIndicatorView.visibility = View.GONE
                }else{
                    txtSkipAction.visibility = View.VISIBLE
                    btnGetStarted.visibility = View.GONE
                    pageIndicatorView.visibility = View.VISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onClick(view: View?) {
        // Both buttons start HomeActivity and finish this activity, so pressing back from home
        // does not return to the walkthrough.
        when (view!!.id) {
            R.id.btnGetStarted -> {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
            R.id.txtSkipAction -> {
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
    }

    fun setData(){
        val titles = resources.getStringArray(R.array.title_steps)
        val descriptions = resources.getStringArray(R.array.description_steps)
        // The indicator count comes from the length of the titles array, while the image array
        // holds three drawables. onPageSelected treats position 2 as the last page.
        pageIndicatorView.count = titles.size
        viewpager.adapter = WalkthroughAdapter(this, titles, descriptions,
            intArrayOf(R.drawable.ic_step_first,R.drawable.ic_step_secound,R.drawable.ic_step_third))
    }
}
