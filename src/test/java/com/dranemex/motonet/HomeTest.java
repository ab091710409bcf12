package com.dranemex.motonet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.dranemex.motonet.activities.HomeActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A logged-in member on the home screen, and the taps a user makes there. */
public abstract class HomeTest extends AppTest {
    protected static final String MOBILE = "09121234567";
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity home;

    @Before
    public void openHome() {
        login("سارا", MOBILE);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle();
    }

    /** The page in the content frame. */
    protected Fragment page() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Waits until no loading dialog shows. */
    protected void idle() {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    protected void click(int id) {
        home.findViewById(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Robolectric draws no frames: the drawer moves only when computeScroll runs. */
    protected void settleDrawer() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    /** Opens the drawer, taps the item and waits for its page to load. */
    protected void open(int item, Class<?> pageClass) {
        click(R.id.btn_sidebar);
        settleDrawer();
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        click(item);
        settleDrawer();
        waitFor(() -> pageClass.isInstance(page()));
        idle();
    }

    /** The map of the home page now showing. */
    protected GoogleMap map() {
        GoogleMap[] map = {null};
        ((MapView) home.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
