/*
 * Builds the two custom widgets straight on the Robolectric application, with no activity or
 * layout, and checks the swipe layout's distance threshold, direction flags and listener calls,
 * then the autocomplete field's font and the text it takes from a chosen suggestion.
 */
package com.dranemex.motonet.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** SwipeLayout and DelayAutoCompleteTextView. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void swipeOverTwoHundredPixelsCallsTheListenerAndIsIntercepted() {
        SwipeLayout layout = new SwipeLayout(RuntimeEnvironment.getApplication());
        StringBuilder calls = new StringBuilder();
        layout.setSwipeListener(new ISwipeListener() {
            public void onSwipeLeft() { calls.append("L"); }
            public void onSwipeRight() { calls.append("R"); }
        });

        // The move to 50 is only 100 past the previous move, less than the 150 already refused, so
        // the 250 that triggers it is measured from the down point at 300.
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 300)));
        assertFalse(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 150)));
        assertEquals("", calls.toString());
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50)));
        assertTrue(layout.isSwipeLeft());

        // A new down moves the start to 100, so the up at 350 is a 250-pixel swipe to the right;
        // the listener is called once for each swipe.
        layout.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        assertTrue(layout.onInterceptTouchEvent(event(MotionEvent.ACTION_UP, 350)));
        assertTrue(layout.isSwipeRight());
        assertEquals("LR", calls.toString());
    }

    /**
     * Every event has time 0, y 100 and no meta state; only the action and x vary.
     */
    private static MotionEvent event(int action, float x) {
        return MotionEvent.obtain(0, 0, action, x, 100, 0);
    }

    @Test
    public void autoCompleteUsesYekanAndShowsTheChosenDescription() {
        Application app = RuntimeEnvironment.getApplication();
        DelayAutoCompleteTextView view = new DelayAutoCompleteTextView(app);
        // The constructor must set a typeface other than the default one.
        assertNotEquals(Typeface.DEFAULT, view.getTypeface());
        HashMap<String, String> place = new HashMap<>();
        place.put("description", "میدان آزادی");
        // A suggestion is a map, and its description entry is the text put in the field.
        assertEquals("میدان آزادی", view.convertSelectionToString(place));
    }
}
