/*
 * Exercises the home feed end to end under Robolectric against a stub API server: setUp takes a
 * fresh server from Driver, home stores tokens and builds HomeActivity so HomeFragment requests
 * its first page, and each later step waits on the asynchronous replies with Driver.until. The
 * static helpers share state through the fields server, user, token and activity, which
 * PieDetailTest also reads, so home or loaded must run before top, shared or signInShown. Rows are
 * reached by scrolling the RecyclerView until a holder is bound. The tests cover row types,
 * paging, refresh, like, bookmark, share, the new-pies button and expired-token or no-network
 * cases.
 */
package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.requestresponse.Pies;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.fragments.HomeFragment;
import java.util.HashSet;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class HomeFeedTest {

    /**
     * Static so that the helpers and PieDetailTest share them; every call to home overwrites user,
     * token and activity, so they always describe the most recently opened Home.
     */
    static ApiServer server;
    static String user;
    static String token;
    static HomeActivity activity;

    @Before
    public void setUp() {
        // A new server per test, replacing the static reference before any helper reads it.
        server = Driver.server();
    }

    /** Stores fresh tokens of a new server user (type as the app names it) and opens Home. */
    static HomeFragment home(String type, long accessTtl, long refreshTtl) {
        // The returned array is read as access token at index 0, refresh token at 1 and the
        // server's user at 2; an accessTtl of 0 yields an access token that is already expired.
        String[] t = server.issueTokens(null, accessTtl, refreshTtl);
        user = t[2];
        token = t[0];
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], type));
        // setup() drives create, start and resume, so the fragment is attached in R.id.container
        // and its first request is under way when this returns.
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static HomeFragment loaded(String type) {
        HomeFragment f = home(type, 3600, 3600);
        // 25 is the size of the first page from the stub data; scrolling to the end brings it to
        // 30, which pagingStopsAfterTheLastPage shows is the whole feed.
        Driver.until(() -> f.getStories().size() == 25);
        return f;
    }

    static RecyclerView list(Fragment f) {
        return f.requireView().findViewById(R.id.recyclerStories);
    }

    static View row(RecyclerView rv, int i) {
        // Holders exist only for laid-out positions, so the list is scrolled first and polled
        // until position i is bound; without that a far row such as 24 would give null.
        rv.scrollToPosition(i);
        Driver.until(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The app's fragment on top (Glide adds fragments of its own). */
    static Fragment top() {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // Keeps only classes under the app's package, so the last entry is the app fragment added
        // most recently, not one of Glide's.
        all.removeIf(f -> !f.getClass().getName().startsWith("app.alvatia"));
        return all.get(all.size() - 1);
    }

    static boolean signInShown() {
        // All three checks are needed: the latest dialog could be a progress dialog, so only one
        // containing txtSignIn counts as the sign-in prompt.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtSignIn) != null;
    }

    /** The intent the chooser offers, after its share button was tapped with storage granted. */
    static Intent shared(View button) throws Exception {
        // Granted before the tap so the share path goes straight to building the intent instead of
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        // A one-element array lets the lambda keep the intent it polls for; getNextStartedActivity
        // hands each intent out once, so the first non-null read must be stored.
        Intent[] next = new Intent[1];
        Driver.until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
        Intent send = next[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The attached picture must be a content URI under the app's own provider authority.
        assertEquals("app.alvatia.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        return send;
    }

    @Test
    public void feedShowsEveryRowTypePagesAndRefreshes() throws Exception {
        HomeFragment f = loaded("annonymous");
        View shimmer = f.requireView().findViewById(R.id.shimmer_view_container);
        // After the first page the shimmer placeholder is hidden.
        assertEquals(View.GONE, shimmer.getVisibility());
        RecyclerView rv = list(f);

        // Row 0 is a pie with text and picture, row 1 the news pager with 3 pages, and row 6 an
        // image-only pie whose label is the server's count plus " Likes".
        View pie = row(rv, 0);
        assertEquals(f.getStories().get(0).shortContent, ((TextView) pie.findViewById(R.id.txtShortDesc)).getText().toString());
        Driver.until(() -> ((ImageView) pie.findViewById(R.id.imgPie)).getDrawable() != null);
        ViewPager news = row(rv, 1).findViewById(R.id.viewPager);
        assertEquals(3, news.getAdapter().getCount());
        View image = row(rv, 6);
        assertTrue(f.getStories().get(6).onlyImagePie);
        assertEquals(server.likeCount("p06") + " Likes", ((TextView) image.findViewById(R.id.txtOnlyImageLikes)).getText().toString());

        // Reaching the last of the 25 rows triggers the next page, taking the list to 30.
        rv.scrollToPosition(24);
        Driver.until(() -> f.getStories().size() == 30);

        SwipeRefreshLayout swipe = f.requireView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The shimmer shows at once, and the list drops back to 25: a refresh replaces the pages
        // instead of appending.
        assertEquals(View.VISIBLE, shimmer.getVisibility());
        Driver.until(() -> f.getStories().size() == 25 && shimmer.getVisibility() == View.GONE);
    }

    @Test
    public void likeAndBookmarkFromTheFeed() {
        // A signed-in type, so likes and bookmarks are sent to the server.
        RecyclerView rv = list(loaded("user"));
        View pie = row(rv, 0);
        TextView likes = pie.findViewById(R.id.txtLikes);
        int count = server.likeCount("p01");
        pie.findViewById(R.id.llLike).performClick();
        // The label changes on the tap, before the reply; the wait then checks the server's count
        // and that this user's like was stored.
        assertEquals((count + 1) + " Likes", likes.getText().toString());
        Driver.until(() -> server.likeCount("p01") == count + 1 && server.hasLiked(user, "p01"));
        // Tapping the icon of the already liked row takes the like back, so both llLike and
        // imgLike toggle it.
        pie.findViewById(R.id.imgLike).performClick();
        assertEquals(count + " Likes", likes.getText().toString());
        Driver.until(() -> server.likeCount("p01") == count && !server.hasLiked(user, "p01"));

        pie.findViewById(R.id.llBookmark).performClick();
        Driver.until(() -> server.hasBookmarked(user, "p01"));
        pie.findViewById(R.id.imgBookmark).performClick();
        Driver.until(() -> !server.hasBookmarked(user, "p01"));

        // A second loaded call rebuilds Home with anonymous tokens and replaces activity;
        // bookmarking there must prompt sign-in and leave the box unchecked.
        View anonymous = row(list(loaded("annonymous")), 0);
        anonymous.findViewById(R.id.imgBookmark).performClick();
        assertTrue(signInShown());
        assertFalse(((android.widget.CheckBox) anonymous.findViewById(R.id.imgBookmark)).isChecked());
    }

    @Test
    public void shareFromTheFeed() throws Exception {
        RecyclerView rv = list(loaded("annonymous"));
        Pies first = ((HomeFragment) top()).getStories().get(0);
        String text = shared(row(rv, 0).findViewById(R.id.imgShare)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text starts with the title and ends with the pie's link built from its id;
        // the image-only row ends with the get-app link instead.
        assertTrue(text.startsWith(first.title) && text.endsWith("https://share.example/feed-details/p01"));
        assertTrue(shared(row(rv, 6).findViewById(R.id.imgOnlyImageShare)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("http://app.share.example/get-app"));
    }

    @Test
    public void shareWhosePictureFailsClosesItsProgressAndSaysSo() {
        RecyclerView rv = list(loaded("annonymous"));
        List<Pies> pies = ((HomeFragment) top()).getStories();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a pie and an image-only pie whose picture the server does not have
        for (int i : new int[]{0, 6}) {
            // Points the picture at a path the stub server does not serve, so loading it for the
            // share fails.
            pies.get(i).thumbnailImageUrl = server.baseUrl() + "images/missing.png";
            row(rv, i).findViewById(i == 0 ? R.id.imgShare : R.id.imgOnlyImageShare).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog must be up right after the tap and must close on failure,
            // followed by the toast.
            assertTrue(progress.isShowing());
            Driver.until(() -> !progress.isShowing());
            assertEquals("Could not load the pie's picture", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void newPiesButtonReloadsFromTheTop() {
        HomeFragment f = loaded("annonymous");
        View button = f.requireView().findViewById(R.id.btnLoadMore);
        // Hidden until a notification event arrives.
        assertEquals(View.GONE, button.getVisibility());
        list(f).scrollToPosition(24);
        Driver.until(() -> f.getStories().size() == 30);
        // The fragment reacts to this string on the default EventBus; the button shows
        // synchronously.
        EventBus.getDefault().post("android.intent.action.ALVATIA_NOITFICATION");
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        LinearLayoutManager manager = (LinearLayoutManager) list(f).getLayoutManager();
        // The tap reloads the first page (30 back to 25) and returns to the top, then hides the
        // button.
        Driver.until(() -> f.getStories().size() == 25 && manager.findFirstVisibleItemPosition() == 0);
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void pagingStopsAfterTheLastPage() {
        HomeFragment f = loaded("annonymous");
        RecyclerView rv = list(f);
        // Scrolls until isLastPage; the list must then hold exactly 30 pies with 30 distinct dbId
        // values, so no page is appended twice.
        Driver.scrollUntil(rv, () -> f.isLastPage());
        assertEquals(30, f.getStories().size());
        HashSet<String> ids = new HashSet<>();
        f.getStories().forEach(p -> ids.add(p.dbId));
        assertEquals(30, ids.size());
    }

    @Test
    public void aLaterPageThatFailedOrWasRefusedIsAppendedOnTheNextTry() throws Exception {
        HomeFragment f = loaded("annonymous");
        RecyclerView rv = list(f);
        // the server unreachable while the next page loads
        Driver.nextPageFails(server, rv, () -> f.isLoading());
        // the next scroll asks for that page again, with an access token expired meanwhile
        String[] expired = server.issueTokens(null, 0, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(expired[0], UserPrefData.getUserAuthDetail().refreshToken, "annonymous"));
        // A small scroll up then far down produces a new scroll event at the bottom, which asks
        // for the missed page again.
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 100000);
        Driver.until(() -> f.getStories().size() == 30);
        // The page is appended rather than reloaded: p01 stays first and the total reaches 30, and
        // the stored token was replaced by a renewed one.
        assertEquals("p01", f.getStories().get(0).dbId);
        assertNotEquals(expired[0], UserPrefData.getAuthToken());
    }

    @Test
    public void unauthorisedFeedRefreshesOrFallsBackToAnonymousAndLoads() {
        // With a refresh TTL of 3600 the expired access token can be renewed; with 0 the refresh
        // token is expired too and the app must obtain anonymous tokens instead; either way a new
        // token and 25 pies.
        for (long refreshTtl : new long[] {3600, 0}) {
            HomeFragment f = home("annonymous", 0, refreshTtl);
            Driver.until(() -> f.getStories().size() == 25);
            assertNotEquals(token, UserPrefData.getAuthToken());
            assertEquals(View.VISIBLE, list(f).getVisibility());
            // The no-internet layout is never inflated, so it is absent from the view tree.
            assertEquals(null, f.requireView().findViewById(R.id.noInternetLayout));
        }
    }

    @Test
    public void unreachableServerShowsNoInternetAndRetryLoads() throws Exception {
        // Stopped before Home opens so its first request cannot reach the server.
        server.stop();
        HomeFragment f;
        try {
            f = home("annonymous", 3600, 3600);
            // An effectively final copy for the lambda, since f is assigned inside try.
            HomeFragment home = f;
            Driver.until(() -> home.requireView().findViewById(R.id.noInternetLayout) != null);
            assertEquals("No Internet Connection",
                    ((TextView) f.requireView().findViewById(R.id.txtNoData)).getText().toString());
        } finally {
            // Restarted in finally so the server is not left stopped if an assertion fails.
            server.start();
        }
        // The retry button requests the feed again, now with the server up.
        f.requireView().findViewById(R.id.buttonTrey).performClick();
        HomeFragment home = f;
        Driver.until(() -> home.getStories().size() == 25);
        assertEquals(View.VISIBLE, list(f).getVisibility());
        assertNotNull(f.getStories().get(0).title);
    }
}
