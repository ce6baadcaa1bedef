/*
 * Drives the account screens through Robolectric against the one shared API server: landing,
 * sign-in, sign-up, Google and Facebook sign-in, password reset by code, logout and token refresh.
 * Each test builds an activity, types into its fields and clicks its controls. It then checks
 * three things: the activity that was started (through Driver.started or Driver.follow), what
 * UserPrefData stored, and what the server itself recorded. Test users come from fresh(), and
 * registered() also creates them on the server by a direct HTTP post, so only the flow under test
 * goes through the UI. Asynchronous outcomes are awaited with Driver.until, and validation
 * messages are checked through submit().
 */
package app.alvatia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.CodeSentActivity;
import app.alvatia.ui.activities.EnterNewPasswordActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.LandingActivity;
import app.alvatia.ui.activities.ResetPasswordActivity;
import app.alvatia.ui.activities.SignInActivity;
import app.alvatia.ui.activities.SignUpActivity;
import app.alvatia.ui.activities.SplashActivity;
import app.alvatia.ui.activities.WalkthroughActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class AccountsTest {

    /**
     * Counts the addresses made by fresh(). It is static because JUnit makes a new instance for
     * each test method, so an instance field would start again at 0 every time.
     */
    private static int users;
    private ApiServer server;

    @Before
    public void setUp() {
        // The server comes from Driver and is not acquired again per sandbox (see AppTestRunner),
        // so users created by earlier tests are still on it; that is why every test makes its own
        // fresh addresses.
        server = Driver.server();
    }

    @Test
    public void landingOpensSignInAndSignUpSkipsToHomeAndGoesBack() {
        // One landing screen is clicked three times, and the activity each click starts is checked
        // before the next click.
        LandingActivity landing = open(LandingActivity.class);
        landing.findViewById(R.id.btnSignIn).performClick();
        Driver.started(SignInActivity.class);
        landing.findViewById(R.id.btnSignUp).performClick();
        Driver.started(SignUpActivity.class);
        landing.findViewById(R.id.txtSkip).performClick();
        Driver.started(HomeActivity.class);
        // Skipping still gets a token from the server; the stored type is the string "annonymous",
        // exactly as the app writes it.
        assertEquals("annonymous", UserPrefData.getUserType());
        assertFalse(UserPrefData.getAuthToken().isEmpty());

        // With "comingFrom" set to "inside", the landing screen hides Skip, and its Back control
        // finishes the screen instead of leaving it open.
        LandingActivity inside = Robolectric.buildActivity(LandingActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), LandingActivity.class).putExtra("comingFrom", "inside")).setup().get();
        assertEquals(View.GONE, inside.findViewById(R.id.txtSkip).getVisibility());
        inside.findViewById(R.id.txtBack).performClick();
        assertTrue(inside.isFinishing());
    }

    @Test
    public void signInStoresTheUsersTokensAndOpensHome() throws Exception {
        SignInActivity signIn = open(SignInActivity.class);
        // The account already exists with this password, so only sign-in itself is exercised here.
        type(signIn, R.id.editEmailId, registered("secret1"));
        type(signIn, R.id.editPassword, "secret1");
        signIn.findViewById(R.id.txtSignIn).performClick();
        Driver.started(HomeActivity.class);
        assertEquals("user", UserPrefData.getUserType());
        assertFalse(UserPrefData.getAuthToken().isEmpty());
    }

    @Test
    public void signUpCreatesTheUserAndOpensHomeAndItsBackControlCloses() {
        String email = fresh();
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.editEmailId, email);
        type(signUp, R.id.editPassword, "secret1");
        signUp.findViewById(R.id.txtSignUp).performClick();
        Driver.started(HomeActivity.class);
        // Checks that the server holds the chosen password, not merely that Home opened.
        assertTrue(server.passwordMatches(email, "secret1"));
        assertEquals("user", UserPrefData.getUserType());

        // A second, separate SignUpActivity is used so that its Go Back control is tested on a
        // screen that has not signed anyone up.
        SignUpActivity again = open(SignUpActivity.class);
        again.findViewById(R.id.txtGoBack).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void googleAndFacebookSignInsReachHomeAsSocialUsersWithTheirSite() {
        // Each provider gets its own address, so socialMediaSite can tell the two sign-ins apart
        // on the server.
        String google = fresh(), facebook = fresh();
        LandingActivity landing = open(LandingActivity.class);
        landing.findViewById(R.id.imgGmail).performClick();
        // standIn runs the provider's sign-in screen with the address typed and Continue clicked,
        // then hands its result back to the landing screen.
        standIn(landing, SignInHubActivity.class, google, SignInHubActivity.ID_CONTINUE);
        Driver.started(HomeActivity.class);
        assertEquals("socialuser", UserPrefData.getUserType());
        assertEquals("Google", server.socialMediaSite(google));

        landing = open(LandingActivity.class);
        landing.findViewById(R.id.imgFacebook).performClick();
        standIn(landing, FacebookActivity.class, facebook, FacebookActivity.ID_CONTINUE);
        Driver.started(HomeActivity.class);
        assertEquals("Facebook", server.socialMediaSite(facebook));
    }

    @Test
    public void resetPasswordByCodeSignsInWithTheNewPassword() throws Exception {
        String email = registered("old-pass");
        open(SignInActivity.class).findViewById(R.id.txtForgotPassword).performClick();
        // Driver.follow returns the ResetPasswordActivity that the Forgot Password click asked
        // for, so the flow continues on the instance the app requested.
        ResetPasswordActivity reset = Driver.follow(ResetPasswordActivity.class);
        type(reset, R.id.editEmailId, email);
        reset.findViewById(R.id.txtResetPassword).performClick();
        Driver.follow(CodeSentActivity.class).findViewById(R.id.txtEnterCode).performClick();
        EnterNewPasswordActivity enter = Driver.follow(EnterNewPasswordActivity.class);
        // The code is read back from the server, which issued it for this address when Reset was
        // clicked.
        type(enter, R.id.editCode, server.lastResetCode(email));
        type(enter, R.id.editNewPassword, "new-pass");
        type(enter, R.id.editConfirmPassword, "new-pass");
        enter.findViewById(R.id.btnNext).performClick();
        Driver.started(HomeActivity.class);
        assertTrue(server.passwordMatches(email, "new-pass"));
        assertEquals("user", UserPrefData.getUserType());
    }

    @Test
    public void logoutFromSettingsAndProfileClearsTheAccountAndNextStartIsAnonymous() throws Exception {
        String email = registered("secret1");
        // Puts a Google account and a live Facebook token in place before logout; the asserts
        // after the click check that both are gone.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(SignInHubActivity.EXTRA_ID, "1")
                .putExtra(SignInHubActivity.EXTRA_EMAIL, email));
        // The expiry is 60000 ms after now, so the token is still current when logout runs.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "1", "F", "L", email, new Date(System.currentTimeMillis() + 60000)));
        HomeActivity home = settingsSignedIn(email);
        home.findViewById(R.id.txtLogout).performClick();
        // Logging out from Settings starts Landing with no "comingFrom" extra, whereas logging out
        // from the profile passes "inside".
        assertNull(Driver.started(LandingActivity.class).getStringExtra("comingFrom"));
        // A cleared token and a cleared email read back as empty strings, not null.
        assertEquals("", UserPrefData.getAuthToken());
        assertEquals("", UserPrefData.getUserDetail().getEmailId());
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(GoogleSignIn.getClient(home, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent()
                .hasExtra(SignInHubActivity.EXTRA_EMAIL));

        HomeActivity again = settingsSignedIn(email);
        again.findViewById(R.id.imgViewProfile).performClick();
        // The profile view loads asynchronously, and btnLogout is only found once it has been
        // shown.
        Driver.until(() -> again.findViewById(R.id.btnLogout) != null);
        again.findViewById(R.id.btnLogout).performClick();
        assertEquals("inside", Driver.started(LandingActivity.class).getStringExtra("comingFrom"));
        assertEquals("", UserPrefData.getAuthToken());

        // After both logouts, a new start goes to the walkthrough and the stored type is
        // "annonymous" again.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Driver.started(WalkthroughActivity.class);
        assertEquals("annonymous", UserPrefData.getUserType());
    }

    @Test
    public void signedInUserStaysSignedInAfterTokenRefreshAtStartAndInTheFeed() throws Exception {
        String email = registered("secret1");
        // The second argument is 0 here, where settingsSignedIn passes 3600; the assert below
        // expects Splash to replace this access token.
        String[] tokens = server.issueTokens(email, 0, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(tokens[0], tokens[1], "user"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        Driver.started(HomeActivity.class);
        assertNotEquals(tokens[0], UserPrefData.getAuthToken());
        assertEquals("user", UserPrefData.getUserType());

        // This pair is stored while Home is opened directly. Its replacement comes from the feed's
        // own request, so the test waits for the stored token to change instead of asserting it at
        // once.
        String[] expired = server.issueTokens(email, 0, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(expired[0], expired[1], "user"));
        open(HomeActivity.class);
        Driver.until(() -> !expired[0].equals(UserPrefData.getAuthToken()));
        assertEquals("user", UserPrefData.getUserType());
    }

    @Test
    public void signInRefusesBadFieldsAndWrongPasswordAndOfflineShowsNoInternet() throws Exception {
        SignInActivity signIn = open(SignInActivity.class);
        // Each step fixes the previous refusal, so the messages come in validation order: no
        // email, malformed email, no password, then the server's rejection.
        submit(signIn, R.id.txtSignIn, "Enter Email");
        type(signIn, R.id.editEmailId, "not-an-email");
        submit(signIn, R.id.txtSignIn, "Enter Valid Email");
        type(signIn, R.id.editEmailId, registered("secret1"));
        submit(signIn, R.id.txtSignIn, "Enter Password");
        type(signIn, R.id.editPassword, "wrong-one");
        submit(signIn, R.id.txtSignIn, "Incorrect e-mail or password");

        ConnectivityManager cm = (ConnectivityManager) signIn.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a click must show the no-internet dialog, recognised by its
        // imgCancel view, and must leave no progress indicator showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn.findViewById(R.id.txtSignIn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgCancel) != null);
        assertFalse(signIn.getProgress().isShowing());
    }

    @Test
    public void signUpRefusesShortPasswordAndTakenEmail() throws Exception {
        SignUpActivity signUp = open(SignUpActivity.class);
        type(signUp, R.id.editEmailId, registered("secret1"));
        type(signUp, R.id.editPassword, "abc");
        // "abc" has 3 characters, fewer than 6, and is refused before the server is asked;
        // "abcdef" passes the length check and gets the server's "already exists" answer.
        submit(signUp, R.id.txtSignUp, "Password length must be atleast 6 character");
        type(signUp, R.id.editPassword, "abcdef");
        submit(signUp, R.id.txtSignUp, "An account with this e-mail already exists");
    }

    @Test
    public void resetRefusesUnknownEmailAndWrongCode() throws Exception {
        ResetPasswordActivity reset = open(ResetPasswordActivity.class);
        type(reset, R.id.editEmailId, "nobody@example.com");
        // The refusal message includes the unknown address itself.
        submit(reset, R.id.txtResetPassword, "No account is registered with nobody@example.com");

        String email = registered("secret1");
        // Built directly with only an "email" extra. No reset was requested for this new address,
        // so the typed code is refused and the old password must still match.
        EnterNewPasswordActivity enter = Robolectric.buildActivity(EnterNewPasswordActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EnterNewPasswordActivity.class).putExtra("email", email)).setup().get();
        type(enter, R.id.editCode, "123456");
        type(enter, R.id.editNewPassword, "new-pass");
        type(enter, R.id.editConfirmPassword, "new-pass");
        submit(enter, R.id.btnNext, "The reset code is not valid");
        assertTrue(server.passwordMatches(email, "secret1"));

        // offline: the no-internet dialog, and no progress left showing
        shadowOf((ConnectivityManager) reset.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Reuses the reset screen from the start of the test, now with the network removed.
        reset.findViewById(R.id.txtResetPassword).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgCancel) != null);
        assertFalse(reset.getProgress().isShowing());
    }

    @Test
    public void cancelledSocialSignInShowsLoginFailed() {
        LandingActivity landing = open(LandingActivity.class);
        landing.findViewById(R.id.imgGmail).performClick();
        // A null email skips typing, and ID_CANCEL makes the provider's screen return without an
        // account.
        standIn(landing, SignInHubActivity.class, null, SignInHubActivity.ID_CANCEL);
        Driver.until(() -> shows(landing.getWindow().getDecorView(), "Login Failed"));
        // Nothing was started after the failure, so Home is not opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be clicked at once.
     */
    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Sets the text directly instead of sending key events, so the field's listeners see a single
     * change per call.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks the view and waits until the screen shows the message, then until it is gone: a
     * snackbar queued behind a showing one is held weakly and may be collected before it shows.
     */
    private static void submit(Activity activity, int id, String message) {
        activity.findViewById(id).performClick();
        Driver.until(() -> shows(activity.getWindow().getDecorView(), message));
        Driver.until(() -> !shows(activity.getWindow().getDecorView(), message));
    }

    /**
     * Depth-first search of the view tree. Any view that is not VISIBLE stops the search below it,
     * so text inside hidden panels does not count. contentEquals compares the characters whatever
     * CharSequence type the TextView holds.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // The instanceof check sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the stand-in sign-in screen the app started for a result and hands its result back. */
    private static void standIn(Activity landing, Class<? extends Activity> cls, String email, int button) {
        // The request intent is kept so that receiveResult below can match it to the landing
        // screen's pending request.
        Intent request = Driver.started(cls);
        // Removes the pending for-result entry from the landing screen's record; the returned
        // value is not used.
        shadowOf(landing).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(cls, request).setup().get();
        if (email != null) {
            // The provider's screen takes the address in the field with id android.R.id.edit.
            type(screen, android.R.id.edit, email);
        }
        screen.findViewById(button).performClick();
        // The result code and intent the screen set on finishing are delivered to the landing
        // screen's onActivityResult.
        shadowOf(landing).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A signed-in HomeActivity on its Settings tab, once the profile has loaded. */
    private HomeActivity settingsSignedIn(String email) {
        // Both lifetimes are 3600, so neither token needs refreshing while the Settings tab loads.
        String[] tokens = server.issueTokens(email, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(tokens[0], tokens[1], "user"));
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.llNavigationSetting).performClick();
        // Waits for both the profile email to be stored and the logout control to be visible,
        // since each arrives asynchronously.
        Driver.until(() -> email.equals(UserPrefData.getUserDetail().getEmailId())
                && home.findViewById(R.id.txtLogout).getVisibility() == View.VISIBLE);
        return home;
    }

    private static String fresh() {
        return "acc" + System.nanoTime() % 1000000 + "-" + users++ + "@example.com";
    }

    /** A new user registered with the server replacement. */
    private String registered(String password) throws Exception {
        String email = fresh();
        // setDoOutput(true) makes HttpURLConnection send a POST, with a form-encoded body of
        // emailId and password.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user/signup").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("emailId=" + email + "&password=" + password).getBytes(UTF_8));
        // getResponseCode() sends the request; if the server does not answer 200, the test fails
        // here, before any UI is touched.
        assertEquals(200, c.getResponseCode());
        return email;
    }
}
