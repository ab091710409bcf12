/*
 * Drives the home and support screens in Robolectric and checks what they visibly do: the motor
 * image and horn sound while the motor is touched, the dial and SMS intents the support buttons
 * start, and the support screen's header and back button. The horn check reads the activity's
 * private field mHornPlayer by reflection, so renaming that field breaks this test. Started
 * intents are read with getNextStartedActivity, which hands them out in the order they were
 * started; clickSendMessage is shared by both support tests.
 */
package com.dranemex.motonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranemex.motonet.activities.HomeActivity;
import com.dranemex.motonet.activities.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The motor horn, the support page and the support screen. */
public class ScreenTest extends AppTest {

    @Test
    public void holdingTheMotorTurnsItOnWithALoopingSoundUntilReleased() {
        // Robolectric's media player needs media info for each data source it is given; this
        // answers every source with a 200 ms clip that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView motor = home.findViewById(R.id.gif_View);

        motor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The drawable's source resource id shows which motor image is on screen; pressing must
        // switch it to the turn-on image.
        assertEquals(R.drawable.loading_day_turn_on, shadowOf(motor.getDrawable()).getCreatedFromResId());
        MediaPlayer player = ReflectionHelpers.getField(home, "mHornPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        motor.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(R.drawable.loading_day_turn_off, shadowOf(motor.getDrawable()).getCreatedFromResId());
        // END is the state Robolectric gives a player after release, so lifting the finger must
        // release the player, not merely pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // A touch the drawer takes over ends the same way.
        motor.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Read again so that the check below concerns the player made for this second press, not
        // the one already released.
        player = ReflectionHelpers.getField(home, "mHornPlayer");
        motor.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(R.drawable.loading_day_turn_off, shadowOf(motor.getDrawable()).getCreatedFromResId());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void supportPageDialsEachNumberAndOpensSms() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onSidebarSupport();
        waitFor(() -> home.findViewById(R.id.txt_track_package) != null);
        assertEquals(home.getString(R.string.support_title), ((TextView) home.findViewById(R.id.txt_title)).getText().toString());

        String[] expected = {"tel:+982100000001", "tel:+982100000002", "tel:+989000000003"};
        int[] ids = {R.id.txt_phone_number, R.id.txt_mobile_number, R.id.txt_track_package};
        // Each click must start exactly one dial intent, so the next started intent belongs to the
        // button just clicked; expected and ids are paired by index.
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent dial = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals(expected[i], dial.getDataString());
        }
        clickSendMessage(home, "sms:0900 000 00 00");
    }

    @Test
    public void supportScreenHasItsHeaderClosesOnBackAndOpensSms() {
        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        TextView title = support.findViewById(R.id.txt_title);
        assertEquals(support.getString(R.string.support_title), title.getText().toString());
        assertEquals(support.getResources().getColor(R.color.color_header_text2), title.getCurrentTextColor());

        clickSendMessage(support, "sms:00 00 000 0000");
        support.findViewById(R.id.btn_back).performClick();
        assertTrue(support.isFinishing());
    }

    private static void clickSendMessage(Activity activity, String uri) {
        View send = activity.findViewById(R.id.btn_send_message);
        send.performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(uri, sms.getDataString());

        // With no messaging app (a tablet) there is nothing to open, and the screen stays.
        shadowOf(activity.getApplication()).checkActivities(true);
        send.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
