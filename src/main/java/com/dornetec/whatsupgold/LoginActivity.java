/*
 * Entry screen that either goes straight to My Network when the stored flags say the user is
 * logged in and chose to stay so, or shows a form prefilled with the last server URL and user
 * name. A login tap makes a fresh server interface and passes two callbacks: the first stores the
 * user, the logged-in flag, the URL and the stay-logged-in choice, then opens My Network; the
 * second shows the server's error in a dialog. openMyNetwork finishes this activity so Back does
 * not return to the form. A pending login is cancelled when the activity is destroyed.
 */
package com.dornetec.whatsupgold;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dornetec.whatsupgold.domain.WugServerInterface;
import com.dornetec.whatsupgold.java.UserLocalStore;

import java.util.concurrent.Callable;

/**
 * The launcher activity: logs in to the server, or goes straight
 * to My Network when the user chose to stay logged in.
 */
public class LoginActivity extends Activity {

    private UserLocalStore userLocalStore;
    /**
     * Null until the first login tap, which is why onDestroy checks it.
     */
    private WugServerInterface wugServerInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLocalStore = new UserLocalStore(this);
        // Both flags must be true; a logged-in user who left stay logged in unticked sees the form
        // again.
        if (userLocalStore.stayLoggedIn() && userLocalStore.isLoggedIn()) {
            openMyNetwork();
            // Returns before any layout or listener is set up, since this activity is already
            // finishing.
            return;
        }

        setContentView(R.layout.activity_login);
        final EditText serverUrl = findViewById(R.id.serverUrl);
        final EditText userName = findViewById(R.id.userName);
        final EditText password = findViewById(R.id.password);
        final CheckBox stayLoggedIn = findViewById(R.id.stayLoggedIn);
        serverUrl.setText(userLocalStore.getBaseUrl());
        userName.setText(userLocalStore.getLastUsedUserName());

        findViewById(R.id.logIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String url = serverUrl.getText().toString();
                // Each tap makes a new interface and replaces the previous one in the field, so
                // onDestroy cancels only the latest request.
                wugServerInterface = new WugServerInterface();
                wugServerInterface.attemptLogin(url, userName.getText().toString(), password.getText().toString(), new Callable() {
                    @Override
                    public Object call() throws Exception {
                        userLocalStore.storeUserData(wugServerInterface.getUser());
                        userLocalStore.setLoggedInUser(true);
                        // Stores the URL as typed, read before the request, so the form is
                        // prefilled with it on the next launch.
                        userLocalStore.setBaseUrl(url);
                        userLocalStore.setStayLoggedIn(stayLoggedIn.isChecked());
                        openMyNetwork();
                        return null;
                    }
                }, new Callable() {
                    @Override
                    public Object call() throws Exception {
                        // The dialog shows the title and message held by the interface; the form
                        // stays open for another try.
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(wugServerInterface.getErrorTitle())
                                .setMessage(wugServerInterface.getErrorMessage())
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        return null;
                    }
                });
            }
        });
    }

    private void openMyNetwork() {
        startActivity(new Intent(this, MyNetworkActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (wugServerInterface != null) {
            wugServerInterface.cancelExecution();
        }
        super.onDestroy();
    }
}
