package com.dornetec.whatsupgold;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wugstub.WugServer;

/** Runs the app's screens against the server stand-in, started in this JVM on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    /** Spaces, ampersands and equals signs must reach the server as typed. */
    protected static final String PASSWORD = "open sesame & key=1";

    protected WugServer server;
    protected String baseUrl;

    protected void startServer(double tokenSeconds, int pageSize) throws Exception {
        // Port 0 picks a free port; the data path is relative to the working directory.
        server = new WugServer(0, "admin", PASSWORD, tokenSeconds, pageSize, Path.of("stubs/devices.txt"));
        baseUrl = server.start();
    }

    /**
     * Runs after every test, failed or not; tests that never started a server leave it null.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, where AsyncTask's onPostExecute waits, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A condition that never holds fails the test after ten seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Requests run on other threads, so queued main-thread work is drained repeatedly,
            // with short sleeps between tries.
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the activity to start another, and returns that intent. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent; each started intent is taken
        // off the queue, so it is seen once.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills in the login screen and taps Log in. */
    protected LoginActivity logIn(String url, String password, boolean stayLoggedIn) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.serverUrl)).setText(url);
        ((EditText) login.findViewById(R.id.userName)).setText("admin");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.stayLoggedIn)).setChecked(stayLoggedIn);
        login.findViewById(R.id.logIn).performClick();
        return login;
    }

    /** Logs in and returns the intent that opens My Network. */
    protected Intent logInToMyNetwork(boolean stayLoggedIn) throws InterruptedException {
        return nextStarted(logIn(baseUrl, PASSWORD, stayLoggedIn), MyNetworkActivity.class);
    }
}
