/*
 * Tests HomeActivity's sidebar list pages (active orders, order history with driver rating, and
 * favourite addresses and routes) against the test server. Orders and favourites are created on
 * the test thread through the app's MyAPICommunicator with a main-looper Handler, or written
 * straight into the server; the page is then opened and its ListView rows are read. Lists load on
 * the app's workers, and answeredOnMainThread checks that their row counts change only when the
 * main looper runs. All tests share the login number SARA, the activity and its controller; the
 * https proxy properties set by the rating test are cleared after every test.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.fragments.FavoriteAddressListFragment;
import com.dranemex.motonet.fragments.FavoriteRouteListFragment;
import com.dranemex.motonet.fragments.FrequencyAddressListFragment;
import com.dranemex.motonet.fragments.FrequencyRouteListFragment;
import com.dranemex.motonet.model.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** Active orders, order history, rating the driver, favourite addresses and routes. */
public class OrderListTest extends AppTest {
    /**
     * Login number used for every server lookup of orders, favourites and balance.
     */
    static final String SARA = "09120000001";
    /**
     * Passed to every direct API call, so any work those calls post runs on the main looper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void logIn() {
        login("Sara", SARA);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    /**
     * The API client is obtained with the application context, not the activity.
     */
    private MyAPICommunicator api() {
        return MyAPICommunicator.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Orders from and to the given places, sent as the submit page sends them; their numbers. */
    private String order(String from, String to) {
        // Builds the order as the submit page would, with fixed coordinates, so only the addresses
        // differ between orders.
        OrderInfo info = new OrderInfo();
        info.fromAddress = from;
        info.toAddress = to;
        info.lat1 = "35.70";
        info.long1 = "51.40";
        info.lat2 = "35.75";
        info.long2 = "51.45";
        // The chained assignment sets both prices to 12000.
        info.price = info.finalPrice = 12000;
        // newOrder runs on the test thread and returns the result directly; only its order number
        // is kept.
        return api().newOrder(info, handler).orderNumber;
    }

    private void openPage(int sidebarButton) {
        home.findViewById(sidebarButton).performClick();
        // Moves the main looper 300 ms on so the sidebar's page change and its start-up tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** The page's list once it shows that many rows. */
    private ListView list(int rows) {
        // Counts rows laid out as child views, not adapter entries.
        ListView list = home.findViewById(R.id.listview);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /** The list of a tab of the page once it shows that many rows. */
    private ListView list(Class<? extends Fragment> tab, int rows) {
        ListView[] list = {null};
        waitFor(() -> {
            // The tabs are child fragments of the page in the content frame; the one matching
            // `tab` is used once its view exists.
            for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments())
                if (tab.isInstance(f) && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.listview);
            return list[0] != null && list[0].getChildCount() == rows;
        });
        return list[0];
    }

    /** Each row's texts, joined by " > ". */
    private static List<String> rows(ListView list, int... textIds) {
        // Rows are read in screen order, and each id's text is taken from the same row.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (int id : textIds)
                texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
            rows.add(String.join(" > ", texts));
        }
        return rows;
    }

    /**
     * Takes the step while the server holds its answers, then lets the app's workers take them
     * without running the main thread: the lists' rows are still as they were, since only the
     * main thread may change them.
     */
    private void answeredOnMainThread(Runnable step, Supplier<List<ListView>> lists) {
        List<ListView> shown;
        List<Integer> rows = new ArrayList<>();
        // The step and the first reading of row counts both happen while the test holds the
        // server's monitor, and are recorded before the lock is released.
        synchronized (server) {
            step.run();
            shown = lists.get();
            shown.forEach(list -> rows.add(list.getAdapter().getCount()));
        }
        long end = System.currentTimeMillis() + 10000;
        try {
            // isIdle stays true until a worker posts its answer to the main looper; the extra 300
            // ms lets any other worker post too.
            while (shadowOf(Looper.getMainLooper()).isIdle()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Pairs each list with the count recorded for it, in order; a list changed off the main
        // thread would fail here.
        shown.forEach(list -> assertEquals(rows.remove(0), (Integer) list.getAdapter().getCount()));
    }

    private void waitForEmpty(ListView list) {
        // The empty layout is a sibling of the list inside the same parent.
        View empty = ((View) list.getParent()).findViewById(R.id.layout_empty);
        waitFor(() -> visible(empty) && !visible(list));
    }

    @Test
    public void activeOrdersListTheOrdersUnderWayAndOpenTheAcceptedOrderPage() {
        openPage(R.id.btn_sidebar_active_orders);
        // With no orders, the no-order layout shows and the list is INVISIBLE rather than gone.
        waitFor(() -> visible(home.findViewById(R.id.layout_no_order)));
        assertEquals(View.INVISIBLE, home.findViewById(R.id.listview).getVisibility());

        // One order stays waiting, one is taken (status 1), and one is taken and then set to 9;
        // only the first two are expected in the list.
        String waiting = order("A", "B"), taken = order("C", "D"), delivered = order("E", "F");
        int driver = server.addDriver("Ali", "12:345", "ali.png");
        server.updateOrder(driver, taken, 1);
        server.updateOrder(driver, delivered, 1);
        server.updateOrder(driver, delivered, 9);
        // Leaving the page makes the next openPage load it again.
        home.onBackPressed();
        answeredOnMainThread(() -> openPage(R.id.btn_sidebar_active_orders), () -> List.of(home.findViewById(R.id.listview)));
        ListView list = list(2);
        // The taken order, made after the waiting one, is expected in the first row.
        assertEquals(List.of("کد سفر شما: " + taken + " > مبدا: C > مقصد: D", "کد سفر شما: " + waiting + " > مبدا: A > مقصد: B"),
                rows(list, R.id.txt_order_number, R.id.txt_order_source_address, R.id.txt_order_destination_address));

        // The taken order's detail opens its accepted-order page with the driver's name.
        list.getChildAt(0).findViewById(R.id.btn_detail).performClick();
        waitFor(() -> home.findViewById(R.id.txt_driver_name) != null && text(R.id.txt_driver_name).equals("Ali"));
        assertEquals(home.getString(R.string.page_order_number, taken), text(R.id.txt_order_number));
        assertEquals(home.getResources().getStringArray(R.array.page_order_status)[1], text(R.id.txt_order_status));

        // A waiting order's page asks for no driver, so no error shows.
        home.onBackPressed();
        openPage(R.id.btn_sidebar_active_orders);
        list(2).getChildAt(1).findViewById(R.id.btn_detail).performClick();
        waitFor(() -> home.findViewById(R.id.txt_order_status) != null
                && text(R.id.txt_order_status).equals(home.getResources().getStringArray(R.array.page_order_status)[0]));
        assertEquals(home.getString(R.string.page_order_number, waiting), text(R.id.txt_order_number));
        // A null latest toast means no error toast was shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderHistoryListsEveryOrderNewestFirstAndOpensRateDriver() {
        openPage(R.id.btn_sidebar_order_history);
        waitFor(() -> visible(home.findViewById(R.id.layout_no_order)));

        // One order is delivered (1 then 9) and the other is cancelled through the API, and both
        // are expected in the history.
        String delivered = order("A", "B"), cancelled = order("C", "D");
        int driver = server.addDriver("Ali", "12:345", "ali.png");
        server.updateOrder(driver, delivered, 1);
        server.updateOrder(driver, delivered, 9);
        assertTrue(api().cancelOrder(cancelled, handler));
        home.onBackPressed();
        answeredOnMainThread(() -> openPage(R.id.btn_sidebar_order_history), () -> List.of(home.findViewById(R.id.listview)));
        ListView list = list(2);
        // Both orders were made in this test, so the first order's jDate is used for both rows.
        String date = "تاریخ سفر: " + server.ordersOf(SARA).get(0).get("jDate");
        assertEquals(List.of(date + " > کد سفر شما: " + cancelled, date + " > کد سفر شما: " + delivered),
                rows(list, R.id.txt_order_date, R.id.txt_order_number));

        // Row 1 is the older, delivered order; its detail opens the rate-driver page.
        list.getChildAt(1).findViewById(R.id.btn_detail).performClick();
        waitFor(() -> home.findViewById(R.id.btn_submit_rate) != null);
        assertEquals(home.getString(R.string.rate_driver_title), text(R.id.txt_title));
        assertEquals(delivered, text(R.id.txt_order_number));
    }

    @Test
    public void rateDriverShowsTheOrderAndDriverThenSavesTheRatingAndGoesBack() {
        // the driver's photo URL is not on this machine: it goes to a closed local proxy port and fails
        System.setProperty("https.proxyHost", "127.0.0.1");
        // Port 9 on localhost is expected to refuse the connection, so the photo load fails and
        // the default avatar is shown; dropProxy clears both properties.
        System.setProperty("https.proxyPort", "9");
        server.setBalance(SARA, 20000);
        server.addCoupon("OFF10", 10);
        String number = order("A", "B");
        int driver = server.addDriver("Ali", "12:345", "ali.png");
        server.updateOrder(driver, number, 1);
        server.updateOrder(driver, number, 9);
        // A 20000 balance covers the 12000 order, so savePayment is expected to report the balance
        // as enough.
        assertEquals(Constants.PAYMENT_METHOD_BALANCE_OK, api().savePayment("OFF10", 12000, 12000, number, 1, 1, handler));

        openPage(R.id.btn_sidebar_order_history);
        list(1).getChildAt(0).findViewById(R.id.btn_detail).performClick();
        waitFor(() -> home.findViewById(R.id.txt_driver_name) != null && text(R.id.txt_driver_name).equals("Ali"));
        Map<String, Object> order = server.ordersOf(SARA).get(0);
        // jDate is expected as four, two and two digits separated by slashes.
        assertTrue(((String) order.get("jDate")).matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals(order.get("jDate"), text(R.id.txt_order_date));
        // The time is the order's timeStamp formatted in the JVM's default time zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date((Long) order.get("timeStamp"))), text(R.id.txt_order_time));
        assertEquals(home.getString(R.string.pay_method_state2), text(R.id.txt_order_paid));
        assertEquals("کد تخفیف:OFF10", text(R.id.txt_order_coupon));
        // The driver's "12:345" plate is split at the colon into two fields.
        assertEquals("12 345", text(R.id.txt_motor_number1) + " " + text(R.id.txt_motor_number2));
        ImageView photo = home.findViewById(R.id.img_photo);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.default_avatar, shadowOf(photo.getDrawable()).getCreatedFromResId());

        ((RatingBar) home.findViewById(R.id.rate_driver)).setRating(4);
        ((TextView) home.findViewById(R.id.edit_driver_comment)).setText("سریع و دقیق");
        home.findViewById(R.id.btn_submit_rate).performClick();
        // Submitting the rating returns to the order history page, whose title changes.
        waitFor(() -> text(R.id.txt_title).equals(home.getString(R.string.order_history)));
        order = server.ordersOf(SARA).get(0);
        assertEquals("4 سریع و دقیق", order.get("userRate") + " " + order.get("userComment"));

        // Leaving the app while a rating is sent: its answer finds no page, and nothing fails.
        list(1).getChildAt(0).findViewById(R.id.btn_detail).performClick();
        waitFor(() -> home.findViewById(R.id.btn_submit_rate) != null && text(R.id.txt_driver_name).equals("Ali"));
        ((RatingBar) home.findViewById(R.id.rate_driver)).setRating(2);
        // Holding the server's monitor while the activity is destroyed means the rating is
        // answered only after the page is gone.
        synchronized (server) {
            home.findViewById(R.id.btn_submit_rate).performClick();
            controller.pause().stop().destroy();
        }
        waitFor(() -> server.ordersOf(SARA).get(0).get("userRate").equals(2));
        // The loading dialog must also end up not showing after the destroy.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @After
    public void dropProxy() {
        // Runs after every test, so the proxy set by the rating test never reaches later tests.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void favouriteAddressesCanBeRemovedAndFrequentOnesHaveTheirTab() {
        assertTrue(api().addAddressToFav("Home", "35.1", "51.1", handler));
        assertTrue(api().addAddressToFav("Work", "35.2", "51.2", handler));
        // Both orders go to B, so the frequent tab is expected to rank B (twice) above A and C.
        order("A", "B");
        order("C", "B");
        // Both lists are taken at zero rows before the server's answers come in.
        answeredOnMainThread(() -> openPage(R.id.btn_sidebar_favorite_addresses),
                () -> List.of(list(FavoriteAddressListFragment.class, 0), list(FrequencyAddressListFragment.class, 0)));
        ListView favourites = list(FavoriteAddressListFragment.class, 2), frequent = list(FrequencyAddressListFragment.class, 3);
        assertEquals(List.of("Home", "Work"), rows(favourites, R.id.txt_address));
        assertEquals(List.of("B", "A", "C"), rows(frequent, R.id.txt_address));

        // The removal's answer must not change the list before the main thread runs; it then
        // shrinks to one row.
        answeredOnMainThread(() -> favourites.getChildAt(0).findViewById(R.id.btn_remove).performClick(), () -> List.of(favourites));
        waitFor(() -> favourites.getChildCount() == 1);
        assertEquals(List.of("Work"), rows(favourites, R.id.txt_address));
        favourites.getChildAt(0).findViewById(R.id.btn_remove).performClick();
        // Removing the last favourite shows the empty layout and leaves none on the server.
        waitForEmpty(favourites);
        assertTrue(server.favoriteAddressesOf(SARA).isEmpty());

        assertTabs(R.id.tab_favorite_address, R.id.tab_frequency_address);
    }

    @Test
    public void favouriteRoutesCanBeRemovedAndFrequentOnesHaveTheirTab() {
        openPage(R.id.btn_sidebar_favorite_routes);
        waitForEmpty(list(FavoriteRouteListFragment.class, 0));
        waitForEmpty(list(FrequencyRouteListFragment.class, 0));

        server.addFavoriteRoute(SARA, "Home", "35.1", "51.1", "Work", "35.2", "51.2");
        server.addFavoriteRoute(SARA, "Work", "35.2", "51.2", "Gym", "35.3", "51.3");
        // C > D is ordered twice and A > B once, so C > D is expected first in the frequent tab.
        order("A", "B");
        order("C", "D");
        order("C", "D");
        home.onBackPressed();
        answeredOnMainThread(() -> openPage(R.id.btn_sidebar_favorite_routes),
                () -> List.of(list(FavoriteRouteListFragment.class, 0), list(FrequencyRouteListFragment.class, 0)));
        ListView favourites = list(FavoriteRouteListFragment.class, 2), frequent = list(FrequencyRouteListFragment.class, 2);
        assertEquals(List.of("Home > Work", "Work > Gym"), rows(favourites, R.id.txt_source_address, R.id.txt_destination_address));
        assertEquals(List.of("C > D", "A > B"), rows(frequent, R.id.txt_source_address, R.id.txt_destination_address));

        answeredOnMainThread(() -> favourites.getChildAt(0).findViewById(R.id.btn_remove).performClick(), () -> List.of(favourites));
        waitFor(() -> favourites.getChildCount() == 1);
        assertEquals(List.of("Work > Gym"), rows(favourites, R.id.txt_source_address, R.id.txt_destination_address));
        // After Home > Work is removed, the server's first route is the one ending at Gym.
        assertEquals("Gym", server.favoriteRoutesOf(SARA).get(0).get("address2"));

        assertTabs(R.id.tab_favorite_route, R.id.tab_frequency_route);
    }

    /** A tab shows its page, and a page swiped to selects its tab. */
    private void assertTabs(int favouriteTab, int frequentTab) {
        // Clicking the frequent tab moves the pager to page 1, selects that tab and shows its
        // arrow; setting the pager back to 0 reverses all three.
        ViewPager pager = home.findViewById(R.id.view_pager);
        home.findViewById(frequentTab).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(frequentTab).isSelected());
        assertFalse(home.findViewById(favouriteTab).isSelected());
        assertTrue(visible(home.findViewById(R.id.img_arrow_frequency)));
        pager.setCurrentItem(0);
        assertTrue(home.findViewById(favouriteTab).isSelected());
        assertFalse(home.findViewById(frequentTab).isSelected());
        assertFalse(visible(home.findViewById(R.id.img_arrow_frequency)));
    }
}
