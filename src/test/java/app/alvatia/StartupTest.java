/*
 * Runs the app's splash screen under Robolectric against the stub API server and checks which
 * screen each start-up leads to. The cases are a first launch, the stored token pairs, the
 * optional and forced version updates, and a server outage. Each check builds a fresh
 * SplashActivity and then waits through Driver for the next started activity or for a condition to
 * hold. Tests that change the server's version fields or stop the server restore them in a finally
 * block, so later tests see the usual server.
 */
package app.alvatia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.ForceUpdateActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.SplashActivity;
import app.alvatia.ui.activities.WalkthroughActivity;
import app.alvatia.ui.fragments.HomeFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class StartupTest {

    private ApiServer server;

    @Before
    public void setUp() {
        server = Driver.server();
    }

    @Test
    public void firstStartGetsAnonymousTokenThenWalkthroughThenHome() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        WalkthroughActivity walkthrough = Driver.follow(WalkthroughActivity.class);
        // Once the walkthrough is up, a non-empty auth token must already be stored, which is the
        // anonymous token of the test's name.
        assertFalse(UserPrefData.getAuthToken().isEmpty());

        walkthrough.findViewById(R.id.txtSkipAction).performClick();
        HomeActivity home = Driver.follow(HomeActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }

    /**
     * Gets a fresh token pair from the stub server with the given lifetimes and stores it as the
     * user's auth data, so the next splash launch reads it; the null first argument and the
     * "annonymous" label are passed as they stand.
     */
    private void storeTokens(long accessTtl, long refreshTtl) {
        String[] tokens = server.issueTokens(null, accessTtl, refreshTtl);
        UserPrefData.setUserAuthDetails(new UserAuthData(tokens[0], tokens[1], "annonymous"));
    }

    @Test
    public void storedTokensDecideTheWayIn() {
        // Both tokens are still valid, so the splash goes straight to home.
        storeTokens(3600, 3600);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Driver.started(HomeActivity.class);

        // The access token has run out but the refresh token is alive: home is still reached, and
        // the stored token must differ from the expired one.
        storeTokens(0, 3600);
        String expired = UserPrefData.getAuthToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Driver.started(HomeActivity.class);
        assertNotEquals(expired, UserPrefData.getAuthToken());

        // With both tokens dead the splash falls back to the walkthrough, again storing a
        // different token.
        storeTokens(0, 0);
        String dead = UserPrefData.getAuthToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Driver.started(WalkthroughActivity.class);
        assertNotEquals(dead, UserPrefData.getAuthToken());
    }

    @Test
    public void updateDialogAndForcedUpdate() {
        // A latest version of 14 gives only the optional update dialog; the finally block puts
        // back 13 and 0 because the server outlives this test.
        server.latestVersion = 14;
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            Driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Dismissing the dialog with Cancel lets start-up go on to the walkthrough.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
            Driver.started(WalkthroughActivity.class);

            // A minimum version of 14 as well makes the update mandatory, so start-up ends on the
            // forced-update screen instead.
            server.minVersion = 14;
            Robolectric.buildActivity(SplashActivity.class).setup();
            Driver.started(ForceUpdateActivity.class);

            // offline at start, Try again once online still checks the version first
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The online network info is saved so it can be put back once the splash has been
            // built with no active network.
            NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(cm).setActiveNetworkInfo(online);
            offline.findViewById(R.id.txtTryAgain).performClick();
            Driver.started(ForceUpdateActivity.class);
        } finally {
            server.latestVersion = 13;
            server.minVersion = 0;
        }
    }

    @Test
    public void noServerShowsTryAgainWhichGoesOnOnceTheServerIsUp() throws Exception {
        // The server is stopped before the splash is built and restarted in finally, so later
        // tests reach it even if the wait fails.
        server.stop();
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            View offline = splash.findViewById(R.id.llNoInternetConnection);
            Driver.until(() -> offline.getVisibility() == View.VISIBLE);
        } finally {
            server.start();
        }
        // With the server back up, Try again carries start-up on to the walkthrough.
        splash.findViewById(R.id.txtTryAgain).performClick();
        Driver.started(WalkthroughActivity.class);
    }
}
