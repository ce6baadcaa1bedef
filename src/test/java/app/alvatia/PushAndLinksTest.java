/*
 * Covers push messages and links that open the app: setUp installs a fresh server and stores
 * anonymous tokens, message builds a RemoteMessage shaped as the messaging library delivers one,
 * and showsPie launches HomeActivity with an intent and polls until a DetailFragment showing the
 * given title is on top. The messaging service is driven directly through onMessageReceived and
 * onNewToken, and results are read from the notification manager's shadow, the Home button and the
 * stub server.
 */
package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.alvatia.fcm.MyFirebaseMessagingService;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.SignUpActivity;
import app.alvatia.ui.fragments.DetailFragment;
import app.alvatia.ui.fragments.HomeFragment;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class PushAndLinksTest {

    /**
     * The title of pie p02 in the stub data.
     */
    private static final String P02 = "Alpine glacier retreat measured from the air";
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() {
        server = Driver.server();
        String[] t = server.issueTokens(null, 3600, 3600);
        // Anonymous tokens for every test, so Home loads its feed without signing in.
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "annonymous"));
    }

    /** A message as the messaging host hands it over: notification part and data. */
    private static RemoteMessage message(String title, String text, String pieId) {
        Bundle b = new Bundle();
        // Keys under gcm.notification. form the notification part; main_title and title are data
        // entries, with title carrying the pie id, not a heading.
        b.putString("gcm.notification.e", "1");
        b.putString("gcm.notification.body", text);
        b.putString("main_title", title);
        b.putString("title", pieId);
        return new RemoteMessage(b);
    }

    /** Home with its first page of pies loaded. */
    private static View loadedHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment f = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        Driver.until(() -> f.getStories().size() == 25);
        return f.requireView();
    }

    /** Starts HomeActivity as the system would for the intent and waits for the pie's detail on top. */
    private static void showsPie(Intent intent, String title) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        Driver.until(() -> {
            List<Fragment> all = home.getSupportFragmentManager().getFragments();
            // Same filter as HomeFeedTest.top, applied to this activity: Glide's fragments are
            // skipped.
            all.removeIf(f -> !f.getClass().getName().startsWith("app.alvatia"));
            Fragment top = all.get(all.size() - 1);
            // Both the fragment's data and the toolbar text must match, so the wait ends only once
            // the title is displayed.
            return top instanceof DetailFragment && title.equals(((DetailFragment) top).getData().title)
                    && title.contentEquals(((TextView) top.requireView().findViewById(R.id.txtToolbarTitle)).getText());
        });
    }

    private Intent link(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved through the manifest's intent filters; HomeActivity must be the match, and the
        // explicit class then lets Robolectric build that activity.
        String target = app.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(HomeActivity.class.getName(), target);
        return view.setClassName(app, target);
    }

    @Test
    public void messageShowsNotificationAndNewPiesButtonAndItsTapOpensThePie() {
        View home = loadedHome();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(message("New pies", "The glacier lost twelve metres", "p02"));
        // Runs the work the service posted to the main thread, which shows the button.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnLoadMore).getVisibility());

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        // The channel id is the app_name string.
        assertEquals(app.getString(R.string.app_name), n.getChannelId());
        assertEquals("New pies", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The glacier lost twelve metres", n.extras.getString(Notification.EXTRA_TEXT));

        // The tap's saved intent targets HomeActivity with the pie id under "data", and launching
        // it must show that pie.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("p02", tap.getStringExtra("data"));
        showsPie(tap, P02);
    }

    @Test
    public void newTokenIsStoredAndSentWithTheSignUp() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // nanoTime keeps the token and e-mail unique per run, so the server's stored token belongs
        // to this sign-up.
        String token = "fcm-" + System.nanoTime();
        service.onNewToken(token);

        // the sign-up sends the stored token; the server keeps it for the new user
        String email = "push" + System.nanoTime() + "@example.com";
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((TextView) signUp.findViewById(R.id.editEmailId)).setText(email);
        ((TextView) signUp.findViewById(R.id.editPassword)).setText("secret1");
        signUp.findViewById(R.id.txtSignUp).performClick();
        // Waiting for Home to start shows the sign-up succeeded before the server is read.
        Driver.started(HomeActivity.class);
        assertEquals(token, server.firebaseToken(email));
    }

    @Test
    public void shareLinkOpensThePie() {
        showsPie(link("https://share.example/feed-details/p02"), P02);
    }

    @Test
    public void switchedOffMessagesAreIgnoredAndAQueryLinkOpensItsPie() {
        // With notifications off the message must neither show the button nor post a notification.
        UserPrefData.setNotificationStatus(false);
        View home = loadedHome();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message("New pies", "Text", "p02"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.btnLoadMore).getVisibility());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // A link with the pie id as its query, rather than a path segment, also opens that pie.
        showsPie(link("https://share.example/feed-details?p05"), "Open map of city bike lanes reaches 500 cities");
    }
}
