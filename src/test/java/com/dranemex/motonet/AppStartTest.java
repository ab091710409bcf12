/*
 * Robolectric tests of app start-up routing and the first screens. Each start builds
 * SplashActivity and reads which activity it opens next, while AppData's saved first-run time and
 * user JSON steer the choice. The other tests check the no-internet retry, the intro pager, the
 * login and sign-up tab toggling, and logout clearing the saved user.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.activities.IntroActivity;
import com.dranemex.motonet.activities.LoginActivity;
import com.dranemex.motonet.activities.NoInternetActivity;
import com.dranemex.motonet.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start, the intro, the login tabs and logging out. */
public class AppStartTest extends AppTest {

    /**
     * A null intent is allowed and gives a plain launch. The next started intent is consumed, so
     * repeated calls each see their own start.
     */
    private Intent startSplash(Intent intent) {
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void startGoesToIntroThenLoginThenHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The first start goes to the intro and records a nonzero first-run time. The second start
        // goes to login because no user is saved. After user JSON is saved under
        // AppData_user_info, the start goes home and loads that user into gUserInfo.
        assertEquals(IntroActivity.class.getName(), target(startSplash(null)));
        assertNotEquals(0, AppData.getFirstRunTime(context));

        assertEquals(LoginActivity.class.getName(), target(startSplash(null)));

        AppData.setGSONData(context, "AppData_user_info", "{\"userid\":7,\"name\":\"Sara\"}");
        assertEquals(HomeActivity.class.getName(), target(startSplash(null)));
        assertEquals("Sara", AppData.gUserInfo.name);
    }

    @Test
    public void notificationStartGoesHome() {
        // With the Notification extra, the splash goes home on a fresh start with no saved user
        // and no first-run time.
        Intent intent = new Intent().putExtra("Notification", true);
        assertEquals(HomeActivity.class.getName(), target(startSplash(intent)));
    }

    @Test
    public void offlineStartShowsNoInternetPageWhoseRetryGoesToSplash() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash route to NoInternetActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent next = startSplash(null);
        assertEquals(NoInternetActivity.class.getName(), target(next));

        Activity page = Robolectric.buildActivity(NoInternetActivity.class, next).setup().get();
        page.findViewById(R.id.btn_retry).performClick();
        // Retry restarts the splash and finishes the no-internet page, so it does not stay in the
        // back stack.
        assertEquals(SplashActivity.class.getName(), target(shadowOf(page).getNextStartedActivity()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void introHasSevenPagesAndOnlyTheLastOpensLogin() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        waitFor(() -> intro.findViewById(R.id.btn_start_app) != null);
        // The start button is hidden on the first page.
        assertEquals(View.GONE, intro.findViewById(R.id.btn_start_app).getVisibility());

        // Jumping straight to the last page (index 6 of 7) without animation. The pager may keep
        // neighbouring pages as children, so the test searches them for the one whose start button
        // is visible.
        pager.setCurrentItem(6, false);
        waitFor(() -> pager.getChildCount() > 0 && visibleStartButton(pager) != null);
        visibleStartButton(pager).performClick();
        assertEquals(LoginActivity.class.getName(), target(shadowOf(intro).getNextStartedActivity()));
    }

    /**
     * Returns the first child's start button that is visible, or null while none is.
     */
    private static View visibleStartButton(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.btn_start_app);
            if (button.getVisibility() == View.VISIBLE)
                return button;
        }
        return null;
    }

    @Test
    public void loginTabsSwitchPagesAndButtons() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View tabLogin = login.findViewById(R.id.tab_login), tabSignup = login.findViewById(R.id.tab_signup);
        // The sign-up tab is selected when the screen opens.
        assertTrue(tabSignup.isSelected());
        assertFalse(tabLogin.isSelected());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_signup).getVisibility());

        tabLogin.performClick();
        assertTrue(tabLogin.isSelected());
        assertFalse(tabSignup.isSelected());
        assertEquals(View.GONE, login.findViewById(R.id.layout_signup_parent).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_continue).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_signup).getVisibility());

        tabSignup.performClick();
        assertTrue(tabSignup.isSelected());
        assertFalse(tabLogin.isSelected());
        assertEquals(View.GONE, login.findViewById(R.id.layout_login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_signup).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.btn_continue).getVisibility());
    }

    @Test
    public void logoutClearsTheUserAndOpensLogin() {
        // Logs in through the base helper, which makes the saved user JSON non-empty.
        login("Sara", "09120000001");
        Context context = RuntimeEnvironment.getApplication();
        assertNotEquals("", AppData.getGSONData(context, "AppData_user_info"));
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.btn_sidebar_logout).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), target(shadowOf(home).getNextStartedActivity()));
        // Logout resets userid to -1 and clears the saved user entry, so the next start would land
        // on login.
        assertEquals(-1, AppData.gUserInfo.userid);
        assertEquals("", AppData.getGSONData(context, "AppData_user_info"));
    }
}
