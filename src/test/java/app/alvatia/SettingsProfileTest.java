/*
 * Robolectric tests that drive the Settings tab, the profile screen, the change-password screen
 * and the policy pages against the ApiServer taken from Driver.server(). Each test builds
 * HomeActivity or another activity, reaches its screen through the settings() and profile()
 * helpers, clicks views, and then checks the views, the intents the app started, or what the
 * server stored. Tests that need an account call signedIn() first, because it creates a unique
 * user, stores that user's tokens through UserPrefData and sets the email field that later server
 * lookups read. Permission prompts and picture pickers are answered by passing results back to the
 * ShadowActivity, in the order the app started those requests.
 */
package app.alvatia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import app.alvatia.others.UserAuthData;
import app.alvatia.others.UserPrefData;
import app.alvatia.ui.activities.ChangePasswordActivity;
import app.alvatia.ui.activities.HomeActivity;
import app.alvatia.ui.activities.LandingActivity;
import app.alvatia.ui.activities.PrivacyPolicyActivity;
import app.alvatia.ui.activities.SignInActivity;
import app.alvatia.ui.activities.TearmsAndConditonActivity;
import app.alvatia.ui.fragments.ProfileFragment;
import app.alvatia.ui.fragments.SettingsFragment;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.ApiServer;

@RunWith(AppTestRunner.class)
public class SettingsProfileTest {

    /**
     * Sign-up password of every account made by signedIn(); the change-password tests use it as
     * the old password and check that it still matches after the rejected attempts.
     */
    private static final String PASSWORD = "secret1";
    /**
     * Extra keys of the platform's permission-request intent: NAMES holds the requested
     * permissions and RESULTS holds one int grant result per name, in the same order.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private ApiServer server;
    /**
     * Address of the account made by the latest signedIn() call; it stays null until then, so
     * savedPicture() and the server lookups need signedIn() to run first.
     */
    private String email;

    @Before
    public void setUp() {
        // Tests keep their data apart by signing up a random address, not by resetting this
        // server.
        server = Driver.server();
    }

    // ---- jobs ----

    @Test
    public void settingsTabShowsTheUserAndItsEntries() {
        // An anonymous session has tokens issued with no email, both lifetimes set to 3600, and is
        // stored under the "annonymous" type.
        String[] anon = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(anon[0], anon[1], "annonymous"));
        ActivityController<HomeActivity> signedOut = Robolectric.buildActivity(HomeActivity.class).setup();
        View anonymous = settings(signedOut.get());
        // While signed out the button row is hidden and the sign-in entry leads to
        // LandingActivity.
        assertEquals(View.GONE, anonymous.findViewById(R.id.llButtons).getVisibility());
        anonymous.findViewById(R.id.txtSignIn).performClick();
        assertEquals(LandingActivity.class.getName(), next().getComponent().getClassName());

        String[] t = server.issueTokens("reader@example.com", 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "user"));
        // back there signed in, the profile entries show again
        signedOut.pause().resume();
        Driver.until(() -> anonymous.findViewById(R.id.txtLogout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, anonymous.findViewById(R.id.llButtons).getVisibility());
        HomeActivity home = home();
        View v = settings(home);
        // The expected name comes from the server's stored profile for the fixed reader account,
        // with first and last name joined by one space.
        Map<String, String> p = server.profile("reader@example.com");
        assertEquals(p.get("firstName") + " " + p.get("lastName"), text(v, R.id.txtUserName));
        // the picture and, from it, the blurred header
        Driver.until(() -> ((ImageView) v.findViewById(R.id.imgHeaderUser)).getDrawable() != null);

        v.findViewById(R.id.txtShareApp).performClick();
        // The share chooser wraps the real send intent in EXTRA_INTENT, and the text of that inner
        // intent must contain the get-app path.
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("get-app"));
        v.findViewById(R.id.txtReviewApp).performClick();
        assertEquals("market://details?id=app.alvatia", next().getDataString());
        v.findViewById(R.id.txtViewEditProfile).performClick();
        // Tapping view/edit puts ProfileFragment into home_container, on top of the container that
        // holds Settings.
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ProfileFragment);
    }

    @Test
    public void profileEditIsSavedAndShownAfterARestart() throws IOException {
        signedIn();
        ProfileFragment profile = profile(home());
        View v = profile.requireView();
        v.findViewById(R.id.icEdit).performClick();
        type(v, R.id.editName, "Nina");
        type(v, R.id.editLastName, "Novak");
        type(v, R.id.editMobileNo, "5550123");
        v.findViewById(R.id.editDateOfBirth).performClick();
        // Opening the date field creates profile.datePickerDialog. DatePicker months are
        // zero-based, so (1991, 3, 2) is 2 April, which the field shows as day/month/year:
        // 2/4/1991.
        profile.datePickerDialog.updateDate(1991, 3, 2);
        profile.datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Driver.until(() -> text(v, R.id.editDateOfBirth).equals("2/4/1991"));
        // The server stores the rbOther choice as gender "O", as the assertion below expects.
        v.findViewById(R.id.rbOther).performClick();
        v.findViewById(R.id.btnSaveProfile).performClick();
        Driver.until(() -> "Nina".equals(server.profile(email).get("firstName")));
        Map<String, String> p = server.profile(email);
        // All the other fields are joined into one string, so a single failure shows every stored
        // value at once.
        assertEquals("Novak 5550123 2/4/1991 O", p.get("lastName") + " " + p.get("phoneNumber") + " " + p.get("dateOfBirth") + " " + p.get("gender"));

        // A freshly built HomeActivity acts as a restart: the values must be loaded again rather
        // than kept in the old views.
        HomeActivity later = home();
        assertEquals("Nina Novak", text(settings(later), R.id.txtUserName));
        View shown = profile(later).requireView();
        assertEquals("5550123 2/4/1991", text(shown, R.id.editMobileNo) + " " + text(shown, R.id.editDateOfBirth));
        assertTrue(((CompoundButton) shown.findViewById(R.id.rbOther)).isChecked());
    }

    @Test
    public void changedPasswordIsTheOneSignInTakes() throws IOException {
        signedIn();
        profile(home()).requireView().findViewById(R.id.imgChangePassword).performClick();
        // imgChangePassword opens ChangePasswordActivity, which is reached through Driver.follow.
        ChangePasswordActivity change = Driver.follow(ChangePasswordActivity.class);
        changePassword(change, PASSWORD, "newpass1", "newpass1");
        // Success is marked by the activity finishing, after which the server must accept the new
        // password.
        Driver.until(change::isFinishing);
        assertTrue(server.passwordMatches(email, "newpass1"));

        // The real sign-in screen must take the new password and start HomeActivity.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        type(signIn.getWindow().getDecorView(), R.id.editEmailId, email);
        type(signIn.getWindow().getDecorView(), R.id.editPassword, "newpass1");
        signIn.findViewById(R.id.txtSignIn).performClick();
        Driver.started(HomeActivity.class);

        String[] t = server.issueTokens(email, 3600, 3600);
        // The same account stored with the "socialuser" type must hide the change-password entry.
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "socialuser"));
        assertEquals(View.GONE, profile(home()).requireView().findViewById(R.id.imgChangePassword).getVisibility());
    }

    @Test
    public void policyPagesLoadTheirAddressAndBackStepsThroughThePage() {
        String[] anon = server.issueTokens(null, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(anon[0], anon[1], "annonymous"));
        View v = settings(home());
        v.findViewById(R.id.txtPrivacyPolicy).performClick();
        // Each policy entry opens its own web-page activity, and page() checks the address that
        // activity loads.
        page(Driver.follow(PrivacyPolicyActivity.class), "https://tales.example/privacy-policy?isMobileApp=true");
        v.findViewById(R.id.txtTermsConditions).performClick();
        page(Driver.follow(TearmsAndConditonActivity.class), "https://app-vendor.example/terms-n-conditions?isMobileApp=true");
    }

    /**
     * First checks the loaded address. It then adds two history entries through the WebView
     * shadow, so the first back steps back within the page (the original address returns and the
     * activity stays), and only the second back finishes the activity.
     */
    private static void page(Activity page, String url) {
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).pushEntryToHistory(url + "#contact"); // a link followed in the page
        page.findViewById(R.id.imgBack).performClick();
        assertEquals(url, web.getOriginalUrl());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.imgBack).performClick();
        assertTrue(page.isFinishing());
    }

    // ---- rules ----

    @Test
    public void notificationSwitchShowsTheServerFlagAndTurnsItOffAndOn() throws IOException {
        // The server flag is set to false with the new token before any screen opens, while the
        // local preference says true, so the switch has to adopt the server's value.
        post("app/v1/user/switchNotificationEnabledFlag", "enableNotification=false", signedIn());
        UserPrefData.setNotificationStatus(true);
        CompoundButton toggle = settings(home()).findViewById(R.id.switchNotification);
        Driver.until(() -> !UserPrefData.getNotificationStatus());
        assertFalse(toggle.isChecked());
        // Each click changes the server flag and the stored preference together; after two clicks
        // the flag is back to off.
        toggle.performClick();
        Driver.until(() -> server.notificationEnabled(email));
        assertTrue(UserPrefData.getNotificationStatus());
        toggle.performClick();
        Driver.until(() -> !server.notificationEnabled(email));
        assertFalse(UserPrefData.getNotificationStatus());
    }

    @Test
    public void leavingTheProfileAsksOnlyWithUnsavedEdits() throws IOException {
        signedIn();
        HomeActivity home = home();
        profile(home);
        // With no edits, back removes the profile and no confirm dialog shows.
        home.onBackPressed();
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) == null);
        assertFalse(asking());

        ProfileFragment profile = profile(home);
        profile.requireView().findViewById(R.id.icEdit).performClick();
        // Unsaved text in edit mode makes both icBack and the system back ask for confirmation.
        type(profile.requireView(), R.id.editName, "Unsaved");
        profile.requireView().findViewById(R.id.icBack).performClick();
        assertTrue(asking());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        Driver.until(() -> !asking());
        // Choosing txtNo keeps the same fragment instance in place.
        assertSame(profile, home.getSupportFragmentManager().findFragmentById(R.id.home_container));
        home.onBackPressed();
        assertTrue(asking());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) == null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        // Choosing txtYes discards the edit: Settings stays in its container and the server's
        // firstName stays as a new account has it, because nothing was saved.
        assertEquals("", server.profile(email).get("firstName"));
    }

    @Test
    public void galleryAfterThePermissionPromptAndCameraPicturesAreUploaded() throws IOException {
        signedIn();
        HomeActivity home = home();
        ProfileFragment profile = profile(home);
        View v = profile.requireView();
        ShadowActivity shadow = shadowOf(home);

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The stub picture is copied into the cache directory to act as the gallery's chosen file;
        // REPLACE_EXISTING keeps the copy from failing when the file is already there.
        Files.copy(Path.of("stubs/server/data/images/p01.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        choose(v, R.id.txtGallery);
        allow(shadow);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // A gallery pick returns the file URI as the result's data.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertNotNull(((ImageView) v.findViewById(R.id.imgHeaderUser)).getDrawable());
        // A new account has no picture address, so "" is the value that the wait in savedPicture()
        // must see change.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), savedPicture(v, ""));

        // the camera refused in the prompt, storage allowed: no capture, a message instead
        choose(v, R.id.txtCamera);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        String[] names = ask.intent.getStringArrayExtra(NAMES);
        // The prompt is answered by hand: every result starts at 0 (granted) and only the CAMERA
        // slot is set to denied.
        int[] results = new int[names.length];
        results[List.of(names).indexOf(Manifest.permission.CAMERA)] = PackageManager.PERMISSION_DENIED;
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        // After the denial no capture request is started; only a toast appears.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals("Permission Denied, You cannot change image.", ShadowToast.getTextOfLatestToast());

        choose(v, R.id.txtCamera);
        allow(shadow);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // Puts the picture in the file that the fragment prepared for the capture; the capture
        // result below carries a null intent, so the fragment has to read this file.
        Files.copy(Path.of("stubs/server/data/images/p02.png"), profile.getMediaFile().toPath());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The address passed in is the first upload's, so the wait ends only when the camera
        // picture gets a new address.
        assertArrayEquals(Files.readAllBytes(profile.getMediaFile().toPath()), savedPicture(v, server.profile(email).get("fullImageUrl")));
    }

    @Test
    public void aGifPictureIsShownInSettings() throws IOException {
        signedIn();
        HomeActivity home = home();
        View v = profile(home).requireView();
        ShadowActivity shadow = shadowOf(home);
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.gif");
        // Writes the decoded bytes to picked.gif; the test then expects Settings to show the saved
        // picture as a Glide GifDrawable.
        Files.write(picked.toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7"));
        choose(v, R.id.txtGallery);
        allow(shadow);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The bytes are not used here; the call saves the profile and waits until the upload has
        // an address.
        savedPicture(v, "");
        // A new HomeActivity loads the avatar from the server's address.
        ImageView avatar = settings(home()).findViewById(R.id.imgUserAvtar);
        Driver.until(() -> avatar.getDrawable() instanceof GifDrawable);
    }

    /** Edit mode, the picture tapped and a choice in dialog_choose_pic. */
    private static void choose(View profile, int choice) {
        // Edit mode has to be on before the picture tap opens the choice dialog, and the latest
        // dialog is the one that holds the choice.
        profile.findViewById(R.id.icEdit).performClick();
        profile.findViewById(R.id.imgUser).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Answers the permission prompt with "allow", as the system's permission screen does. */
    private static void allow(ShadowActivity shadow) {
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        // Fails unless the next request started for a result is the platform permission prompt.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.intent.getAction());
        String[] names = ask.intent.getStringArrayExtra(NAMES);
        // Grants the permissions in the shadow application as well, so later permission checks by
        // the app also pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // all PERMISSION_GRANTED (0)
        shadow.receiveResult(ask.intent, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, new int[names.length]));
    }

    /** Saves the profile, waits for a new picture address and returns what the server serves there. */
    private byte[] savedPicture(View profile, String before) throws IOException {
        type(profile, R.id.editName, "Pia");
        type(profile, R.id.editLastName, "Picture");
        profile.findViewById(R.id.btnSaveProfile).performClick();
        // Callers must pass the address that was present before this save, or the wait may end on
        // the old picture.
        Driver.until(() -> !before.equals(server.profile(email).get("fullImageUrl")));
        // The bytes are read straight from the stored address, so they are whatever the server
        // kept from the upload.
        try (InputStream in = new URL(server.profile(email).get("fullImageUrl")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void changePasswordChecksItsFieldsAndShowsTheServersAnswer() throws IOException {
        signedIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the old, new and re-entered passwords and the expected snackbar text. The
        // rows go from an empty old field through each later check, and end with a well-formed
        // change that the server rejects for a wrong old password; "short" has 5 characters, one
        // below the 6 the message asks for.
        String[][] cases = {{"", "", "", "Enter Old Password"}, {PASSWORD, "", "", "Enter New Password"},
                {PASSWORD, "newpass1", "", "Re Enter New Password"},
                {PASSWORD, "short", "short", "Password length must be atleast 6 character"},
                {PASSWORD, "newpass1", "newpass2", "Password Not Matched"},
                {"wrong-old", "newpass1", "newpass1", "Old password is incorrect"}};
        for (String[] c : cases) {
            changePassword(change, c[0], c[1], c[2]);
            // Waiting for the text to appear and then to disappear ties each message to its own
            // row.
            Driver.until(() -> shows(change.getWindow().getDecorView(), c[3]));
            // the next snackbar then shows at once; one queued behind this is held weakly and may be collected
            Driver.until(() -> !shows(change.getWindow().getDecorView(), c[3]));
        }
        // None of the rows may finish the activity or change the stored password.
        assertFalse(change.isFinishing());
        assertTrue(server.passwordMatches(email, PASSWORD));
    }

    // ---- helpers ----

    /** Signs a new user up on the server and stores its tokens as the app's sign-in does; returns the access token. */
    private String signedIn() throws IOException {
        // A random UUID makes each address new, so sign-up never hits an existing account.
        email = "settings-" + UUID.randomUUID() + "@example.com";
        // Sign-up goes through the HTTP API with no token; the tokens then come straight from the
        // server and are stored with the "user" type.
        post("user/signup", "emailId=" + email + "&password=" + PASSWORD, null);
        String[] t = server.issueTokens(email, 3600, 3600);
        UserPrefData.setUserAuthDetails(new UserAuthData(t[0], t[1], "user"));
        return t[0];
    }

    /**
     * Sends the form as the body to baseUrl() + path; setDoOutput turns the request into a POST,
     * and any status other than 200 fails the test.
     */
    private void post(String path, String form, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * setup() runs the full start-up each time, so every call gives a new activity and also serves
     * as a later start.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Opens the Settings tab and waits for its profile answer; returns its view. */
    private static View settings(HomeActivity home) {
        home.findViewById(R.id.llNavigationSetting).performClick();
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        View v = home.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        // The tab is ready once either a user name or the sign-in entry shows, which covers both
        // signed-in and anonymous sessions.
        Driver.until(() -> text(v, R.id.txtUserName).length() > 0 || v.findViewById(R.id.txtSignIn).getVisibility() == View.VISIBLE);
        // Drops the intents started while loading, so next() sees only those caused by later
        // clicks.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return v;
    }

    private static ProfileFragment profile(HomeActivity home) {
        // Goes through Settings every time, so the profile opens from a loaded Settings tab.
        settings(home).findViewById(R.id.imgViewProfile).performClick();
        Driver.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof ProfileFragment);
        return (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
    }

    /**
     * Fills all three fields before submitting, so each call replaces what an earlier call typed.
     */
    private static void changePassword(Activity change, String old, String fresh, String again) {
        View v = change.getWindow().getDecorView();
        type(v, R.id.edtOldPassword, old);
        type(v, R.id.editNewPassword, fresh);
        type(v, R.id.editReEnterNewPassword, again);
        change.findViewById(R.id.txtChangePassword).performClick();
    }

    /**
     * Takes and removes the oldest started intent that has not been taken yet, or returns null
     * when there is none.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean asking() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A showing dialog that contains a txtYes view counts as the leave confirmation.
        return d != null && d.isShowing() && d.findViewById(R.id.txtYes) != null;
    }

    /** True when a view under root shows the text (snackbar messages included). */
    private static boolean shows(View root, String text) {
        // Searches the tree depth-first; contentEquals compares against any CharSequence, spanned
        // text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
