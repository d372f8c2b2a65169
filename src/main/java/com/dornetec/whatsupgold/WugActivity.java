package com.dornetec.whatsupgold;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dornetec.whatsupgold.domain.WugServerInterface;
import com.dornetec.whatsupgold.java.UserLocalStore;

import java.util.concurrent.Callable;

/**
 * Base of the screens shown once logged in: each talks to the server
 * through its own WugServerInterface, cancels its request when it closes,
 * and goes back to the login screen when the server is lost.
 */
public abstract class WugActivity extends Activity {

    protected WugServerInterface wugServerInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wugServerInterface = new WugServerInterface(this, new Callable() {
            @Override
            public Object call() throws Exception {
                logout();
                return null;
            }
        });
    }

    private void logout() {
        UserLocalStore userLocalStore = new UserLocalStore(this);
        userLocalStore.clearUserData();
        userLocalStore.setLoggedInUser(false);
        startActivity(new Intent(this, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    protected void onDestroy() {
        wugServerInterface.cancelExecution();
        super.onDestroy();
    }
}
