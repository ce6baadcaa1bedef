package app.alvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.SplashActivity;
import app.alvatia.ui.activities.WalkthroughActivity;
import app.alvatia.ui.fragments.HomeFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        assertFalse(UserPrefData.getAuthToken().isEmpty());

        walkthrough.findViewById(R.id.txtSkipAction).performClick();
        HomeActivity home = Driver.follow(HomeActivity.class);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
