/*
 * Exercises the pie detail screen and the author profile it leads to, reusing HomeFeedTest's
 * static helpers and state: setUp installs a new server into HomeFeedTest.server, open loads Home
 * and taps a row's picture, and top returns the DetailFragment once its data arrived. Tests check
 * the rendered content, that like, bookmark and poll actions reach the server and carry back to
 * the feed row, sharing, the full image screen, and author paging. For paging, requests are held
 * and released through Driver so a failed page and replies arriving after the screen left can be
 * staged, with RxJava errors collected and required to be none.
 */
package app.alvatia;

import static app.alvatia.HomeFeedTest.list;
import static app.alvatia.HomeFeedTest.loaded;
import static app.alvatia.HomeFeedTest.row;
import static app.alvatia.HomeFeedTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.alvatia.FaddingActionBar.AlphaForeGroundColorSpan;
import app.alvatia.requestresponse.PieDetailResponse;
import app.alvatia.roomdatabse.PieDatabase;
import app.alvatia.ui.activities.FullPieImageActivity;
import app.alvatia.ui.fragments.AuthorProfileFragment;
import app.alvatia.ui.fragments.DetailFragment;
import app.alvatia.ui.fragments.FragmentCategoryFeeds;
import app.alvatia.ui.fragments.HomeFragment;
import io.reactivex.plugins.RxJavaPlugins;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(AppTestRunner.class)
public class PieDetailTest {

    @Before
    public void setUp() {
        // Assigned on HomeFeedTest because loaded, row, shared and signInShown all read that
        // static field.
        HomeFeedTest.server = Driver.server();
    }

    /** Taps the feed row's image and waits for the pie's details. */
    private static DetailFragment open(String type, int position) {
        row(list(loaded(type)), position).findViewById(R.id.imgPie).performClick();
        // Waits until the detail is on top, its related pies are set and its content is non-empty,
        // so the tests read a fully loaded screen.
        Driver.until(() -> top() instanceof DetailFragment && ((DetailFragment) top()).getRelatedPies() != null
                && ((DetailFragment) top()).getData().content.length() > 0);
        return (DetailFragment) top();
    }

    private static String text(DetailFragment d, int id) {
        return ((TextView) d.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsThePieTagsRelatedPiesAndFadesTheTitle() {
        // Feed row 2 is pie p02; row 1 is the news pager.
        DetailFragment d = open("annonymous", 2);
        View v = d.requireView();
        assertEquals("Alpine glacier retreat measured from the air", text(d, R.id.txtToolbarTitle));
        assertEquals("Maya Lindqvist", text(d, R.id.txtAuthorName));
        assertTrue(text(d, R.id.txtPostDate).endsWith("ago"));
        // the page gets the content as written, its "%" included
        ShadowWebView.LoadData page = shadowOf((WebView) v.findViewById(R.id.wv)).getLastLoadData();
        // The WebView may get the content base64-encoded or URL-encoded; each is decoded per its
        // encoding and must equal the raw content, so a "%" is not altered.
        assertEquals(d.getData().content, "base64".equals(page.encoding)
                ? new String(Base64.decode(page.data, Base64.DEFAULT), StandardCharsets.UTF_8) : Uri.decode(page.data));
        Driver.until(() -> ((ImageView) v.findViewById(R.id.imgPie)).getDrawable() != null);
        // Opening the detail stores its content in the Room database under the pie's id.
        assertNotNull(PieDatabase.Companion.getAppDatabase(d.requireContext()).daoAccess().fetchContentbyPieId("p02"));

        RecyclerView related = v.findViewById(R.id.recyclerStories);
        assertEquals(3, related.getAdapter().getItemCount());
        Driver.until(() -> related.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Deep-sea camera films a rare comb jelly", ((TextView) related.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.txtTitle)).getText().toString());

        // At a scroll of 425 the toolbar title's fade span is expected at an alpha near 128,
        // within 0.5.
        v.findViewById(R.id.scrollViewHelper).scrollTo(0, 425);
        Spanned title = (Spanned) ((TextView) v.findViewById(R.id.txtToolbarTitle)).getText();
        assertEquals(128f, title.getSpans(0, title.length(), AlphaForeGroundColorSpan.class)[0].getAlpha(), 0.5f);

        ViewGroup chips = v.findViewById(R.id.llTextViews);
        // One chip per tag: two here, and tapping the first opens that tag's feed.
        assertEquals(2, chips.getChildCount());

        chips.getChildAt(0).performClick();
        Driver.until(() -> top() instanceof FragmentCategoryFeeds);

        // a reply without tag names still shows the pie's picture
        ImageView image = v.findViewById(R.id.imgPie);
        // Cleared first so the wait below shows that update loaded the picture again.
        image.setImageDrawable(null);
        PieDetailResponse reply = new PieDetailResponse();
        reply.status = new PieDetailResponse.Status();
        reply.status.code = 200;
        reply.response = d.getData();
        reply.response.tagNames = null;
        // update is the Observer callback; a hand-built reply with code 200 and null tagNames must
        // still bind the picture.
        d.update(new java.util.Observable(), reply);
        Driver.until(() -> image.getDrawable() != null);
    }

    @Test
    public void likeAndBookmarkInTheDetailUpdateTheFeedRowOnBack() {
        // Row 0 is p01, opened with a signed-in type so the actions reach the server.
        DetailFragment d = open("user", 0);
        String u = HomeFeedTest.user;
        int count = HomeFeedTest.server.likeCount("p01");
        d.requireView().findViewById(R.id.icLike).performClick();
        d.requireView().findViewById(R.id.imgWhiteBookmark).performClick();
        Driver.until(() -> HomeFeedTest.server.hasLiked(u, "p01") && HomeFeedTest.server.hasBookmarked(u, "p01"));

        // Back to Home, where the row is rebound from the list: the like count and checked
        // bookmark must reflect the detail's actions, as must the list item's likeCount.
        HomeFeedTest.activity.onBackPressed();
        Driver.until(() -> top() instanceof HomeFragment);
        View row = row(list(top()), 0);
        assertEquals((count + 1) + " Likes", ((TextView) row.findViewById(R.id.txtLikes)).getText().toString());
        assertTrue(((CheckBox) row.findViewById(R.id.imgBookmark)).isChecked());
        assertEquals(count + 1, ((HomeFragment) top()).getStories().get(0).likeCount);

        DetailFragment anonymous = open("annonymous", 0);
        // Bookmarking as anonymous prompts sign-in.
        anonymous.requireView().findViewById(R.id.vuBookmark).performClick();
        assertTrue(HomeFeedTest.signInShown());
    }

    @Test
    public void pollVoteShowsResultAndLocksAnswers() {
        DetailFragment anonymous = open("annonymous", 3);
        anonymous.requireView().findViewById(R.id.txtPollAnswer1).performClick();
        // An anonymous vote is refused with the sign-in prompt.
        assertTrue(HomeFeedTest.signInShown());

        DetailFragment d = open("user", 3);
        // The fresh user has no answer stored before voting.
        assertNull(HomeFeedTest.server.pollAnswer(HomeFeedTest.user, "p03"));
        View answer = d.requireView().findViewById(R.id.txtPollAnswer1);
        answer.performClick();
        // Answers are disabled once the vote is handled; the server must then hold the first
        // choice's value, the data is marked submitted, the other answer is locked and the
        // percentage, above zero with this vote, is shown with "%".
        Driver.until(() -> !answer.isEnabled());
        assertEquals(d.getData().poll.pollChoices.get(0).choiceValue, HomeFeedTest.server.pollAnswer(HomeFeedTest.user, "p03"));
        assertTrue(d.getData().poll.hasUserSubmittedPoll);
        assertFalse(d.requireView().findViewById(R.id.txtPollAnswer2).isEnabled());
        assertEquals(d.getData().poll.pollChoices.get(0).percentage + "%", text(d, R.id.txtPollAnswer1Percentage));
        assertTrue(d.getData().poll.pollChoices.get(0).percentage > 0);
    }

    @Test
    public void shareFromTheDetail() throws Exception {
        DetailFragment d = open("annonymous", 0);
        assertTrue(HomeFeedTest.shared(d.requireView().findViewById(R.id.icShare)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://share.example/feed-details/p01"));
    }

    @Test
    public void fullImageOpensClosesAndNeedsANetwork() {
        DetailFragment d = open("annonymous", 0);
        d.requireView().findViewById(R.id.imgPie).performClick();
        Intent intent = Driver.started(FullPieImageActivity.class);
        // The intent carries the detail's picture URL under "image".
        assertEquals(d.getData().thumbnailImageUrl, intent.getStringExtra("image"));
        // Built from that intent by hand, since Robolectric only records the start.
        FullPieImageActivity full = Robolectric.buildActivity(FullPieImageActivity.class, intent).setup().get();
        Driver.until(() -> ((ImageView) full.findViewById(R.id.imgPie)).getDrawable() != null);
        full.findViewById(R.id.icBack).performClick();
        assertTrue(full.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network a new instance shows a dialog and leaves the picture empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<FullPieImageActivity> offline = Robolectric.buildActivity(FullPieImageActivity.class, intent).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ImageView) offline.get().findViewById(R.id.imgPie)).getDrawable());
    }

    @Test
    public void authorProfileListsTheAuthorsPies() {
        DetailFragment d = open("annonymous", 2);
        d.requireView().findViewById(R.id.rlAuthor).performClick();
        Driver.until(() -> top() instanceof AuthorProfileFragment);
        View v = top().requireView();
        RecyclerView pies = v.findViewById(R.id.recyclerAutthorStories);
        // the pies and the profile come by two requests
        Driver.until(() -> pies.getAdapter().getItemCount() == 7
                && "Maya Lindqvist".equals(((TextView) v.findViewById(R.id.txtUserName)).getText().toString()));

        View first = row(pies, 0);
        int count = HomeFeedTest.server.likeCount("p02");
        // A like from the author's list reaches the server, and tapping the row opens that pie's
        // detail.
        first.findViewById(R.id.imgLike).performClick();
        Driver.until(() -> HomeFeedTest.server.likeCount("p02") == count + 1);
        first.findViewById(R.id.main).performClick();
        Driver.until(() -> top() instanceof DetailFragment && ((DetailFragment) top()).getData().content.length() > 0);
        assertEquals("p02", ((DetailFragment) top()).getData().dbId);
    }

    @Test
    public void authorPiesPageOnAfterAFailedPageAndRepliesStopWithTheScreen() throws Exception {
        String author = open("annonymous", 2).getData().authorId;
        // From here requests collect in held and go through only when Driver.release is called.
        List<Runnable> held = Driver.holdRequests();
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava would hand to its global handler are collected; the test ends requiring
        // none, so a failed page or a late reply must not surface as one.
        RxJavaPlugins.setErrorHandler(errors::add);
        // its 7 pies in pages of 3; the second page is lost to an unreachable server
        AuthorProfileFragment a = AuthorProfileFragment.Companion.newInstance(author);
        // A page size of 3 splits the 7 pies into pages of 3, 3 and 1.
        a.setPAGE_SIZE(3);
        HomeFeedTest.activity.getSupportFragmentManager().beginTransaction().add(R.id.detail_root, a).addToBackStack(null).commit();
        // Releasing inside the wait lets each polling round pass held requests until the first
        // page shows.
        Driver.until(() -> Driver.release(held) && a.getArrayList().size() == 3);
        RecyclerView pies = a.requireView().findViewById(R.id.recyclerAutthorStories);
        // Scrolling far asks for the second page, which is waited for until it is held.
        pies.scrollBy(0, 100000);
        Driver.until(() -> !held.isEmpty());
        // Stopped before release so the held second page fails.
        HomeFeedTest.server.stop();
        try {
            Driver.release(held);
            // The loading flag must clear after the failure, or further scrolls would not ask
            // again.
            Driver.until(() -> !a.isLoading());
        } finally {
            HomeFeedTest.server.start();
        }
        // further scrolls bring it and the rest
        Driver.scrollUntil(pies, () -> Driver.release(held) && a.getArrayList().size() == 7);
        assertEquals(7, a.getArrayList().stream().map(p -> p.dbId).distinct().count());

        // left before its replies come: they are not handled
        AuthorProfileFragment left = AuthorProfileFragment.Companion.newInstance(author);
        HomeFeedTest.activity.getSupportFragmentManager().beginTransaction().add(R.id.detail_root, left).addToBackStack(null).commit();
        // Running the main looper lets the new fragment send its requests; both the pies and the
        // profile are held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, held.size());
        // Removed before its replies are released, so they arrive after it left; its list stays
        // empty and no error is collected.
        HomeFeedTest.activity.getSupportFragmentManager().popBackStackImmediate();
        Driver.release(held);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.getArrayList().isEmpty());
        assertEquals(List.of(), errors);
    }
}
