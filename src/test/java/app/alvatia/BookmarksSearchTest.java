/*
 * Tests the bookmarks tab inside HomeActivity and the search screen, both as SearchActivity and as
 * SearchFragment, against the shared API server. signIn() stores tokens for a new server user,
 * opens Home and waits for the feed's first 25 stories. It also sets the user and home fields that
 * bookmarksTab(), detail() and bookmarkRelated() then use, so those helpers need a signIn() first.
 * panel() reads which empty, sign-in or no-internet message the tab shows. The search tests set
 * the page size to 10 and use Driver's paging and request-holding helpers to test retries after
 * failures and the dropping of replies that are no longer wanted.
 */
package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.requestresponse.Pies;
import app.alvatia.ui.activities.DetailActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.LandingActivity;
import app.alvatia.ui.activities.SearchActivity;
import app.alvatia.ui.fragments.BookmarksFragment;
import app.alvatia.ui.fragments.DetailFragment;
import app.alvatia.ui.fragments.HomeFragment;
import app.alvatia.ui.fragments.SearchFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class BookmarksSearchTest {

    private ApiServer server;
    /**
     * Id of the user from the latest signIn(); the server's bookmark and like checks take it.
     */
    private String user;
    /**
     * Set by signIn() or built directly. The helpers look fragments up in this activity's fragment
     * manager.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        server = Driver.server();
    }


    /** A fresh server user stored with the app's user type, Home opened and its feed loaded. */
    private HomeFragment signIn(String type) {
        String[] t = server.issueTokens(null, 3600, 3600);
        user = t[2];
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], type));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The feed fragment sits in R.id.container, where bookmarksTab() later finds the bookmarks
        // fragment.
        HomeFragment feed = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Home's feed loads 25 stories on its first page.
        Driver.until(() -> feed.getStories().size() == 25);
        return feed;
    }

    private BookmarksFragment bookmarksTab() {
        home.findViewById(R.id.llNavigationBookmark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BookmarksFragment tab = (BookmarksFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The shimmer placeholder is hidden once the bookmarks fetch has finished, whatever its
        // outcome.
        Driver.until(() -> tab.requireView().findViewById(R.id.shimmer_view_container).getVisibility() == View.GONE);
        return tab;
    }

    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        Driver.until(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static List<String> ids(List<Pies> pies) {
        List<String> out = new ArrayList<>();
        pies.forEach(p -> out.add(p.dbId));
        return out;
    }

    /** The text of the empty, sign-in or no-internet panel, or null when none shows. */
    private static String panel(View root) {
        View p = root.findViewById(R.id.noInternetLayout);
        // Returns null when the panel is missing or not visible; otherwise returns the text of its
        // txtNoData view.
        return p == null || p.getVisibility() != View.VISIBLE ? null : ((TextView) p.findViewById(R.id.txtNoData)).getText().toString();
    }

    private static void finish(FragmentActivity caller, FragmentActivity done) {
        // Back sets the result, which is delivered to the caller by hand with receiveResult;
        // idling lets the caller update its rows.
        done.onBackPressed();
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookmarksTabListsWhatWasBookmarkedInTheFeed() throws Exception {
        // Bookmarks the first feed row, p01, so the tab has exactly one entry.
        row(signIn("user").requireView().findViewById(R.id.recyclerStories), 0).findViewById(R.id.llBookmark).performClick();
        Driver.until(() -> server.hasBookmarked(user, "p01"));
        BookmarksFragment tab = bookmarksTab();
        assertEquals(List.of("p01"), ids(tab.getStories()));
        RecyclerView list = tab.requireView().findViewById(R.id.recyclerStories);
        View first = row(list, 0);
        assertEquals("Solar-powered drone stays aloft for a week", ((TextView) first.findViewById(R.id.txtTitle)).getText().toString());

        int likes = server.likeCount("p01");
        first.findViewById(R.id.imgLike).performClick();
        // Waits for the count itself to rise by one, not just for the liked flag.
        Driver.until(() -> server.hasLiked(user, "p01") && server.likeCount("p01") == likes + 1);
        assertTrue(HomeFeedTest.shared(first.findViewById(R.id.imgShare)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://share.example/feed-details/p01"));

        // the row opens its detail: back with it still bookmarked updates the row, unbookmarked takes it off
        DetailFragment detail = detail(first);
        detail.requireView().findViewById(R.id.icLike).performClick();
        // The row has already liked p01, so the detail's like toggles it off on the server.
        Driver.until(() -> !server.hasLiked(user, "p01"));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The row's count is back to the value from before the like.
        assertEquals(likes + " Likes", ((TextView) row(list, 0).findViewById(R.id.txtLikes)).getText().toString());
        detail = detail(row(list, 0));
        detail.requireView().findViewById(R.id.imgWhiteBookmark).performClick();
        Driver.until(() -> !server.hasBookmarked(user, "p01"));
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Unbookmarked in the detail, the pie is removed from the tab when back is pressed, and
        // the empty panel shows.
        assertTrue(tab.getStories().isEmpty());
        assertEquals("No Bookmark Added", panel(tab.requireView()));
    }

    private DetailFragment detail(View row) {
        // The detail opens as a DetailFragment in containerMain. This helper asserts p01, so it
        // only suits the first bookmark.
        row.findViewById(R.id.main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DetailFragment detail = (DetailFragment) home.getSupportFragmentManager().findFragmentById(R.id.containerMain);
        assertEquals("p01", detail.getData().dbId);
        // The bookmark control is shown only once the detail has loaded.
        Driver.until(() -> detail.requireView().findViewById(R.id.imgWhiteBookmark).isShown());
        return detail;
    }

    @Test
    public void searchListsPiesWithTheWordAndOpensTheirDetail() {
        String[] t = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "annonymous"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText field = search.findViewById(R.id.edtSearch);
        // Two queries in a row: only the results for "solar", p01 and p11, must remain.
        field.setText("sol");
        field.setText("solar");
        Driver.until(() -> ids(search.getArrayList()).equals(List.of("p01", "p11")));
        RecyclerView list = search.findViewById(R.id.recyclerStories);
        assertEquals("Solar-powered drone stays aloft for a week", ((TextView) row(list, 0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        row(list, 1).findViewById(R.id.main).performClick();
        DetailActivity detail = Driver.follow(DetailActivity.class);
        assertEquals("p11", detail.getData().dbId);
        // The detail is told which row it came from, position 1, so its result can update that
        // row.
        assertEquals(1, detail.getIntent().getIntExtra("position", -1));
        int likes = detail.getData().likeCount;
        detail.findViewById(R.id.icLike).performClick();
        // The like made in the detail comes back in the result and raises row 1's count by one.
        finish(search, detail);
        assertEquals((likes + 1) + " Likes", ((TextView) row(list, 1).findViewById(R.id.txtLikes)).getText().toString());

        // share asks for storage first, then offers the chooser
        row(list, 0).findViewById(R.id.imgShare).performClick();
        // The storage permission is requested as an activity started for result, and it is
        // answered with every permission granted.
        ShadowActivity.IntentForResult ask = shadowOf(search).getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(search).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
        Intent[] chooser = new Intent[1];
        // The condition also checks the action, so any other started activity is skipped until the
        // chooser appears.
        Driver.until(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        assertTrue(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://share.example/feed-details/p01"));

        View clear = search.findViewById(R.id.icClear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the field and hides the clear control.
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    /** Bookmarks the first related pie in the detail of the feed's p02. */
    private View bookmarkRelated(HomeFragment feed) {
        // Opens the detail by tapping row 2's image in the feed.
        row(feed.requireView().findViewById(R.id.recyclerStories), 2).findViewById(R.id.imgPie).performClick();
        DetailFragment[] d = new DetailFragment[1];
        // Checks Home's fragments until one is a DetailFragment with a non-empty related list; d
        // keeps it for the lambda.
        Driver.until(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DetailFragment
                && (d[0] = (DetailFragment) f).getRelatedPies() != null && !d[0].getRelatedPies().isEmpty()));
        View related = row(d[0].requireView().findViewById(R.id.recyclerStories), 0).findViewById(R.id.imgBookmark);
        related.performClick();
        return related;
    }

    @Test
    public void bookmarksRulesAnonymousEmptyOfflineAndRemove() {
        // anonymous: a related pie's bookmark asks to sign in; the tab shows the sign-in panel, whose
        // button opens the landing screen
        View related = bookmarkRelated(signIn("annonymous"));
        assertTrue(HomeFeedTest.signInShown());
        // Signed out, the bookmark tap does not leave the box checked.
        assertFalse(((android.widget.CheckBox) related).isChecked());
        BookmarksFragment tab = bookmarksTab();
        assertEquals("You need to be logged in to view bookmarks", panel(tab.requireView()));
        tab.requireView().findViewById(R.id.btnLogin).performClick();
        // The login button opens Landing with "comingFrom" set to "inside".
        assertEquals("inside", Driver.started(LandingActivity.class).getStringExtra("comingFrom"));

        // signed in with none: the empty panel, not the sign-in prompt; a related pie's bookmark is kept
        bookmarkRelated(signIn("user"));
        Driver.until(() -> server.hasBookmarked(user, "p08"));
        signIn("user");
        tab = bookmarksTab();
        assertEquals("No Bookmark Added", panel(tab.requireView()));
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.btnLogin).getVisibility());
        // a fetch that times out with none loaded offers the retry panel
        tab.update(new java.util.Observable(), new java.net.SocketTimeoutException("timeout"));
        assertEquals("No Internet Connection", panel(tab.requireView()));

        // offline: the no-internet panel; retry once online lists the bookmarks, newest first
        HomeFragment feed = signIn("user");
        RecyclerView rows = feed.requireView().findViewById(R.id.recyclerStories);
        row(rows, 0).findViewById(R.id.llBookmark).performClick();
        row(rows, 2).findViewById(R.id.llBookmark).performClick();
        Driver.until(() -> server.hasBookmarked(user, "p01") && server.hasBookmarked(user, "p02"));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored before retrying.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BookmarksFragment offline = bookmarksTab();
        assertEquals("No Internet Connection", panel(offline.requireView()));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retrying once online loads both bookmarks and hides the panel.
        offline.requireView().findViewById(R.id.buttonTrey).performClick();
        Driver.until(() -> offline.getStories().size() == 2);
        // p02 was bookmarked after p01 and is listed first.
        assertEquals(List.of("p02", "p01"), ids(offline.getStories()));
        assertNull(panel(offline.requireView()));

        // remove: off the list and the server; the last one gone shows the empty panel
        RecyclerView list = offline.requireView().findViewById(R.id.recyclerStories);
        View remove = row(list, 0).findViewById(R.id.imgBookmark);
        remove.performClick();
        // The second tap must not remove anything else; only p02 leaves the list.
        remove.performClick(); // a second tap while the row goes
        Driver.until(() -> !server.hasBookmarked(user, "p02"));
        assertEquals(List.of("p01"), ids(offline.getStories()));
        row(list, 0).findViewById(R.id.imgBookmark).performClick();
        Driver.until(() -> !server.hasBookmarked(user, "p01") && "No Bookmark Added".equals(panel(offline.requireView())));
        assertTrue(offline.getStories().isEmpty());
    }

    @Test
    public void searchRulesPagingAndNoResult() throws Exception {
        String[] t = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "annonymous"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // 23 results with pages of 10 arrive as 10, 10 and 3, and isLastPage becomes true after
        // the third page.
        search.setPAGE_SIZE(10);
        EditText field = search.findViewById(R.id.edtSearch);
        RecyclerView list = search.findViewById(R.id.recyclerStories);
        // "the" is in 23 pies: pages of 10 come as the list scrolls to its end, until the last; a
        // search or a page that fails while the server is down is made again once it is up
        server.stop();
        try {
            field.setText("the");
            long end = System.currentTimeMillis() + 1500;
            Driver.until(() -> System.currentTimeMillis() > end);
        } finally {
            server.start();
        }
        // The same word is set again once the server is back, and its first page of 10 must now
        // arrive.
        field.setText("the");
        Driver.until(() -> search.getArrayList().size() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        Driver.nextPageFails(server, list, () -> search.isLoading());
        Driver.scrollUntil(list, () -> search.isLastPage());
        assertEquals(23, search.getArrayList().size());
        // Putting the ids in a set shows that the 23 results hold no duplicates, even with the
        // failed page loaded again.
        assertEquals(23, new java.util.HashSet<>(ids(search.getArrayList())).size());

        // a new word, typed on a keyboard, replaces the list; one found nowhere shows the no-data panel
        field.setText("");
        // Key events are dispatched to the activity, so the field must have focus to receive them.
        field.requestFocus();
        // The virtual keyboard map turns "city" into the down and up key events for each
        // character.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("city".toCharArray())) {
            search.dispatchKeyEvent(key);
        }
        Driver.until(() -> ids(search.getArrayList()).equals(List.of("p04", "p05")));
        field.setText("zzzz");
        Driver.until(() -> search.getArrayList().isEmpty());
        // With no match, the no-data panel shows and the list is hidden; the next search reverses
        // both.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        field.setText("city");
        Driver.until(() -> search.getArrayList().size() == 2);
        assertEquals(View.GONE, search.findViewById(R.id.llNoData).getVisibility());
        // Back leaves, with the field focused too
        assertTrue(field.hasFocus());
        // A Back key down and up while the field is focused still finishes the activity.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchScreenPagesEachQueryAndDropsRepliesNoLongerWanted() throws Exception {
        String[] t = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "annonymous"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SearchFragment search = new SearchFragment();
        search.setPAGE_SIZE(10);
        // Added with a back-stack entry, so popBackStackImmediate later removes the screen.
        home.getSupportFragmentManager().beginTransaction().add(R.id.frame, search).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        EditText field = search.requireView().findViewById(R.id.edtSearch);
        RecyclerView list = search.requireView().findViewById(R.id.recyclerStories);
        // a next page lost to an unreachable server comes with a later scroll, then the rest
        field.setText("the");
        Driver.until(() -> search.getArrayList().size() == 10);
        Driver.nextPageFails(server, list, () -> search.isLoading());
        Driver.scrollUntil(list, () -> search.isLastPage());
        assertEquals(23, new java.util.HashSet<>(ids(search.getArrayList())).size());

        // a new query pages again after the last one's end
        field.setText("city");
        Driver.until(() -> search.getArrayList().size() == 2);
        field.setText("the");
        Driver.until(() -> search.getArrayList().size() == 10);
        // After the previous query reached its last page, a new "the" search loads pages again,
        // back up to 23.
        Driver.scrollUntil(list, () -> search.getArrayList().size() == 23);

        // a next page of an earlier query answered after the new query's first page is not added
        field.setText("the");
        Driver.until(() -> search.getArrayList().size() == 10);
        // Requests are held from here on: scrolling to the end asks for the next page of "the",
        // then "city" starts a new search, so two requests are held.
        List<Runnable> held = Driver.holdRequests();
        list.scrollBy(0, -10);
        list.scrollBy(0, 100000);
        field.setText("city");
        assertEquals(2, held.size());
        // The later request, "city", runs first and the older page second; that page must not be
        // added to the "city" results.
        held.remove(1).run();
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("p04", "p05"), ids(search.getArrayList()));

        // nor is a reply that comes once the screen is left
        field.setText("the");
        // The screen is left before the held replies are released, and the list must stay as it
        // was.
        home.getSupportFragmentManager().popBackStackImmediate();
        Driver.release(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("p04", "p05"), ids(search.getArrayList()));
    }
}
