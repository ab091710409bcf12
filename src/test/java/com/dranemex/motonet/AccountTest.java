/*
 * Robolectric tests that drive the sign-up, login, passcode-resend, call-support, push-token,
 * profile and share screens against the CourierServer started by AppTest. They check both the
 * views and what the server recorded. They type into TextViews found by id and click buttons, then
 * use waitFor to pump the main looper until asynchronous requests finish. server.requests counts
 * calls per endpoint, which lets a test prove that a validation failure never reached the network.
 * server.passcodeSentTo supplies the passcode that a login will accept.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.activities.LoginActivity;
import com.dranemex.motonet.activities.SplashActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.UserInfo;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import example.courier.CourierServer;

/** Sign-up, log-in, passcode again, call support, push, profile, sharing. */
public class AccountTest extends AppTest {
    /**
     * Two member mobiles. Several tests register REZA first so that signing up with his number is
     * rejected as taken.
     */
    static final String SARA = "09120000001", REZA = "09120000002";

    /**
     * Bound to the main looper, so the responses of communicator calls made straight from a test
     * are delivered where waitFor pumps.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MyAPICommunicator api() {
        return MyAPICommunicator.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Registers through the communicator without the UI and fails the test at once if the call
     * reports failure.
     */
    private void register(String name, String mobile, String email) {
        assertTrue(api().registerMember(name, mobile, "", email, handler));
    }

    /**
     * Looking ids up under a parent view matters because the sign-up and login layouts reuse ids
     * such as txt_passcode and btn_contact_support_team.
     */
    private static void type(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean visible(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Only the latest toast is compared, so a matching toast that is followed by another one will
     * not satisfy the wait.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits with peek, which does not consume, then takes the intent with get, which does consume
     * it; the next call therefore sees only a later start.
     */
    private String nextScreen(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Advancing the looper clock by 300 ms lets work that the click posted with a delay run before
     * the page is inspected.
     */
    private HomeActivity homePage(int sidebarButton) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(sidebarButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    @Test
    public void signUpChecksItsFieldsShowsServerErrorsAndGoesHome() {
        // REZA is registered first so the sign-up attempt with his number below gets the server's
        // MOBILE_TAKEN error.
        register("Reza", REZA, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View page = login.findViewById(R.id.layout_signup_parent), signup = login.findViewById(R.id.btn_signup);

        signup.performClick();
        assertEquals(login.getString(R.string.msg_empty_fullname), ShadowToast.getTextOfLatestToast());
        type(page, R.id.txt_fullname, "Sara");
        signup.performClick();
        assertEquals(login.getString(R.string.msg_empty_phone), ShadowToast.getTextOfLatestToast());
        // Still 1, the request from register() above, which proves both empty-field checks stopped
        // the sign-up before any request was sent.
        assertEquals(1, server.requests("registerMember"));

        type(page, R.id.txt_mobile, REZA);
        signup.performClick();
        // The toast carries the server's error text verbatim, and the sign-up form stays on screen
        // so the number can be corrected.
        waitForToast(CourierServer.MOBILE_TAKEN);
        assertTrue(visible(page, R.id.layout_signup));

        type(page, R.id.txt_mobile, SARA);
        type(page, R.id.txt_email, "sara@mail.example");
        type(page, R.id.txt_referral_code, "1002");
        signup.performClick();
        waitFor(() -> visible(page, R.id.layout_confirm_passcode));
        assertFalse(visible(page, R.id.layout_signup));
        // After a successful sign-up, the resend button starts with a 30-second countdown label
        // and is disabled until it ends.
        assertEquals("30 ثانیه تا امکان ارسال مجدد کد", text(page, R.id.btn_send_passcode_again));
        assertFalse(page.findViewById(R.id.btn_send_passcode_again).isEnabled());
        // The shared btn_login_signup button appears here and submits the passcode.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login_signup).getVisibility());
        CourierServer.Member sara = server.member(SARA);
        assertEquals("Sara sara@mail.example 1002", sara.name + " " + sara.email + " " + sara.refcode);

        View send = login.findViewById(R.id.btn_login_signup);
        send.performClick();
        assertEquals(login.getString(R.string.msg_empty_passcode), ShadowToast.getTextOfLatestToast());
        // An empty passcode is rejected locally, so loginMember is never called.
        assertEquals(0, server.requests("loginMember"));
        // A passcode other than the issued one is rejected, and the toast shows the server's
        // WRONG_PASSCODE text.
        type(page, R.id.txt_passcode, "12345");
        send.performClick();
        waitForToast(CourierServer.WRONG_PASSCODE);

        type(page, R.id.txt_passcode, server.passcodeSentTo(SARA));
        send.performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login));
        // A successful login stores the member the server created into AppData.gUserInfo before
        // HomeActivity starts.
        assertEquals(sara.userid, AppData.gUserInfo.userid);
    }

    @Test
    public void loginWithPasscodeGoesHomeAndTheUserIsKeptForTheNextStart() {
        register("Sara", SARA, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tab_login).performClick();
        View page = login.findViewById(R.id.layout_login);

        // A number the server does not know gets MOBILE_UNKNOWN, and the number input stays
        // visible.
        type(page, R.id.txt_login_mobile, "09129999999");
        login.findViewById(R.id.btn_continue).performClick();
        waitForToast(CourierServer.MOBILE_UNKNOWN);
        assertTrue(visible(page, R.id.layout_input_number));

        type(page, R.id.txt_login_mobile, SARA);
        login.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> visible(page, R.id.layout_confirm_passcode));
        // Once the passcode step opens, btn_continue is hidden and btn_login takes its place.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_continue).getVisibility());
        type(page, R.id.txt_passcode, server.passcodeSentTo(SARA));
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(HomeActivity.class.getName(), nextScreen(login));

        // Clearing the in-memory user and setting a nonzero first-run time makes the splash skip
        // the intro. It can then reach home only by reloading the member that the login saved,
        // which the next assertions check.
        AppData.gUserInfo = new UserInfo();
        AppData.setFirstRunTime(login, 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertEquals(server.member(SARA).userid, AppData.gUserInfo.userid);
        assertEquals("Sara", AppData.gUserInfo.name);
    }

    @Test
    public void passcodeGoesAgainAfterTheCountdownThenByEmailOnBothPages() {
        register("Reza", REZA, "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signupPage = login.findViewById(R.id.layout_signup_parent);
        type(signupPage, R.id.txt_fullname, "Sara");
        type(signupPage, R.id.txt_mobile, SARA);
        login.findViewById(R.id.btn_signup).performClick();
        // The same resend checks run first on the sign-up page, then on the login page for the
        // already registered REZA.
        sendAgainThenByEmail(signupPage);

        login.findViewById(R.id.tab_login).performClick();
        View loginPage = login.findViewById(R.id.layout_login);
        type(loginPage, R.id.txt_login_mobile, REZA);
        login.findViewById(R.id.btn_continue).performClick();
        sendAgainThenByEmail(loginPage);
    }

    /**
     * Advancing the clock 31 s moves past the 30-second countdown. The first resend goes through
     * sendNewPasscode and swaps the button for the email option, and the email option calls
     * sendNewPasscodeByEmail once. Counts are taken as a baseline because the second run starts
     * after the first one has already raised them.
     */
    private void sendAgainThenByEmail(View page) {
        waitFor(() -> visible(page, R.id.layout_confirm_passcode));
        int sent = server.requests("sendNewPasscode"), byEmail = server.requests("sendNewPasscodeByEmail");
        TextView again = page.findViewById(R.id.btn_send_passcode_again);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(again.isEnabled());
        assertEquals(page.getContext().getString(R.string.send_passcode_again), again.getText().toString());

        again.performClick();
        waitFor(() -> visible(page, R.id.layout_send_passcode_email));
        assertEquals(View.GONE, again.getVisibility());
        assertEquals(sent + 1, server.requests("sendNewPasscode"));

        // Waiting on the toast count rather than its text detects the new toast even when
        // msg_waiting was already the latest, as it is on the second run.
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.btn_send_passcode_by_email).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(page.getContext().getString(R.string.msg_waiting), ShadowToast.getTextOfLatestToast());
        assertEquals(byEmail + 1, server.requests("sendNewPasscodeByEmail"));
    }

    @Test
    public void callSupportAsksForThePermissionThenCalls() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View signupCall = login.findViewById(R.id.layout_signup_parent).findViewById(R.id.btn_contact_support_team);
        signupCall.performClick();
        PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Request code 123 is also passed to onRequestPermissionsResult below, so the two must
        // match.
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        // Consuming it here leaves the CALL intent as the next one for assertCall.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());

        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the permission result itself, so the test grants the
        // permission and then calls the callback by hand.
        login.onRequestPermissionsResult(123, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting places the call that was waiting. Each later click is checked against its own
        // expected number: the sign-up button a second time, then the login page's button.
        assertCall(login, "tel:+980000000000");
        signupCall.performClick();
        assertCall(login, "tel:+15555550123");
        login.findViewById(R.id.tab_login).performClick();
        login.findViewById(R.id.layout_login).findViewById(R.id.btn_contact_support_team).performClick();
        assertCall(login, "tel:+15550100000");
    }

    /**
     * Consumes the next started activity, so each call must correspond to exactly one started call
     * intent.
     */
    private static void assertCall(Activity activity, String uri) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getDataString());
    }

    @Test
    public void homeRegistersThePushTokenOnceAndKeepsThePushId() {
        login("Sara", SARA);
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Home registers the Firebase token and saves it as the push id. The server then holds the
        // same token for the member.
        waitFor(() -> token.equals(AppData.getPushID(RuntimeEnvironment.getApplication())));
        assertEquals(token, server.member(SARA).token);

        // A second HomeActivity, idled for 1 s, must not register again: the registerDeviceToken
        // count stays at 1.
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, server.requests("registerDeviceToken"));
    }

    @Test
    public void profileShowsTheMemberAndSavesChanges() {
        register("Sara", SARA, "sara@mail.example");
        // Logs in through the communicator, so the profile page opens with the member already in
        // AppData.gUserInfo.
        assertTrue(api().loginMember(SARA, server.passcodeSentTo(SARA), handler));
        HomeActivity home = homePage(R.id.btn_sidebar_my_profile);
        // The profile fragment loads asynchronously, so the test waits until its submit button
        // exists before reading fields.
        waitFor(() -> home.findViewById(R.id.btn_submit_changes) != null);
        View page = home.findViewById(R.id.content_frame);
        assertEquals(home.getString(R.string.profile_title), text(home.findViewById(R.id.layout_header), R.id.txt_title));
        assertEquals("Sara " + SARA + " sara@mail.example",
                text(page, R.id.txt_fullname) + " " + text(page, R.id.txt_mobile_number) + " " + text(page, R.id.txt_email));

        type(page, R.id.txt_fullname, "Sara Ahmadi");
        type(page, R.id.txt_phone_number, "02100000000");
        type(page, R.id.txt_email, "sara.a@mail.example");
        type(page, R.id.txt_birthday_year, "1370");
        type(page, R.id.txt_birthday_month, "5");
        type(page, R.id.txt_birthday_day, "12");
        page.findViewById(R.id.btn_submit_changes).performClick();
        waitForToast(home.getString(R.string.msg_success));
        CourierServer.Member sara = server.member(SARA);
        // The server stores the birthday year, month and day separately; the test joins them with
        // '/' only to compare them in one string.
        assertEquals("Sara Ahmadi 02100000000 sara.a@mail.example 1370/5/12",
                sara.name + " " + sara.phone + " " + sara.email + " " + sara.bdYear + "/" + sara.bdMonth + "/" + sara.bdDay);
        // Saving also updates the in-memory user, not only the server record.
        assertEquals("Sara Ahmadi", AppData.gUserInfo.name);
    }

    @Test
    public void shareShowsTheReferralCodeAndSharesTheLink() {
        login("Sara", SARA);
        HomeActivity home = homePage(R.id.btn_sidebar_share);
        String code = String.valueOf(server.member(SARA).reffCode);
        View page = home.findViewById(R.id.content_frame);
        // The page may exist before the code arrives, so the test waits for both the view and the
        // server's reffCode text.
        waitFor(() -> page.findViewById(R.id.txt_referral_code) != null && text(page, R.id.txt_referral_code).equals(code));
        String link = "http://www.referral-share.example/share/" + code;
        assertEquals(link, text(page, R.id.txt_referral_link));

        // With neither target package installed, each button shows an alert dialog and starts no
        // activity.
        home.findViewById(R.id.btn_share_flight).performClick();
        assertEquals("برنامه تلگرام پیدا نشد", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        home.findViewById(R.id.btn_share_gmail).performClick();
        assertEquals("برنامه جی میل پیدا نشد", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        PackageInfo telegramApp = new PackageInfo();
        telegramApp.packageName = "org.telegram.messenger";
        shadowOf(home.getPackageManager()).installPackage(telegramApp);
        home.findViewById(R.id.btn_share_flight).performClick();
        // Once the package is installed, the started intent wraps the share intent in
        // EXTRA_INTENT, and that inner intent targets the package with the link at the end of its
        // text.
        Intent telegram = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.telegram.messenger", telegram.getPackage());
        assertTrue(telegram.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        home.findViewById(R.id.btn_share_sms).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        // SMS sharing uses an sms: URI and puts the text in the sms_body extra instead of
        // EXTRA_TEXT.
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(link));

        home.findViewById(R.id.btn_share_other).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent other = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, other.getAction());
        // A null package leaves the choice of app to the chooser.
        assertNull(other.getPackage());
        assertTrue(other.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        // With no messaging app (a tablet) SMS opens nothing, and the page stays.
        shadowOf(home.getApplication()).checkActivities(true);
        home.findViewById(R.id.btn_share_sms).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(home.findViewById(R.id.txt_referral_code));
    }
}
