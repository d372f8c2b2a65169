/*
 * Holds a user name with its auth and refresh tokens; only the tokens have public getters, while
 * the package-private fields are open to this package.
 */
package com.dornetec.whatsupgold.java;

public class User {
    String username;
    String authToken;
    String refreshToken;

    public User(String username, String authToken, String refreshToken) {
        this.username = username;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
