package com.dornetec.whatsupgold.java;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps one private SharedPreferences file. Each getter returns a fixed default when its key is
 * missing.
 */
public class UserLocalStore {
    private static final String SP_NAME = "wugUserDetails";
    private SharedPreferences userLocalStorage;

    //since sharedPref require context we will pass context while creating an object
    public UserLocalStore(Context context) {
        userLocalStorage = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    //store the user's name, auth token and refresh token
    public void storeUserData(User user) {
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putString("username", user.username);
        spEditor.putString("authToken", user.authToken);
        spEditor.putString("refreshToken", user.refreshToken);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees them.
        spEditor.apply();
    }

    //fetch the stored user
    public User getLoggedInUser() {
        // Keys never written come back as "", so a fresh install yields a User with three empty
        // strings.
        String name = userLocalStorage.getString("username", "");
        String authToken = userLocalStorage.getString("authToken", "");
        String refreshToken = userLocalStorage.getString("refreshToken", "");
        return new User(name, authToken, refreshToken);
    }

    //store the user's loggedIn status
    public void setLoggedInUser(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putBoolean("loggedIn", loggedIn);
        spEditor.apply();
    }

    //clear the auth token and refresh token, the user name is kept
    public void clearUserData() {
        // Only the tokens are blanked. "username" stays, so getLastUsedUserName still returns it,
        // and the "loggedIn" flag is left unchanged.
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putString("authToken", "");
        spEditor.putString("refreshToken", "");
        spEditor.apply();
    }

    public void setBaseUrl(String url) {
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putString("baseUrl", url);
        spEditor.apply();
    }

    public String getBaseUrl() {
        // Returns "" until setBaseUrl has been called.
        return userLocalStorage.getString("baseUrl", "");
    }

    public void setBaseUrlIp(String url) {
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putString("baseUrlIp", url);
        spEditor.apply();
    }

    public String getBaseUrlIp() {
        return userLocalStorage.getString("baseUrlIp", "");
    }

    //check if the user is currently loggedIn or not
    public boolean isLoggedIn() {
        // False when the flag was never stored.
        if(userLocalStorage.getBoolean("loggedIn", false)){
            return true;
        } else{
            return false;
        }
    }

    //store whether the user chose Stay Logged In
    public void setStayLoggedIn(boolean loggedIn) {
        SharedPreferences.Editor spEditor = userLocalStorage.edit();
        spEditor.putBoolean("stayLoggedIn", loggedIn);
        spEditor.apply();
    }

    public boolean stayLoggedIn() {
        return userLocalStorage.getBoolean("stayLoggedIn",false);
    }

    public String getLastUsedUserName() {
        return userLocalStorage.getString("username", "");
    }
}
