/*
 * Runs the launch as a JUnit test from a plain main. The Launch test starts the courier server on
 * a free port, puts its address in the motonet.server system property, builds the splash activity,
 * lets the main looper run for three seconds, then builds whatever activity the splash started and
 * prints both class names. main prints each failure's trace and exits with 0 on success and 1
 * otherwise.
 */
package com.dranemex.motonet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dranemex.motonet.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import example.courier.CourierServer;

/**
 * The start: runs the launcher activity in its host (Robolectric) against the stand-in server and
 * prints the screen it goes on to.
 */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the intent's explicit component; an intent without one gives a
            // null component and so a NullPointerException here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() {
            CourierServer server = CourierServer.start(0);
            System.setProperty("motonet.server", "http://127.0.0.1:" + server.port() + "/");
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            System.out.println("started: " + splash.getClass().getSimpleName());
            // Runs the main-looper tasks due within three seconds; if the splash has started
            // nothing by then, next is null and activityClass fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("reached: " + screen.getClass().getSimpleName());
            server.stop();
        }
    }
}
