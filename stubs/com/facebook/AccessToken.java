// Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt here): only the
// members that the game calls, and the setter that the login stand-in uses.
package com.facebook;

public class AccessToken {
    private static AccessToken current_ = null;
    private final String token_;

    public AccessToken(String token) {
        token_ = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current_;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current_ = accessToken;
    }

    public String getToken() {
        return token_;
    }
}
