/*
 * Drives a logged-in HomeActivity through a whole order under Robolectric: points picked on the
 * map become an order, the test server's driver changes its status, and the app's polling moves it
 * between pages up to payment. The shadow Geocoder makes naming predictable: the source at
 * latitude 35.70 gets no name and is expected to show as SRC (its coordinates), while the
 * destination at 35.75 is named DST. The helpers share `home`, `server`, `mDriver` and the main
 * looper. `send` must return before the main thread runs, so that a status the test sets right
 * after it is what the app's first poll reads.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.fragments.DriverAcceptOrderFragment;
import com.dranemex.motonet.fragments.FavoriteAddressFragment;
import com.dranemex.motonet.fragments.FavoriteAddressListFragment;
import com.dranemex.motonet.fragments.FavoriteRouteFragment;
import com.dranemex.motonet.fragments.FavoriteRouteListFragment;
import com.dranemex.motonet.fragments.HomeFragment;
import com.dranemex.motonet.fragments.PaymentFragment;
import com.dranemex.motonet.fragments.PaymentSuccessFragment;
import com.dranemex.motonet.fragments.SubmitOrderFragment;
import com.dranemex.motonet.model.OrderInfo;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** An order from the map, through its driver, to its payment. */
@Config(shadows = OrderFlowTest.NamingGeocoder.class)
public class OrderFlowTest extends HomeTest {
    /** The geocoder names places north of 35.72 and finds nothing elsewhere. */
    @Implements(Geocoder.class)
    public static class NamingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> list = new ArrayList<>();
            // The 35.72 line falls between the two points the tests pick: pick(35.70, …) gets an
            // empty list, and pick(35.75, …) gets one Address whose first line is DST.
            if (latitude > 35.72) {
                list.add(new Address(Locale.ROOT));
                list.get(0).setAddressLine(0, DST);
            }
            return list;
        }
    }

    /**
     * SRC is the text the source field is expected to show when the geocoder finds nothing: both
     * coordinates to five decimals.
     */
    static final String SRC = "35.70000, 51.40000", DST = "میدان تجریش";
    /**
     * Id the server gives the driver added before each test; every `updateOrder` call names this
     * driver.
     */
    private int mDriver;

    @Before
    public void addDriver() {
        // JUnit runs the superclass's openHome first, so HomeActivity is already open and logged
        // in when the driver is added.
        mDriver = server.addDriver("رضا", "12:345", "reza.png");
    }

    /** Puts the place under the pin and taps the select button. */
    private void pick(double latitude, double longitude) {
        // The pin stays at the map's centre, so the camera is moved to put the point under it;
        // idle() then waits out any loading dialog the selection opens.
        map().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));
        click(R.id.btn_select_point);
        idle();
    }

    /** Source, destination and details on the map, then continue: the submit page. */
    private void newOrder() {
        // The first pick sets the source and the second sets the destination; the select button's
        // label changes in between, as the first test checks.
        pick(35.70, 51.40);
        pick(35.75, 51.45);
        ((EditText) home.findViewById(R.id.edit_sender_name)).setText("سارا");
        ((EditText) home.findViewById(R.id.edit_receiver_phone)).setText("09120000000");
        // mBtnSubmit is a field of HomeActivity, so it is clicked directly rather than found by
        // id.
        home.mBtnSubmit.performClick();
        waitFor(() -> page() instanceof SubmitOrderFragment);
    }

    /**
     * Taps the button and waits, without running the main thread, for the order to reach the
     * server: a status the driver sets now is what the first poll sees.
     */
    private String send(int button) throws InterruptedException {
        // The number of orders before the tap; the new order is expected at this index once the
        // list grows by one.
        int count = server.ordersOf(MOBILE).size();
        click(button);
        // The loop sleeps on the test thread and never runs the main looper, so only the app's
        // worker can add the order; the test fails after 10 seconds without it.
        long end = System.currentTimeMillis() + 10000;
        while (server.ordersOf(MOBILE).size() == count) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // The order number is read from the server's record, not from the app's screen.
        return (String) order(count).get("orderNumber");
    }

    private Map<String, Object> order(int index) {
        return server.ordersOf(MOBILE).get(index);
    }

    /** An order the driver has taken, on its accepted-order page. */
    private String accepted() throws InterruptedException {
        newOrder();
        String number = send(R.id.btn_submit);
        // Status 1 is the status these tests expect to bring up the accepted-order page once the
        // next poll reads it.
        server.updateOrder(mDriver, number, 1);
        waitFor(() -> page() instanceof DriverAcceptOrderFragment);
        idle();
        return number;
    }

    private void payOnline() {
        // A balance of 50000 covers the 19300 price; an unchecked switch means online payment
        // (checked means cash, as the payment test notes).
        server.setBalance(MOBILE, 50000);
        ((SwitchCompat) home.findViewById(R.id.switch_pay_method)).setChecked(false);
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof PaymentSuccessFragment);
    }

    /**
     * After the tap, waits until the content frame holds the expected page and then lets its
     * loading finish.
     */
    private void back(Class<? extends Fragment> to) {
        click(R.id.btn_back);
        waitFor(() -> to.isInstance(page()));
        idle();
    }

    /**
     * Returns the text of the most recent toast, whichever action showed it.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pointsOnTheMapMakeAnOrderForTheSubmitPageAndNewOrderClearsThem() {
        // Before any pick, the select button asks for the source.
        assertEquals(home.getString(R.string.page_home_set_source), text(R.id.btn_select_point));
        pick(35.70, 51.40);
        assertEquals(SRC, text(R.id.txt_source_address));
        assertEquals(home.getString(R.string.page_home_set_dest), text(R.id.btn_select_point));
        pick(35.75, 51.45);
        assertEquals(DST, text(R.id.txt_dest_address));
        // The destination marker (index 1) carries the geocoded name as its title.
        assertEquals(DST, map().markers.get(1).getTitle());
        assertEquals(View.VISIBLE, home.mLayoutSubAddress.getVisibility());

        ((EditText) home.findViewById(R.id.edit_sender_name)).setText("سارا");
        home.mBtnSubmit.performClick();
        waitFor(() -> page() instanceof SubmitOrderFragment);
        assertEquals(View.GONE, home.mLayoutSubAddress.getVisibility());
        // mOrderInfo is private to the submit page, so ReflectionHelpers reads it directly.
        OrderInfo info = ReflectionHelpers.getField(page(), "mOrderInfo");
        // The coordinates are stored as "35.7" and "51.4", not as typed by pick, while the address
        // texts keep SRC's five-decimal form.
        assertEquals(List.of(SRC, DST, "35.7", "51.4", "35.75", "51.45", "سارا"),
                List.of(info.fromAddress, info.toAddress, info.lat1, info.long1, info.lat2, info.long2, info.senderName));
        // 7158 and 19300 are what the app works out for these two points; finalPrice equals price
        // here because no extras were chosen.
        assertEquals(List.of(7158, 19300, 19300), List.of(info.distance, info.price, info.finalPrice));

        // Going back keeps both markers, but a new order from the sidebar clears the markers and
        // both address fields.
        back(HomeFragment.class);
        assertEquals(2, map().markers.size());
        open(R.id.btn_sidebar_new_order, HomeFragment.class);
        assertEquals(0, map().markers.size());
        assertEquals("", text(R.id.txt_source_address));
        assertEquals(home.getString(R.string.page_home_set_source), text(R.id.btn_select_point));
    }

    /**
     * Searches the current page's child fragments for the given list tab, waits until its adapter
     * has a row, and clicks the first one.
     */
    private void chooseFirst(Class<? extends Fragment> listPage) {
        ListView[] list = {null};
        waitFor(() -> {
            for (Fragment f : page().getChildFragmentManager().getFragments())
                if (listPage.isInstance(f) && f.getView() != null)
                    list[0] = f.getView().findViewById(R.id.listview);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        // performItemClick needs a row view, so the adapter builds a fresh one for position 0.
        list[0].performItemClick(list[0].getAdapter().getView(0, null, list[0]), 0, 0);
        waitFor(() -> page() instanceof HomeFragment);
    }

    @Test
    public void aFavouriteAddressOrRouteChosenInItsListLandsOnTheMap() {
        // The favourite address is added through the app's own API client, which returns true on
        // success; the route is written straight into the server.
        assertTrue(MyAPICommunicator.getInstance(home).addAddressToFav("میدان آزادی", "35.6997", "51.338", new Handler(Looper.getMainLooper())));
        server.addFavoriteRoute(MOBILE, "میدان ونک", "35.7575", "51.41", "میدان انقلاب", "35.7008", "51.391");

        open(R.id.btn_sidebar_favorite_addresses, FavoriteAddressFragment.class);
        chooseFirst(FavoriteAddressListFragment.class);
        GoogleMap map = map();
        assertEquals(1, map.markers.size());
        // A delta of 0 requires the marker to sit exactly on the stored favourite's latitude.
        assertEquals(35.6997, map.markers.get(0).getPosition().latitude, 0);
        assertEquals("میدان آزادی", text(R.id.txt_source_address));

        open(R.id.btn_sidebar_favorite_routes, FavoriteRouteFragment.class);
        chooseFirst(FavoriteRouteListFragment.class);
        map = map();
        assertEquals(2, map.markers.size());
        // For a route, marker 1 is the destination, and both address fields and the sub-address
        // layout are filled.
        assertEquals(51.391, map.markers.get(1).getPosition().longitude, 0);
        assertEquals("میدان ونک", text(R.id.txt_source_address));
        assertEquals("میدان انقلاب", text(R.id.txt_dest_address));
        assertEquals(View.VISIBLE, home.mLayoutSubAddress.getVisibility());
    }

    @Test
    public void submittedOrderWaitsForADriverAndFollowsWhatBecomesOfIt() throws InterruptedException {
        newOrder();
        // Each tap sets an option that the server's record is later checked for.
        click(R.id.btn_submit_no_box);
        click(R.id.btn_package_large);
        click(R.id.switch_vip);
        click(R.id.switch_race);
        click(R.id.switch_pay_method);
        // Once the pay-method switch is tapped, the who-pays switch is disabled.
        assertFalse(home.findViewById(R.id.switch_who_pay).isEnabled());
        // The status is set as soon as the order reaches the server and before the main thread
        // runs, so the first poll already reads it as accepted.
        server.updateOrder(mDriver, send(R.id.btn_submit), 1);
        // One task at a time, so the overlay is seen before the poll's answer hides it.
        long end = System.currentTimeMillis() + 10000;
        while (home.mLayoutWaiting.getVisibility() != View.VISIBLE) {
            assertTrue(System.currentTimeMillis() < end);
            // Runs one main-thread task at a time so the waiting overlay is seen before the
            // accepted answer replaces it; if it never shows, the test fails after 10 seconds.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        waitFor(() -> page() instanceof DriverAcceptOrderFragment);
        idle();
        Map<String, Object> o = order(0);
        // The server keeps the options chosen above; price stays 19300 while finalPrice rises to
        // 32800 with the extras.
        assertEquals(List.of(2, 3, 1, 1, 1, 19300, 32800), List.of(o.get("motorType"), o.get("boxSize"),
                o.get("isVIP"), o.get("returnRace"), o.get("paymentMethod"), o.get("price"), o.get("finalPrice")));
        back(HomeFragment.class);
        // Once an order is accepted, returning home leaves the map without markers.
        assertEquals(0, map().markers.size()); // accepted: the map was cleared

        newOrder();
        // With status 4, the no-driver layout and its toast are expected.
        server.updateOrder(mDriver, send(R.id.btn_submit), 4);
        waitFor(() -> home.findViewById(R.id.layout_no_driver_available).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.msg_no_driver_found), toast());
        // "Request again" sends a new order to the server, since send waits for the order count to
        // grow; accepting that order opens the accepted page.
        server.updateOrder(mDriver, send(R.id.btn_request_again), 1);
        waitFor(() -> page() instanceof DriverAcceptOrderFragment);
        idle();
        back(HomeFragment.class);

        // Each pair holds a cancel status and the toast it should show; after either one the app
        // returns home with the waiting overlay hidden.
        int[][] cancels = {{3, R.string.msg_driver_cancelled}, {5, R.string.msg_admin_cancelled}};
        for (int[] cancel : cancels) {
            newOrder();
            server.updateOrder(mDriver, send(R.id.btn_submit), cancel[0]);
            waitFor(() -> page() instanceof HomeFragment);
            assertEquals(home.getString(cancel[1]), toast());
            assertEquals(View.GONE, home.mLayoutWaiting.getVisibility());
        }
    }

    @Test
    public void aWaitingOrderPausedAndResumedKeepsPollingOnce() throws InterruptedException {
        newOrder();
        send(R.id.btn_submit);
        // The first status request is counted; the inline note says the poll then sleeps 15
        // seconds before asking again.
        waitFor(() -> server.requests("getOrderStatus") == 1); // then that poll sleeps 15 s
        // Pausing and resuming starts a poll at once, which makes request 2.
        controller.pause().resume();
        waitFor(() -> server.requests("getOrderStatus") == 2);
        // 15 s on, only the poll started by the resume asks again
        long end = System.currentTimeMillis() + 17000, quiet = 0;
        // Runs until 17 seconds have passed; once a third request is seen, it keeps going for one
        // more second so that a fourth, from a poll still running after the pause, would be
        // counted.
        while (quiet == 0 || System.currentTimeMillis() < quiet) {
            assertTrue(System.currentTimeMillis() < end);
            if (quiet == 0 && server.requests("getOrderStatus") >= 3)
                quiet = System.currentTimeMillis() + 1000;
            // Each pass moves the main looper's clock on 10 ms while real time passes in the
            // sleep, so both the app's posted tasks and its workers make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // Exactly 3 means only one poll kept running after the pause and resume.
        assertEquals(3, server.requests("getOrderStatus"));
    }

    @Test
    public void cancelDialogNoJustClosesYesCancelsOnTheServer() throws InterruptedException {
        newOrder();
        send(R.id.btn_submit);
        waitFor(() -> home.mLayoutWaiting.getVisibility() == View.VISIBLE);
        home.mLayoutWaiting.findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "No" closes the dialog and leaves the order at status 0 on the server.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, order(0).get("orderStatus"));

        home.mLayoutWaiting.findViewById(R.id.btn_cancel).performClick();
        // "Yes" sets the order to status 2 on the server, returns home and shows the
        // client-cancelled toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> page() instanceof HomeFragment);
        assertEquals(2, order(0).get("orderStatus"));
        assertEquals(home.getString(R.string.msg_client_cancelled), toast());
    }

    @Test
    public void acceptedOrderPageShowsOrderAndDriverThenPaymentThenSuccess() throws InterruptedException {
        String number = accepted();
        assertEquals(home.getString(R.string.page_order_number, number), text(R.id.txt_order_number));
        // The price is shown with a thousands separator, and the status text is entry 1 of the
        // order-status array.
        assertEquals(List.of(SRC, DST, "مبلغ: 19,300 تومان", home.getResources().getStringArray(R.array.page_order_status)[1], "رضا", "12:345"),
                List.of(text(R.id.txt_source_address), text(R.id.txt_dest_address), text(R.id.txt_final_price),
                        text(R.id.txt_order_status), text(R.id.txt_driver_name), text(R.id.txt_motor_number)));

        click(R.id.btn_pay);
        waitFor(() -> page() instanceof PaymentFragment);
        assertEquals(home.getString(R.string.pay_title), text(R.id.txt_title));
        payOnline();
    }

    @Test
    public void paymentCouponsFavouritesCashLowBalanceAndOnline() throws InterruptedException {
        accepted();
        click(R.id.btn_pay);
        waitFor(() -> page() instanceof PaymentFragment);
        assertEquals(List.of(SRC, DST, "مبلغ قابل پرداخت: 19,300 تومان"),
                List.of(text(R.id.txt_source_address), text(R.id.txt_dest_address), text(R.id.txt_final_price)));

        EditText coupon = home.findViewById(R.id.txt_pay_coupon);
        // Checking an empty coupon only shows a toast.
        click(R.id.img_pay_coupon);
        assertEquals(home.getString(R.string.msg_empty_coupon), toast());
        // A 20 percent coupon: on the 19300 order it later leads to 19300 × 0.8 = 15440 being
        // paid.
        server.addCoupon("OFF20", 20);
        coupon.setText("OFF20");
        click(R.id.img_pay_coupon);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_pay_coupon_check).getVisibility());
        // An unknown code shows both the remove icon and the invalid message.
        coupon.setText("NOPE");
        click(R.id.img_pay_coupon);
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_pay_coupon_remove).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_coupon_invalid).getVisibility());
        // The field is cleared so the cash submit below carries no coupon.
        coupon.setText("");

        // Each icon saves one of the order's addresses as a favourite; the server then lists the
        // source before the destination.
        click(R.id.img_add_source_address);
        idle();
        click(R.id.img_add_dest_address);
        idle();
        List<Object> favourites = new ArrayList<>();
        server.favoriteAddressesOf(MOBILE).forEach(a -> favourites.add(a.get("address")));
        assertEquals(List.of(SRC, DST), favourites);

        ((SwitchCompat) home.findViewById(R.id.switch_pay_method)).setChecked(true); // cash
        // Submitting cash saves the payment settings and returns to the accepted-order page with a
        // toast.
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof DriverAcceptOrderFragment);
        assertEquals(home.getString(R.string.payment_setting_saved), toast());
        idle();

        click(R.id.btn_pay);
        waitFor(() -> page() instanceof PaymentFragment);
        ((SwitchCompat) home.findViewById(R.id.switch_pay_method)).setChecked(false); // online, balance 0
        // Online payment with a zero balance keeps the payment page open and leaves paymentStatus
        // at 0.
        click(R.id.btn_submit);
        idle();
        assertTrue(page() instanceof PaymentFragment);
        assertEquals(0, order(0).get("paymentStatus"));

        // The payment page was reopened, so its coupon field is looked up again.
        coupon = home.findViewById(R.id.txt_pay_coupon);
        coupon.setText("OFF20");
        payOnline();
        assertEquals(1, order(0).get("paymentStatus"));
        // Worked through: 50000 − 15440 = 34560 is the balance left.
        assertEquals(50000 - 15440, server.member(MOBILE).balance);
        assertEquals("مبلغ پرداخت شده: 15,440 تومان", text(R.id.txt_paid_price));

        // The next order's payment page shows its own method (cash) and coupon (none).
        back(HomeFragment.class);
        // A second order for the same member is expected at index 1 of the server's list.
        accepted();
        click(R.id.btn_pay);
        waitFor(() -> page() instanceof PaymentFragment);
        // The new order's page starts on cash with no coupon, instead of keeping the previous
        // order's online choice and OFF20.
        assertTrue(((SwitchCompat) home.findViewById(R.id.switch_pay_method)).isChecked());
        assertEquals("", text(R.id.txt_pay_coupon));
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof DriverAcceptOrderFragment);
        assertEquals(home.getString(R.string.payment_setting_saved), toast());
        // Submitting without changes stores paymentMethod 2 and an empty coupon code for this
        // order.
        assertEquals(List.of(2, ""), List.of(order(1).get("paymentMethod"), order(1).get("couponCode")));

        // A payment page opened with no order (home's payment case) sends nothing and shows no loading.
        HomeActivity other = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A second activity is opened straight on the payment page, with no order behind it.
        other.onPayment();
        waitFor(() -> other.findViewById(R.id.btn_submit) != null);
        // The savePayment count is taken before the tap, so an unchanged count shows that nothing
        // was sent.
        int saved = server.requests("savePayment");
        other.findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals(saved, server.requests("savePayment"));
    }

    @Test
    public void paymentSuccessPageShowsThePaidOrder() throws InterruptedException {
        String number = accepted();
        click(R.id.btn_pay);
        waitFor(() -> page() instanceof PaymentFragment);
        payOnline();
        // Without a coupon, the full 19300 is shown as paid.
        assertEquals(home.getString(R.string.payment_title), text(R.id.txt_title));
        assertEquals(List.of(home.getString(R.string.page_order_number, number), SRC, DST, "مبلغ پرداخت شده: 19,300 تومان"),
                List.of(text(R.id.txt_order_number), text(R.id.txt_source_address), text(R.id.txt_dest_address), text(R.id.txt_paid_price)));
        back(HomeFragment.class);
    }
}
