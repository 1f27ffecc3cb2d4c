// Stand-in for the game's native (C++) side of FacebookManager, a Robolectric shadow registered in
// robolectric.properties: each native method records its call in calls.
package net.melratro.bubblewhirl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(FacebookManager.class)
public class ShadowFacebookManager {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeOnFacebookLoginSuccess() {
        calls.add("nativeOnFacebookLoginSuccess()");
    }

    @Implementation
    protected static void nativeOnFacebookLoginCanceled() {
        calls.add("nativeOnFacebookLoginCanceled()");
    }

    @Implementation
    protected static void nativeOnFacebookLoginFailed() {
        calls.add("nativeOnFacebookLoginFailed()");
    }

    @Implementation
    protected static void nativeOnFacebookSendInvitationsSuccess(int count) {
        calls.add("nativeOnFacebookSendInvitationsSuccess(" + count + ")");
    }
}
