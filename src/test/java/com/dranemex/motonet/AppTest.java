package com.dranemex.motonet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.dranemex.motonet.communicators.MyAPICommunicator;
import com.dranemex.motonet.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import example.courier.CourierServer;

/** Runs each test against a fresh stand-in courier server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected CourierServer server;

    @Before
    public void startServer() {
        server = CourierServer.start(0);
        System.setProperty("motonet.server", "http://127.0.0.1:" + server.port() + "/");
        AppData.gUserInfo = new UserInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock and the app's worker threads until the condition holds; fails after 10 s. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Signs a member up and logs it in through the app's communicator, as the login screen does. */
    protected void login(String name, String mobile) {
        MyAPICommunicator api = MyAPICommunicator.getInstance(RuntimeEnvironment.getApplication());
        Handler handler = new Handler(Looper.getMainLooper());
        assertTrue(api.registerMember(name, mobile, "", "", handler));
        assertTrue(api.loginMember(mobile, server.passcodeSentTo(mobile), handler));
    }
}
