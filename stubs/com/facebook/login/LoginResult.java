// Stand-in for the Facebook SDK's LoginResult (a sign-in service, not rebuilt here).
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken_;

    public LoginResult(AccessToken accessToken) {
        accessToken_ = accessToken;
    }
}
