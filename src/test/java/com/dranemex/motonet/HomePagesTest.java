/*
 * Robolectric tests of HomeActivity's sidebar navigation, built on the home activity and helpers
 * that HomeTest provides. The drawer test opens every PAGES entry in order and checks its fragment
 * class, title and header colour. It then presses back to walk the same entries in reverse until
 * the activity finishes. Two further tests check the balance page's number formatting and the
 * static text on the about-us and hire-hourly pages.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.dranemex.motonet.fragments.AboutUsFragment;
import com.dranemex.motonet.fragments.AccountBalanceFragment;
import com.dranemex.motonet.fragments.ActiveOrderFragment;
import com.dranemex.motonet.fragments.FavoriteAddressFragment;
import com.dranemex.motonet.fragments.FavoriteRouteFragment;
import com.dranemex.motonet.fragments.HireHourlyFragment;
import com.dranemex.motonet.fragments.HomeFragment;
import com.dranemex.motonet.fragments.MyProfileFragment;
import com.dranemex.motonet.fragments.OrderHistoryFragment;
import com.dranemex.motonet.fragments.ShareWithFriendsFragment;
import com.dranemex.motonet.fragments.SupportFragment;

import org.junit.Test;

/** The home screen's drawer, pages and history; the balance, about-us and hire-hourly pages. */
public class HomePagesTest extends HomeTest {

    /** Sidebar item, its page, its title (0: none) and its header colour. */
    private static final Object[][] PAGES = {
            {R.id.btn_sidebar_new_order, HomeFragment.class, 0, R.color.header_background1},
            {R.id.btn_sidebar_active_orders, ActiveOrderFragment.class, R.string.sidebar_active_orders, R.color.header_background2},
            {R.id.btn_sidebar_hire_hourly, HireHourlyFragment.class, R.string.sidebar_hire_hourly, R.color.header_background2},
            {R.id.btn_sidebar_account_balance, AccountBalanceFragment.class, R.string.account_balance, R.color.header_background2},
            {R.id.btn_sidebar_order_history, OrderHistoryFragment.class, R.string.order_history, R.color.header_background2},
            {R.id.btn_sidebar_my_profile, MyProfileFragment.class, R.string.profile_title, R.color.header_background2},
            {R.id.btn_sidebar_favorite_addresses, FavoriteAddressFragment.class, R.string.favorite_address_title, R.color.header_background1},
            {R.id.btn_sidebar_favorite_routes, FavoriteRouteFragment.class, R.string.favorite_route_title, R.color.header_background1},
            {R.id.btn_sidebar_support, SupportFragment.class, R.string.support_title, R.color.header_background2},
            {R.id.btn_sidebar_share, ShareWithFriendsFragment.class, R.string.share_with_friends, R.color.header_background2},
            {R.id.btn_sidebar_about_us, AboutUsFragment.class, R.string.about_us_title, R.color.header_background1},
    };

    /**
     * A title id of 0 means the header title must be empty. The header background must be a
     * ColorDrawable for the cast, and its colour must equal the entry's colour resource.
     */
    private void assertShows(Object[] page) {
        assertTrue(((Class<?>) page[1]).isInstance(page()));
        assertEquals((int) page[2] == 0 ? "" : home.getString((int) page[2]), text(R.id.txt_title));
        assertEquals(home.getResources().getColor((int) page[3]),
                ((ColorDrawable) home.findViewById(R.id.layout_header).getBackground()).getColor());
    }

    @Test
    public void drawerOpensEachPageWithItsHeaderAndBackWalksTheHistoryThenLeaves() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The same sidebar button opens the drawer and then closes it again.
        click(R.id.btn_sidebar);
        settleDrawer();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        click(R.id.btn_sidebar);
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // Opening pages in this order builds the back history that the next loop walks.
        for (Object[] page : PAGES) {
            open((int) page[0], (Class<?>) page[1]);
            assertShows(page);
        }
        // The loop starts at length - 2 because the last entry is the current page. With 11
        // entries it presses back 10 times, for i = 9 down to 0. The one extra back after the
        // loop, on the first page, finishes the activity.
        for (int i = PAGES.length - 2; i >= 0; i--) {
            Class<?> previous = (Class<?>) PAGES[i][1];
            click(R.id.btn_back);
            waitFor(() -> previous.isInstance(page()));
            // Idling after the fragment swap lets the header title and colour update before they
            // are checked.
            idle();
            assertShows(PAGES[i]);
        }
        assertFalse(home.isFinishing());
        click(R.id.btn_back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void accountBalancePageShowsTheServersBalance() {
        server.setBalance(MOBILE, 1250000);
        open(R.id.btn_sidebar_account_balance, AccountBalanceFragment.class);
        // The balance 1250000 is shown with comma grouping as 1,250,000, followed by the currency
        // word.
        assertEquals("1,250,000 تومان", text(R.id.txt_balance));
    }

    @Test
    public void aboutUsAndHireHourlyPagesShowTheirText() {
        open(R.id.btn_sidebar_about_us, AboutUsFragment.class);
        assertEquals(home.getString(R.string.page_about_us_text), text(R.id.txt_about_us));
        open(R.id.btn_sidebar_hire_hourly, HireHourlyFragment.class);
        assertEquals(home.getString(R.string.page_hire_hourly_text), text(R.id.txt_hire_hourly));
    }
}
