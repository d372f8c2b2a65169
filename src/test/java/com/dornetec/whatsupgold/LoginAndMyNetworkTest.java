/*
 * Covers login, the My Network counts, and the session kept in UserLocalStore: successful and
 * failed logins, staying logged in, silent token renewal, and logout when the server is lost. Each
 * test starts the server with a token lifetime in seconds and a page size, logs in through the
 * login screen, and then inspects screens, dialogs and the stored user. Every wait goes through
 * waitFor, which runs the main looper until the app has handled the server's answer.
 */
package com.dornetec.whatsupgold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornetec.whatsupgold.java.User;
import com.dornetec.whatsupgold.java.UserLocalStore;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginAndMyNetworkTest extends StubServerTest {

    /**
     * The application context; store is read after the screens act, to check what they saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserLocalStore store = new UserLocalStore(context);

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * MyNetworkActivity's callback writes totalDevices after all the button counts, so a non-empty
     * total means the counts are in as well.
     */
    private static void waitForCounts(MyNetworkActivity myNetwork) throws InterruptedException {
        waitFor(() -> !text(myNetwork.findViewById(R.id.totalDevices)).isEmpty());
    }

    @Test
    public void logInShowsTheCountsOfEachState() throws Exception {
        startServer(600, 100);
        MyNetworkActivity myNetwork = start(MyNetworkActivity.class, logInToMyNetwork(false));
        waitForCounts(myNetwork);

        // stubs/devices.txt: 4 Up, 2 Down, 1 Maintenance, 1 Unknown
        int[] buttons = {R.id.upButton, R.id.downButton, R.id.maintenanceButton, R.id.unknownButton};
        // Kept in the same order as buttons; each count arrives as text made with String.valueOf.
        String[] counts = {"4", "2", "1", "1"};
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(counts[i], text(myNetwork.findViewById(buttons[i]).findViewById(R.id.countText)));
        }
        // 8 comes from the server's totalDevices, which is the number of devices in its data file.
        assertEquals("Total devices: 8", text(myNetwork.findViewById(R.id.totalDevices)));
        // the state's label, never set again, keeps the colour the button was made with
        TextView upLabel = (TextView) ((ViewGroup) myNetwork.findViewById(R.id.upButton)).getChildAt(1);
        // Child 1 of the button is taken to be its label, so this check relies on the button
        // layout keeping that order.
        assertEquals(context.getColor(R.color.up), upLabel.getCurrentTextColor());

        // A login saves the session, the server URL and the user name even with stay logged in
        // off.
        assertTrue(store.isLoggedIn());
        assertEquals(baseUrl, store.getBaseUrl());
        assertEquals("admin", store.getLastUsedUserName());
    }

    @Test
    public void failedLoginsSayWhy() throws Exception {
        startServer(600, 100);
        logIn(baseUrl, "wrong", false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong password gets the server's 400 invalid_grant answer, which the app shows as
        // Unable to login, unlike the connection failures below.
        assertEquals("Unable to login", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        int closedPort;
        // Opening and closing a socket on port 0 gives a port that was just freed, so nothing is
        // expected to listen on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // A refused connection and an empty URL must both end in the same Unable to connect
        // dialog.
        for (String url : new String[]{"http://localhost:" + closedPort + "/api/v1/", ""}) {
            // Cleared so that the wait sees this attempt's dialog, not the one left by the
            // previous attempt.
            ShadowAlertDialog.reset();
            logIn(url, PASSWORD, false);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unable to connect", shadowOf(dialog).getTitle().toString());
            assertEquals(context.getString(R.string.unable_to_connect_message_details), shadowOf(dialog).getMessage().toString());
        }
        // None of the three attempts stored a session.
        assertFalse(store.isLoggedIn());
    }

    @Test
    public void stayLoggedInSkipsTheLoginScreen() throws Exception {
        startServer(600, 100);
        logInToMyNetwork(false);
        // Without stay logged in, the login screen stays open, filled in with the last URL and
        // user name.
        LoginActivity again = start(LoginActivity.class, null);
        assertFalse(again.isFinishing());
        assertEquals(baseUrl, text(again.findViewById(R.id.serverUrl)));
        assertEquals("admin", text(again.findViewById(R.id.userName)));

        // With stay logged in, opening the login screen again forwards straight to My Network and
        // finishes itself.
        logInToMyNetwork(true);
        LoginActivity later = start(LoginActivity.class, null);
        MyNetworkActivity myNetwork = start(MyNetworkActivity.class, nextStarted(later, MyNetworkActivity.class));
        assertTrue(later.isFinishing());
        waitForCounts(myNetwork);
    }

    @Test
    public void anExpiredTokenIsRenewedUnnoticed() throws Exception {
        // Tokens live one second, so after the 1.1 s sleep below the server answers TokenExpired,
        // and the counts only appear if the app renews the token.
        startServer(1, 100);
        Intent openMyNetwork = logInToMyNetwork(true);
        String expired = store.getLoggedInUser().getAuthToken();
        Thread.sleep(1100);

        waitForCounts(start(MyNetworkActivity.class, openMyNetwork));
        // A new access token shows that a refresh_token grant went through; the server removes
        // each refresh token once it has been used.
        assertNotEquals(expired, store.getLoggedInUser().getAuthToken());
        assertFalse(store.getLoggedInUser().getAuthToken().isEmpty());
        assertEquals("admin", store.getLastUsedUserName());
    }

    @Test
    public void losingTheServerLogsOut() throws Exception {
        // the renewal is refused
        startServer(1, 100);
        Intent openMyNetwork = logInToMyNetwork(true);
        // The server grants only refresh tokens it issued and has not used yet; the refusal set up
        // here must lead the app to log out.
        store.storeUserData(new User("admin", store.getLoggedInUser().getAuthToken(), "unknown"));
        Thread.sleep(1100);
        assertLoggedOut(start(MyNetworkActivity.class, openMyNetwork));

        // no server answers
        openMyNetwork = logInToMyNetwork(true);
        // Once the server is stopped, every request fails, and that must also end in logout.
        server.stop();
        assertLoggedOut(start(MyNetworkActivity.class, openMyNetwork));
    }

    /**
     * Matches what WugActivity.logout does: it starts LoginActivity, finishes the screen, and
     * clears the stored user and its logged-in flag.
     */
    private void assertLoggedOut(MyNetworkActivity myNetwork) throws InterruptedException {
        nextStarted(myNetwork, LoginActivity.class);
        assertTrue(myNetwork.isFinishing());
        assertFalse(store.isLoggedIn());
        // Cleared tokens read back as empty strings, not null.
        assertEquals("", store.getLoggedInUser().getAuthToken());
        assertEquals("", store.getLoggedInUser().getRefreshToken());
    }
}
