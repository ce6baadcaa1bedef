/*
 * Tests the app's category screens end to end against a shared stub API server: the Categories
 * tab, the category feed activity and fragment, the detail screen's tag chip and the category
 * picker. Each test signs up a fresh user, stores its tokens, builds activities with Robolectric
 * and polls through Driver until the UI or the server reaches an expected state. Server queries
 * such as followedTags, hasLiked and likeCount confirm that clicks on follow, like and bookmark
 * actually reached the backend. Results between activities are delivered by hand through finish,
 * because Robolectric does not route them itself.
 */
package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.requestresponse.GetAllTagResponse;
import app.alvatia.requestresponse.Pies;
import app.alvatia.ui.activities.CategoryFeedsActivity;
import app.alvatia.ui.activities.CategorySelectionActivity;
import app.alvatia.ui.activities.DetailActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.fragments.CategoriesFragment;
import app.alvatia.ui.fragments.DetailFragment;
import app.alvatia.ui.fragments.FragmentCategoryFeeds;
import app.alvatia.ui.fragments.HomeFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class CategoriesTest {

    /**
     * Shared stub server returned by Driver.server(); each test queries it for follows, likes and
     * bookmarks.
     */
    private ApiServer server;
    /**
     * Random per test, so follows made by one test never appear in another test's followedTags
     * checks on the shared server.
     */
    private String user;

    /** A newly signed-up user of its own for each test. */
    @Before
    public void setUp() throws Exception {
        // Driver.server() also clears FileProvider, snackbar and RxJava state and sets a new
        // device id, so it has to run before any activity is built.
        server = Driver.server();
        user = "cat-" + UUID.randomUUID() + "@example.com";
        // The credentials go in the query string; OkHttp needs a body for POST, so an empty one
        // with no media type is sent.
        Request signUp = new Request.Builder().url(server.baseUrl() + "user/signup?emailId=" + user + "&password=secret1")
                .post(RequestBody.create(null, new byte[0])).build();
        assertTrue(new OkHttpClient().newCall(signUp).execute().isSuccessful());
        String[] tokens = server.issueTokens(user, 3600, 3600);
        // The two issued tokens are stored as the app's auth details, so every request the
        // activities make runs as this user.
        UserPrefData.setUserAuthDetails(new UserAuthData(tokens[0], tokens[1], "user"));
    }

    private static CategoriesFragment categoriesTab(HomeActivity home) {
        home.findViewById(R.id.llNavigationCategory).performClick();
        // The fragment is swapped in asynchronously and fills its categories from the server, so
        // this waits for both the fragment and all six categories.
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CategoriesFragment
                && ((CategoriesFragment) home.getSupportFragmentManager().findFragmentById(R.id.container)).getCategories().size() == 6);
        // One more idle lets the adapter lay out rows for the data that just arrived, before
        // callers look up views.
        shadowOf(Looper.getMainLooper()).idle();
        return (CategoriesFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static View row(View screen, int recycler, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // asking for an off-screen row throws here.
        return ((RecyclerView) screen.findViewById(recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(View parent, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
            View v = ((ViewGroup) parent).getChildAt(i);
            // A child with the id contributes its text and is not searched further; any other
            // ViewGroup is searched depth-first. The result therefore follows layout order and
            // only covers views that are attached, such as laid-out rows.
            out.addAll(v.getId() == id ? List.of(((TextView) v).getText().toString()) : v instanceof ViewGroup ? names(v, id) : List.of());
        }
        return out;
    }

    private static HomeActivity home() {
        // setup() drives create, start, resume and visible, so views and fragments exist when this
        // returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the card at position from the Categories tab; page sets the feed's page size before it loads. */
    private static CategoryFeedsActivity openFeed(CategoriesFragment tab, int position, int page) {
        row(tab.getView(), R.id.recyclerCategories, position).performClick();
        // Robolectric does not launch the activity the click asked for. Driver.started waits for
        // that intent and checks its target, and the feed is built from it.
        ActivityController<CategoryFeedsActivity> feed = Robolectric.buildActivity(CategoryFeedsActivity.class,
                Driver.started(CategoryFeedsActivity.class));
        // Set before setup(), so even the first page request uses this size.
        feed.get().setPAGE_SIZE(page);
        return feed.setup().get();
    }

    private static void finish(FragmentActivity caller, FragmentActivity done) {
        // The back press sets the screen's result and finishes it.
        done.onBackPressed();
        // Robolectric does not deliver the result, so the caller receives the finished screen's
        // intent, result code and data here as if from onActivityResult.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void categoriesTabListsTagsFollowsAndUpdatesCardFromFeed() {
        HomeActivity home = home();
        CategoriesFragment tab = categoriesTab(home);
        // Only four of the six loaded categories show, because names sees only the rows the list
        // has laid out.
        assertEquals(List.of("Technology", "Science", "Health", "Sports"), names(tab.getView(), R.id.txtCategoryName));

        // Row 1 is the Science card; the server records it as tag t2.
        row(tab.getView(), R.id.recyclerCategories, 1).findViewById(R.id.chkFollow).performClick();
        Driver.until(() -> server.followedTags(user).equals(List.of("t2")));

        // a later start shows it followed; the feed's follow comes back to the card
        home = home();
        // A fresh HomeActivity reloads categories from the server, so the subscribed flag proves
        // the follow was stored there, not just in local state.
        tab = categoriesTab(home);
        assertTrue(tab.getCategories().get(1).isSubscribed);
        CategoryFeedsActivity feed = openFeed(tab, 0, 20);
        feed.findViewById(R.id.chkFollow).performClick();
        finish(home, feed);
        // The feed's result updates card 0 in place; the repeated name check shows the order is
        // unchanged.
        assertTrue(tab.getCategories().get(0).isSubscribed);
        assertEquals(List.of("Technology", "Science", "Health", "Sports"), names(tab.getView(), R.id.txtCategoryName));
        // followedTags keeps follow order, so t2 comes before t1.
        Driver.until(() -> server.followedTags(user).equals(List.of("t2", "t1")));

        // Back from the Categories tab returns to the home fragment instead of closing the
        // activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    @Test
    public void categoryFeedPagesRowsAndOpensDetail() throws Exception {
        // Page size 3 over the 8 pies of t1 gives pages of 3, 3 and 2.
        CategoryFeedsActivity feed = openFeed(categoriesTab(home()), 0, 3);
        assertEquals("Technology", ((TextView) feed.findViewById(R.id.txtCategoryTitle)).getText().toString());
        // 8 pies of t1 in pages of 3: each scroll to the end brings the next page
        RecyclerView list = feed.findViewById(R.id.recyclerCategoryFeeds);
        // a page that fails to load is asked for again on the next scroll
        Driver.until(() -> feed.getArrayList().size() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        // Stops the server, scrolls to the end, checks a load began and waits for it to fail, then
        // restarts the server.
        Driver.nextPageFails(server, list, () -> feed.isLoading());
        // Scrolling back to the top means the next scroll to the last row counts as reaching the
        // end again.
        list.scrollBy(0, -100000);
        // The first count of 3 shows the failed page added nothing. Each later scroll to the last
        // row asks again and brings the next page, until all 8 are loaded.
        for (int rows : new int[] {3, 6, 8}) {
            Driver.until(() -> feed.getArrayList().size() == rows && !feed.isLoading());
            list.scrollToPosition(rows - 1);
        }
        List<String> ids = new ArrayList<>();
        for (Pies pie : feed.getArrayList()) {
            assertTrue(List.of(pie.tagIDs).contains("t1"));
            ids.add(pie.dbId);
        }
        // The exact order shows that no page was skipped or repeated after the failure.
        assertEquals(List.of("p01", "p05", "p09", "p11", "p12", "p18", "p22", "p26"), ids);

        list.scrollToPosition(0);
        View first = row(list, R.id.recyclerCategoryFeeds, 0);
        // Read before the click, so the assertion checks for exactly one increment.
        int likes = server.likeCount("p01");
        first.findViewById(R.id.imgLike).performClick();
        first.findViewById(R.id.imgBookmark).performClick();
        Driver.until(() -> server.hasLiked(user, "p01") && server.hasBookmarked(user, "p01"));
        assertEquals(likes + 1, server.likeCount("p01"));

        first.findViewById(R.id.imgShare).performClick();
        // Single-element array, because the lambda can only assign into an effectively final
        // local.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is kept when the
        // condition reads it.
        Driver.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());

        first.findViewById(R.id.rlData).performClick();
        DetailActivity detail = Driver.follow(DetailActivity.class);
        assertEquals("p01", detail.getData().dbId);
        finish(feed, detail);
        // Exactly one row title with this prefix shows that handling the detail result did not
        // duplicate a row.
        assertEquals(1, names(list, R.id.txtTitle).stream().filter(t -> t.startsWith("Solar-powered")).count());
    }

    private static View withText(View view, String text) {
        // contentEquals compares the exact text, so a leading space must be part of the search
        // string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The topmost fragment with a view (image loaders add headless ones). */
    private static Fragment top(FragmentActivity activity) {
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getFragments lists fragments in the order they were added, so the last one with a
            // view wins and headless ones are skipped.
            top = f.getView() != null ? f : top;
        }
        return top;
    }

    @Test
    public void detailTagChipOpensThatCategoryFeed() {
        // A shared feed-details link makes HomeActivity open the detail screen for pie p02.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/feed-details/p02"))).setup().get();
        Driver.until(() -> top(home) instanceof DetailFragment && withText(top(home).getView(), " Science") != null);
        withText(top(home).getView(), " Science").performClick();
        // The chip opens the fragment for the Science tag, which has seven pies, and the wait also
        // requires its description to be shown.
        Driver.until(() -> top(home) instanceof FragmentCategoryFeeds && ((FragmentCategoryFeeds) top(home)).getArrayList().size() == 7
                && withText(top(home).getView(), "Discoveries from the lab, the field and the deep sea.") != null);
        FragmentCategoryFeeds feed = (FragmentCategoryFeeds) top(home);
        feed.getView().findViewById(R.id.chkFollow).performClick();
        Driver.until(() -> server.followedTags(user).equals(List.of("t2")));

        View first = row(feed.getView(), R.id.recyclerCategoryFeeds, 0);
        first.findViewById(R.id.imgLike).performClick();
        Driver.until(() -> server.hasLiked(user, "p01"));
        first.findViewById(R.id.rlData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row opens a fragment whose "data" argument is the tapped pie.
        assertEquals("p01", ((Pies) top(home).getArguments().getSerializable("data")).dbId);
    }

    @Test
    public void tagFeedPagesOnAfterAFailedPageAndRepliesStopWithTheScreen() throws Exception {
        HomeActivity home = home();
        GetAllTagResponse.Category tag = new GetAllTagResponse.Category();
        tag.id = "t1";
        tag.tagName = "Technology";
        // The io scheduler is replaced, so each network task sits in held until release runs it on
        // the test thread.
        List<Runnable> held = Driver.holdRequests();
        // its 8 pies in pages of 3; the second page is lost to an unreachable server
        FragmentCategoryFeeds feed = FragmentCategoryFeeds.Companion.newInstance(tag, 0);
        feed.setPAGE_SIZE(3);
        home.getSupportFragmentManager().beginTransaction().add(R.id.frame, feed).addToBackStack(null).commit();
        // Release runs on every poll, because answered requests can queue further held tasks.
        Driver.until(() -> Driver.release(held) && feed.getArrayList().size() == 3);
        RecyclerView list = feed.requireView().findViewById(R.id.recyclerCategoryFeeds);
        // Scrolling to the end asks for the second page, which is held until the server is
        // stopped.
        list.scrollBy(0, 100000);
        Driver.until(() -> !held.isEmpty());
        server.stop();
        try {
            // The held request now runs against a stopped server, so the page fails; the finally
            // block restarts the server even if the wait times out.
            Driver.release(held);
            Driver.until(() -> !feed.isLoading());
        } finally {
            server.start();
        }
        // further scrolls bring it and the rest
        Driver.scrollUntil(list, () -> Driver.release(held) && feed.getArrayList().size() == 8);
        // Eight distinct ids show the failed page was fetched again once, with no duplicates.
        assertEquals(8, feed.getArrayList().stream().map(p -> p.dbId).distinct().count());

        // left before its replies come: they are not handled
        home.getSupportFragmentManager().popBackStackImmediate();
        FragmentCategoryFeeds left = FragmentCategoryFeeds.Companion.newInstance(tag, 0);
        home.getSupportFragmentManager().beginTransaction().add(R.id.frame, left).addToBackStack(null).commit();
        // Idling lets the new fragment queue its first requests without running them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, held.size());
        // The fragment is removed before its held replies run.
        home.getSupportFragmentManager().popBackStackImmediate();
        Driver.release(held);
        shadowOf(Looper.getMainLooper()).idle();
        // Replies that arrive after the fragment is gone are not applied to its list.
        assertTrue(left.getArrayList().isEmpty());
    }

    private static void follow(FragmentActivity screen, int... rows) {
        for (int i : rows) {
            row(screen.getWindow().getDecorView(), R.id.recyclerCategories, i).findViewById(R.id.chkFollow).performClick();
        }
    }

    @Test
    public void pickerFollowsCategoriesThenOpensHome() {
        CategorySelectionActivity picker = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        // All six categories must be bound before rows are clicked.
        Driver.until(() -> picker.getCategories().size() == 6);
        follow(picker, 0, 1, 2, 3);
        picker.findViewById(R.id.txtContinue).performClick();
        // Driver.started checks that the next started activity is HomeActivity.
        Driver.started(HomeActivity.class);
        assertTrue(picker.isFinishing());
        // A size of 4 together with containsAll means exactly t1 to t4 are followed.
        Driver.until(() -> server.followedTags(user).size() == 4 && server.followedTags(user).containsAll(List.of("t1", "t2", "t3", "t4")));
    }

    @Test
    public void followRules() {
        // the picker wants four: it counts its own follows and unfollows and those made before it
        CategorySelectionActivity picker = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        Driver.until(() -> picker.getCategories().size() == 6);
        follow(picker, 0, 1, 2);
        Driver.until(() -> server.followedTags(user).size() == 3);
        // Clicking row 0 again unfollows t1.
        follow(picker, 0);
        Driver.until(() -> server.followedTags(user).size() == 2 && !server.followedTags(user).contains("t1"));
        assertEquals(2, picker.getSubscribeCount());
        // A second picker reads the two existing follows from the server, so its count starts at
        // 2.
        CategorySelectionActivity again = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        Driver.until(() -> again.getSubscribeCount() == 2);
        follow(again, 3);
        Driver.until(() -> server.followedTags(user).size() == 3);
        again.findViewById(R.id.txtContinue).performClick();
        // Three follows are below the four required, so Continue starts nothing and the picker
        // stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(again.isFinishing());

        // a feed's unfollow reaches the server and goes back to the card with result 102
        CategoryFeedsActivity feed = openFeed(categoriesTab(home()), 3, 20);
        // Card 3 is t4, followed earlier in this test, so this click unfollows it.
        feed.findViewById(R.id.chkFollow).performClick();
        Driver.until(() -> server.followedTags(user).size() == 2 && !server.followedTags(user).contains("t4"));
        feed.onBackPressed();
        assertEquals(102, shadowOf(feed).getResultCode());
        // The position extra matches the card opened, so the caller can update that card.
        assertEquals(3, shadowOf(feed).getResultIntent().getIntExtra("position", -1));
        assertFalse(((GetAllTagResponse.Category) shadowOf(feed).getResultIntent().getSerializableExtra("data")).isSubscribed);
    }
}
