/*
 * Hosts a bottom navigation bar whose four tabs each swap a top-level fragment into the container,
 * tint the active tab, and route back presses. In onCreate, handleIntent first reads a deep-link
 * id from the launch intent. The activity then registers itself for the four tab clicks and fires
 * the main tab, so onClick leads to onMenuClick, which calls initFragment and opens HomeFragment
 * with that id. A first-launch preference shows a tutorial overlay, and a layout listener hides
 * the bar while the container is shrunk. onBackPressed chooses between the profile exit dialog, a
 * fragment's own back handling, returning to the home tab and a double-press exit.
 */
package app.alvatia.ui.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import app.alvatia.R
import app.alvatia.databinding.ActivityMainBinding
import app.alvatia.others.helper.MyNavigationClickListner
import app.alvatia.others.utils.IOnBackPressed
import app.alvatia.others.utils.MyDialog
import app.alvatia.ui.fragments.BookmarksFragment
import app.alvatia.ui.fragments.CategoriesFragment
import app.alvatia.ui.fragments.HomeFragment
import app.alvatia.ui.fragments.ProfileFragment
import app.alvatia.ui.fragments.SettingsFragment

/**
 * Tab clicks reach onClick, which forwards them through navigationClick to this class's own
 * onMenuClick.
 */
class HomeActivity : BaseActivity(), MyNavigationClickListner {

    lateinit var binding: ActivityMainBinding
    /**
     * Assigned to this in onCreate before any tab is clicked; onClick would throw if a click
     * arrived before that assignment.
     */
    lateinit var navigationClick: MyNavigationClickListner
    /**
     * Activity-level half of the double-press exit: set by the first back press on the
     * scrolled-to-top home tab and cleared 1500 ms later.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * The most recently added fragment; onActivityResult forwards request 101 to it. The
     * performClick in onCreate assigns it.
     */
    lateinit var fragment: Fragment
    /**
     * Empty means no deep link. The id is consumed by the next creation of the home tab, which
     * then clears it.
     */
    var deeplinkId: String = ""
    var isFirstTime = false

    /**
     * Only updates deeplinkId; the new id takes effect the next time the home tab is created, not
     * immediately.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A "data" extra wins over the URI. Otherwise, for ACTION_VIEW with a URI, the raw query is
     * tried first and the last path segment second. For example, a URI whose path ends in segment
     * 42 with no query gives "42", while one with query id=7 gives the whole text "id=7", not just
     * 7.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null)
            return

        if (intent.hasExtra("data")) {
            deeplinkId = intent.getStringExtra("data")
        } else {
            val action: String? = intent.action
            val data: Uri? = intent.data

            if (Intent.ACTION_VIEW == action && data != null) {
                try {
                    // The entire raw query string becomes the id, with no parameter parsing.
                    deeplinkId = data.query ?: ""
                } catch (e: Exception) {
                }
                try {
                    // The path fallback runs only when the query was missing or empty.
                    if (TextUtils.isEmpty(deeplinkId)) {
                        deeplinkId = data.lastPathSegment ?: ""
                    }
                } catch (e: Exception) {
                }
            }
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding must exist before the layout listener and onActivityResult touch the bottom bar
        // through it.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        // Runs before the main tab is clicked so that the HomeFragment created there receives the
        // deep-link id.
        handleIntent(getIntent())
        window.setSharedElementsUseOverlay(false)

        navigationClick = this

        findViewById<LinearLayout>(R.id.llNavigationMain).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNavigationCategory).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNavigationBookmark).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llNavigationSetting).setOnClickListener(this)

        // Runs onMenuClick synchronously. The container is still empty, so no already-active check
        // matches and HomeFragment is added.
        findViewById<LinearLayout>(R.id.llNavigationMain).performClick()

        val preferences = getSharedPreferences("app", Context.MODE_PRIVATE)
        // Defaults to true when the key is absent. It is written back as false at once, so the
        // tutorial shows only on the first onCreate after the preference is missing.
        isFirstTime = preferences.getBoolean("isFirstTime", true)
        Log.d("isFirstTime", " " + isFirstTime + " "+preferences.getBoolean("isFirstTime",true))
        if (isFirstTime) {
            isFirstTime = false
            preferences.edit().putBoolean("isFirstTime",isFirstTime).apply()
            findViewById<ImageView>(R.id.imgTutorial).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btnContinue).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
            findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
        }

        // Dismisses the tutorial overlay; every tab switch also hides it.
        findViewById<TextView>(R.id.btnContinue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
                findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
            }
        })


        val container: ConstraintLayout = findViewById(R.id.container)
        // Hide the bottom bar while the layout is shrunk (e.g. by the soft keyboard)
        container.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            var appHeight = 0
            var previousHeight = 0


            override fun onGlobalLayout() {
                val height =
                    container.height
                // The first call with height 0 returns here because previousHeight also starts at
                // 0.
                if (height == previousHeight) return
                previousHeight = height
                if (height >= appHeight) {
                    appHeight = height
                }

                // A zero height, before layout, is recorded but never changes the bar's
                // visibility.
                if (height != 0) {
                    if ((appHeight > height)) {
                        binding.includeBotoombar.llNavigationBar.visibility = View.GONE
                    } else {
                        binding.includeBotoombar.llNavigationBar.visibility = View.VISIBLE
                    }
                }
            }
        })


    }

    override fun onResume() {

        super.onResume()
        Log.d("onResume", "" + " ** " + binding.includeBotoombar.llNavigationBar.visibility)
    }

    /**
     * Tapping the tab that is already showing does nothing, except on home, which scrolls to the
     * top. Any other tap clears the back stack, adds the new tab's fragment and recolours all four
     * icons and labels.
     */
    override fun onMenuClick(v: View?) {

        // Because initFragment uses add, this returns the most recently added fragment in the
        // container, which is the one showing.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if (fragment is HomeFragment) {
            if (v?.id == R.id.llNavigationMain) {
                fragment.onScrollTop()
                return
            }
        } else if (fragment is CategoriesFragment) {
            if (v?.id == R.id.llNavigationCategory) {
                return
            }
        } else if (fragment is BookmarksFragment) {
            if (v?.id == R.id.llNavigationBookmark) {
                return
            }
        } else if (fragment is SettingsFragment) {
            if (v?.id == R.id.llNavigationSetting) {
                return
            }
        }

        // The count is read once. Each popBackStack call queues one pop, and the queued pops run
        // before the add transaction committed after them, so the new tab ends up as the only back
        // stack entry.
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
        when (v?.id) {
            R.id.llNavigationMain -> {
                findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
                findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
                // The home tab consumes the deep-link id once; later home taps open HomeFragment
                // with an empty id.
                initFragment(HomeFragment.newInstance(deeplinkId))
                deeplinkId = ""
                // The main tab switches between two drawables instead of tinting, while the other
                // three icons use colour filters.
                findViewById<ImageView>(R.id.icMain).setImageResource(R.drawable.main_activate_logo)
                findViewById<ImageView>(R.id.icCategory).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icBookmark).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icSetting).setColorFilter(ContextCompat.getColor(this, R.color.black))

                findViewById<TextView>(R.id.txtNavigationStories).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )
                findViewById<TextView>(R.id.txtNavigationCategory).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.txtNavigationBookmark).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.black
                    )
                )
                findViewById<TextView>(R.id.txtNavigationSetting).setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            R.id.llNavigationCategory -> {

                findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
                findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
                initFragment(CategoriesFragment.newInstance())
                findViewById<ImageView>(R.id.icMain).setImageResource(R.drawable.main_deactivatee_logo)
                findViewById<ImageView>(R.id.icCategory).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))
                findViewById<ImageView>(R.id.icBookmark).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icSetting).setColorFilter(ContextCompat.getColor(this, R.color.black))

                findViewById<TextView>(R.id.txtNavigationStories).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationCategory).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )
                findViewById<TextView>(R.id.txtNavigationBookmark).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationSetting).setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            R.id.llNavigationBookmark -> {

                findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
                findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
                initFragment(BookmarksFragment.newInstance())
                findViewById<ImageView>(R.id.icMain).setImageResource(R.drawable.main_deactivatee_logo)
                findViewById<ImageView>(R.id.icCategory).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icBookmark).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))
                findViewById<ImageView>(R.id.icSetting).setColorFilter(ContextCompat.getColor(this, R.color.black))

                findViewById<TextView>(R.id.txtNavigationStories).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationCategory).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationBookmark).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )
                findViewById<TextView>(R.id.txtNavigationSetting).setTextColor(ContextCompat.getColor(this, R.color.black))
            }

            R.id.llNavigationSetting -> {

                findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
                findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
                // Differs from clickSettingWithoutLoader only in passing true here.
                initFragment(SettingsFragment.newInstance(true))
                findViewById<ImageView>(R.id.icMain).setImageResource(R.drawable.main_deactivatee_logo)
                findViewById<ImageView>(R.id.icCategory).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icBookmark).setColorFilter(ContextCompat.getColor(this, R.color.black))
                findViewById<ImageView>(R.id.icSetting).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))

                findViewById<TextView>(R.id.txtNavigationStories).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationCategory).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationBookmark).setTextColor(ContextCompat.getColor(this, R.color.black))
                findViewById<TextView>(R.id.txtNavigationSetting).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )


            }
        }

    }

    /**
     * Opens the settings tab like a settings tap but skips the already-active check and passes
     * false. Both back-from-profile paths use it.
     */
    fun clickSettingWithoutLoader() {

        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            supportFragmentManager.popBackStack()
        }
        findViewById<TextView>(R.id.btnContinue).visibility = View.GONE
        findViewById<ImageView>(R.id.imgTutorial).visibility = View.GONE
        initFragment(SettingsFragment.newInstance(false))
        findViewById<ImageView>(R.id.icMain).setImageResource(R.drawable.main_deactivatee_logo)
        findViewById<ImageView>(R.id.icCategory).setColorFilter(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageView>(R.id.icBookmark).setColorFilter(ContextCompat.getColor(this, R.color.black))
        findViewById<ImageView>(R.id.icSetting).setColorFilter(ContextCompat.getColor(this, R.color.colorAccent))

        findViewById<TextView>(R.id.txtNavigationStories).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.txtNavigationCategory).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.txtNavigationBookmark).setTextColor(ContextCompat.getColor(this, R.color.black))
        findViewById<TextView>(R.id.txtNavigationSetting).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))


    }

    /**
     * add, rather than replace, keeps earlier fragments in the container beneath the new one until
     * they are popped. Every call pushes one unnamed back stack entry.
     */
    fun initFragment(fragment1: Fragment) {
        fragment = fragment1
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .addToBackStack(null).commit()

    }

    override fun onClick(view: View) {
        super.onClick(view)
        navigationClick.onMenuClick(view)
    }

    /**
     * Whatever the request code, the bar is forced visible after 2000 ms, overriding any hidden
     * state the layout listener set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
        Handler().postDelayed({
            binding.includeBotoombar.llNavigationBar.visibility =
                View.VISIBLE
        }, 2000)
    }

    override fun onBackPressed() {

        // Checks home_container first, a container that can sit inside a fragment's view, and
        // falls back to the main container.
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.home_container) ?: supportFragmentManager.findFragmentById(R.id.container)
        // While the profile is being edited, leaving needs confirmation; otherwise back goes
        // straight to the settings tab.
        if (currentFragment is ProfileFragment) {
            if (currentFragment.isEditable) {
                showProfileExitDialog()
            } else {
                clickSettingWithoutLoader()
            }
        } else {
            // After a tab switch the stack holds one entry, so a count above 1 means something was
            // added on top of the tab. That top layer either handles back itself or is popped by
            // the default handling.
            if (supportFragmentManager.backStackEntryCount > 1) {
                // A fragment implementing IOnBackPressed handles back itself, and the default pop
                // is skipped. It is the topmost one shown, which may sit in another fragment's view.
                val topFragment = supportFragmentManager.fragments.lastOrNull { it.isVisible }
                if (topFragment is IOnBackPressed) {
                    ((topFragment as? IOnBackPressed)?.onBackPressed())
                    return
                }

                super.onBackPressed()
            } else if (currentFragment is CategoriesFragment || currentFragment is BookmarksFragment
                || currentFragment is SettingsFragment
            ) {

                // At the root of a non-home tab, back returns to the home tab rather than leaving
                // the app.
                for (i in 0 until supportFragmentManager.backStackEntryCount) {
                    supportFragmentManager.popBackStack()
                }
                // The pops are still pending, so onMenuClick still sees the old tab fragment,
                // skips the already-active return and adds HomeFragment.
                findViewById<LinearLayout>(R.id.llNavigationMain).performClick()

            } else if (currentFragment is HomeFragment) {

                // The first back press on a scrolled home tab only scrolls it to the top; exiting
                // needs further presses from the top.
                if (currentFragment.scrollPosition != 0) {
                    currentFragment.onScrollTop()
                } else {
                    // HomeFragment's own flag is checked first, then the activity's 1500 ms
                    // window. For example, two presses 1 s apart exit, while presses 2 s apart
                    // only show the toast twice.
                    if (currentFragment.doubleBackToExitPressedOnce) {
                        finish()
                    } else {

                        if (doubleBackToExitPressedOnce) {
                            finish()
                            return
                        }
                        doubleBackToExitPressedOnce = true
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT)
                            .show()

                        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 1500)

                    }

                }
            }
        }
        // Hides the keyboard on every back path except the two that return early, which are the
        // fragment's own back handling and the second-press exit.
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(findViewById<ConstraintLayout>(R.id.container).windowToken, 0)

    }

    /**
     * The dialog layout must contain txtYes and txtNo, or the casts throw. Yes discards the edit
     * and goes to settings, while No only closes the dialog and leaves the profile open.
     */
    fun showProfileExitDialog() {

        val dialog: Dialog = MyDialog(this@HomeActivity).getMyDialog(R.layout.dialog_edit_profile)
        dialog.show()

        val txtYes = dialog.findViewById(R.id.txtYes) as TextView
        val txtNo = dialog.findViewById(R.id.txtNo) as TextView

        txtYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickSettingWithoutLoader()
                dialog.dismiss()
            }
        })

        txtNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })

    }

}
