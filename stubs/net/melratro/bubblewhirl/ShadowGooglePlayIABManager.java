// Stand-in for the game's native (C++) side of GooglePlayIABManager, a Robolectric shadow
// registered in robolectric.properties: each native method records its call in calls.
package net.melratro.bubblewhirl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(GooglePlayIABManager.class)
public class ShadowGooglePlayIABManager {
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void nativeOnPurchaseSuccess(String productID, String receipt) {
        calls.add("nativeOnPurchaseSuccess(" + productID + ", " + receipt + ")");
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String productID) {
        calls.add("nativeOnPurchaseFailed(" + productID + ")");
    }
}
