/*
 * Tests the feed in MainActivity and the pie detail in DetailActivity against the shared API
 * server. main() stores tokens for a new server user, opens MainActivity and waits for the first
 * 20 stories. row() scrolls until a row is bound, open() taps a row and builds the DetailActivity
 * the app asked for with request code 101, and allowedShare() grants the storage request and
 * returns the intent offered through the chooser. The tests check that likes, bookmarks and poll
 * answers reach the server and show on rows after results return. They also cover paging and
 * refresh, tab switching, opening a share link, tokens the server refuses, and the drag gesture
 * that closes the detail.
 */
package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.alvatia.adapters.StoriesAdapter;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.DetailActivity;
import app.alvatia.ui.activities.FullPieImageActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.MainActivity;
import app.alvatia.ui.fragments.BookmarksFragment;
import app.alvatia.ui.fragments.CategoriesFragment;
import app.alvatia.ui.fragments.ProfileFragment;
import app.alvatia.ui.fragments.SettingsFragment;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class ActivityScreensTest {

    /**
     * The server is shared across the run, so what it records persists between tests.
     */
    private ApiServer server;
    /**
     * Id of the user made by the latest main() call (the third issued token value); the server's
     * hasLiked, hasBookmarked and pollAnswer take it.
     */
    private String user;

    @Before
    public void setUp() {
        server = Driver.server();
    }


    /** Fresh tokens of a new server user (type as the app names it), then MainActivity by its intent with page 0 loaded. */
    private MainActivity main(String type) {
        // A null email asks the server for a new user, whose id comes back in t[2].
        String[] t = server.issueTokens(null, 3600, 3600);
        user = t[2];
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], type));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // 20 is the size of the first page the feed loads.
        Driver.until(() -> main.getStories().size() == 20);
        return main;
    }

    private static View row(Activity a, int i) {
        RecyclerView rv = a.findViewById(R.id.recyclerStories);
        // A holder exists only for rows that are laid out, so the list is scrolled to the row
        // first.
        rv.scrollToPosition(i);
        Driver.until(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps the row's image and starts the DetailActivity it asks for, with its pie loaded. */
    private static DetailActivity open(MainActivity main, int i) {
        row(main, i).findViewById(R.id.imgBackground).performClick();
        // The request code 101 and the "position" extra are what the detail's result later relies
        // on to update the right row.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, asked.requestCode);
        assertEquals(i, asked.intent.getIntExtra("position", -1));
        // Built from the intent the app itself created, so the detail screen gets exactly the
        // extras the app would send.
        return loaded(Robolectric.buildActivity(DetailActivity.class, asked.intent).setup().get());
    }

    private static DetailActivity loaded(DetailActivity d) {
        // A set adapter on the related list marks the pie as loaded. Clearing the started
        // activities then makes later Driver.started checks see only what comes next.
        Driver.until(() -> ((RecyclerView) d.findViewById(R.id.recyclerStories)).getAdapter() != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return d;
    }

    /** Answers the storage prompt with "allow" and returns the chooser's share intent. */
    private static Intent allowedShare(Activity a) {
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        // A runtime permission request appears as an activity started for result with this action,
        // so it can be answered like any other result.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // Cleared so that the next activity started after the answer is the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // new int[names.length] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        System.gc(); // the share must survive a collection while its picture loads
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it read, because reading it
        // removes it from the queue.
        Driver.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        return next[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Fragment tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling the main looper lets the fragment transaction started by the click commit before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.rlOtherFragment);
    }

    @Test
    public void mainActivityPagesRefreshesLikesBookmarksSharesAndSwitchesTabs() throws Exception {
        MainActivity main = main("user");
        assertEquals("p01", main.getStories().get(0).dbId);
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh as a
        // pull-down gesture would; this depends on the androidx field name "mListener".
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // Refreshing empties the list synchronously before the new first page arrives.
        assertEquals(0, main.getStories().size());
        Driver.until(() -> main.getStories().size() == 20);
        ((RecyclerView) main.findViewById(R.id.recyclerStories)).scrollToPosition(19);
        Driver.until(() -> main.getStories().size() == 30);

        View first = row(main, 0);
        int likes = server.likeCount("p01");
        first.findViewById(R.id.llLike).performClick();
        first.findViewById(R.id.llBookmark).performClick();
        Driver.until(() -> server.hasLiked(user, "p01") && server.hasBookmarked(user, "p01"));
        // The row's text counts the new like: with 5 likes before, it reads "6 Likes".
        assertEquals((likes + 1) + " Likes", ((TextView) first.findViewById(R.id.txtLikes)).getText().toString());
        first.findViewById(R.id.imgShare).performClick();
        assertTrue(allowedShare(main).getStringExtra(Intent.EXTRA_TEXT).endsWith("https://share.example/feed-details/p01"));

        // The container for the other tabs shows while any tab other than the feed is selected.
        View other = main.findViewById(R.id.rlOtherFragment);
        assertTrue(tab(main, R.id.llNavigationCategory) instanceof CategoriesFragment);
        assertEquals(View.VISIBLE, other.getVisibility());
        assertTrue(tab(main, R.id.llNavigationBookmark) instanceof BookmarksFragment);
        Fragment settings = tab(main, R.id.llNavigationSetting);
        assertTrue(settings instanceof SettingsFragment);
        // The selected Settings tab is disabled, so tapping it again does nothing.
        assertFalse(main.findViewById(R.id.llNavigationSetting).isEnabled());
        settings.requireView().findViewById(R.id.imgViewProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ProfileFragment);
        // Back from the profile returns to Settings, leaving exactly one back-stack entry.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rlOtherFragment) instanceof SettingsFragment);
        // back on the feed it loads afresh
        tab(main, R.id.llNavigationMain);
        // Returning to the feed hides the tab container and empties the back stack.
        assertEquals(View.GONE, other.getVisibility());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        Driver.until(() -> main.getStories().size() == 20);
    }

    @Test
    public void detailActivityByShareLinkShowsThePieAndDoesItsJobs() {
        String[] t = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "user"));
        // Opens the detail the way a shared link would: ACTION_VIEW with the share URL of p03.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/feed-details/p03"))
                .setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        DetailActivity d = loaded(Robolectric.buildActivity(DetailActivity.class, link).setup().get());
        assertEquals("Is a four-day work week good for your health?", ((TextView) d.findViewById(R.id.txtToolbarTitle)).getText().toString());
        assertEquals("Priya Raman", ((TextView) d.findViewById(R.id.txtAuthorName)).getText().toString());
        // The page content reaches the WebView base64-encoded, so it is decoded before looking for
        // HTML.
        assertTrue(new String(Base64.decode(shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadData().data, Base64.DEFAULT),
                StandardCharsets.UTF_8).contains("<p>"));
        RecyclerView related = d.findViewById(R.id.recyclerStories);
        // p03 has exactly two related pies.
        assertEquals(2, related.getAdapter().getItemCount());

        d.findViewById(R.id.icLike).performClick();
        d.findViewById(R.id.imgWhiteBookmark).performClick();
        d.findViewById(R.id.txtPollAnswer1).performClick();
        // Answering the poll disables the other choices, so a disabled second answer shows that
        // the poll reply has been applied.
        Driver.until(() -> server.hasLiked(t[2], "p03") && server.hasBookmarked(t[2], "p03")
                && !d.findViewById(R.id.txtPollAnswer2).isEnabled());
        assertEquals(d.getData().poll.pollChoices.get(0).choiceValue, server.pollAnswer(t[2], "p03"));
        // The pattern accepts a whole number with no leading zero followed by "%", such as "50%"
        // or "100%", and rejects "0%" and an empty string.
        assertTrue(((TextView) d.findViewById(R.id.txtPollAnswer1Percentage)).getText().toString().matches("[1-9]\\d*%"));
        d.findViewById(R.id.icShare).performClick();
        assertTrue(allowedShare(d).getStringExtra(Intent.EXTRA_TEXT).endsWith("feed-details/p03"));
        d.findViewById(R.id.imgPie).performClick();
        // The full-screen image gets the pie's thumbnail URL in the "image" extra.
        assertEquals(d.getData().thumbnailImageUrl, Driver.started(FullPieImageActivity.class).getStringExtra("image"));
        Driver.until(() -> related.findViewHolderForAdapterPosition(0) != null);
        related.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainrow).performClick();
        // Tapping the first related row opens a further DetailActivity, for p13.
        assertEquals("p13", loaded(Driver.follow(DetailActivity.class)).getData().dbId);

        // a link has no list to return to: back opens Home
        d.findViewById(R.id.icBack).performClick();
        assertTrue(d.isFinishing());
        Driver.started(HomeActivity.class);
    }

    @Test
    public void rowOpensDetailActivityWhoseLikeShowsOnTheRowAfterBack() {
        MainActivity main = main("annonymous");
        int likes = server.likeCount("p02");
        DetailActivity d = open(main, 2);
        assertEquals("p02", d.getData().dbId);
        // p02's content holds a "%": the page gets it as written
        ShadowWebView.LoadData page = shadowOf((WebView) d.findViewById(R.id.wv)).getLastLoadData();
        // Either encoding the page may use is undone before comparing with the pie's content.
        assertEquals(d.getData().content, "base64".equals(page.encoding)
                ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(page.data));
        d.findViewById(R.id.icLike).performClick();
        d.findViewById(R.id.imgWhiteBookmark).performClick();
        Driver.until(() -> server.hasLiked(user, "p02") && server.hasBookmarked(user, "p02"));
        d.findViewById(R.id.icBack).performClick();
        // Back sets result code 101, which is passed to the feed the way the system would deliver
        // it.
        assertEquals(101, shadowOf(d).getResultCode());
        shadowOf(main).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        View row = row(main, 2);
        assertEquals((likes + 1) + " Likes", ((TextView) row.findViewById(R.id.txtLikes)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.imgBookmark)).isChecked());
        // The story object in the list is updated too, not only the row's views.
        assertTrue(main.getStories().get(2).liked);
    }

    @Test
    public void refusedBookmarkGoesBackOnceAndSignedOutTapSendsNothing() {
        // with a token the server refuses, each refusal shows the sign-in dialog
        for (String type : new String[] {"user", "annonymous"}) {
            MainActivity main = main(type);
            // The stored tokens are replaced after the page has loaded, so only the bookmark
            // request carries the "refused" token.
            UserPrefData.setUserAuthDetails(new UserAuthData("refused", "refused", type));
            int dialogs = ShadowDialog.getShownDialogs().size();
            CheckBox box = row(main, 0).findViewById(R.id.imgBookmark);
            box.performClick();
            // A fixed 2-second wait leaves time for any extra dialog, so the count proves that
            // exactly one more was shown.
            long end = System.currentTimeMillis() + 2000;
            Driver.until(() -> System.currentTimeMillis() > end);
            assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
            // The checkbox and the story both go back to not bookmarked after the refusal.
            assertFalse(box.isChecked());
            assertFalse(main.getStories().get(0).bookmarked);
        }
    }

    private static void touch(View v, int action, int y) {
        // Down time 0 and event time now, at x 10 and the given y, with no meta state. The looper
        // is then idled so the view's reaction runs before the caller checks it.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pollInRowAndDragToClose() {
        // the poll of p03 (row 3): signed out it asks to sign in, signed in it shows the result
        MainActivity anonymous = main("annonymous");
        row(anonymous, 3).findViewById(R.id.txtPollAnswer1).performClick();
        assertTrue(HomeFeedTest.signInShown());
        // p09 then p03 answered before either reply comes: each reply marks its own pie and row
        MainActivity main = main("user");
        View later = row(main, 9).findViewById(R.id.txtPollAnswer1);
        View poll = row(main, 3);
        // Row 9 is answered before row 3, and both taps happen before either reply arrives.
        later.performClick();
        poll.findViewById(R.id.txtPollAnswer2).performClick();
        Driver.until(() -> main.getStories().get(3).poll.hasUserSubmittedPoll && main.getStories().get(9).poll.hasUserSubmittedPoll);
        assertEquals(main.getStories().get(3).poll.pollChoices.get(1).choiceValue, server.pollAnswer(user, "p03"));
        View answered = row(main, 3);
        assertFalse(answered.findViewById(R.id.txtPollAnswer1).isEnabled());
        assertTrue(((TextView) answered.findViewById(R.id.txtPollAnswer2Percentage)).getText().toString().matches("[1-9]\\d*%"));
        // a row view that showed the answered poll, bound to p17's unanswered one, is cleared
        RecyclerView rv = main.findViewById(R.id.recyclerStories);
        StoriesAdapter adapter = (StoriesAdapter) rv.getAdapter();
        // A holder of view type 0 is bound to position 3 and then to 18, as a recycled row would
        // be.
        StoriesAdapter.ViewHolder reused = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(reused, 3);
        adapter.bindViewHolder(reused, 18);
        assertTrue(reused.itemView.findViewById(R.id.txtPollAnswer1).isEnabled());
        assertEquals("", ((TextView) reused.itemView.findViewById(R.id.txtPollAnswer2Percentage)).getText().toString());

        // from the feed: a tap on the image opens it full, a short drag springs back, a long one closes
        DetailActivity d = open(main, 0);
        View image = d.findViewById(R.id.imgPie);
        View base = d.findViewById(R.id.baseLayout);
        // The layout's full height is recorded so the spring-back after a short drag can be
        // compared with it.
        int height = base.getHeight();
        // A down and an up at the same y count as a tap and open the full image.
        touch(image, MotionEvent.ACTION_DOWN, 100);
        touch(image, MotionEvent.ACTION_UP, 100);
        Driver.started(FullPieImageActivity.class);
        touch(image, MotionEvent.ACTION_DOWN, 100);
        // A 10 px drag already shrinks the layout and moves it down.
        touch(image, MotionEvent.ACTION_MOVE, 110);
        assertTrue(base.getHeight() < height && base.getY() > 0);
        touch(image, MotionEvent.ACTION_UP, 110);
        // Releasing after the short drag restores the full height and keeps the activity open.
        assertEquals(height, base.getHeight());
        assertFalse(d.isFinishing());
        touch(image, MotionEvent.ACTION_DOWN, 100);
        // Moves in 10 px steps from y 110 and stops as soon as the activity finishes; the last
        // possible move is y 390, so closing must happen within 290 px of drag.
        for (int y = 110; y < 400 && !d.isFinishing(); y += 10) {
            touch(image, MotionEvent.ACTION_MOVE, y);
        }
        assertTrue(d.isFinishing());
        assertEquals(101, shadowOf(d).getResultCode());
        // The result carries position 0, the row the detail was opened from.
        assertEquals(0, shadowOf(d).getResultIntent().getIntExtra("position", -1));
    }
}
