package net.melratro.bubblewhirl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {
    private ShadowActivity activity_;

    @Before
    public void startActivity() {
        // setup() takes the activity through onCreate, so its Facebook bridge exists before any
        // JNI call.
        activity_ = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        // Cleared after setup, so the list holds only the calls the test itself causes.
        ShadowFacebookManager.calls.clear();
    }

    // Starts a login and answers its screen with resultCode and data.
    private Intent login(int resultCode, Intent data) {
        FacebookManager.tryToLoginWithFacebookJNI();
        Intent request = activity_.getNextStartedActivityForResult().intent;
        // Delivers to the activity's onActivityResult with the request code that the intent was
        // started with.
        activity_.receiveResult(request, resultCode, data);
        return request;
    }

    @Test
    public void loginAsksForProfileAndEmailAndGivesTheToken() {
        Intent request = login(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "token-1"));

        assertEquals(Arrays.asList("public_profile", "email"),
                request.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        assertEquals(Arrays.asList("nativeOnFacebookLoginSuccess()"), ShadowFacebookManager.calls);
        assertEquals("token-1", FacebookManager.getFacebookTokenJNI());
    }

    @Test
    public void loginCancelAndErrorReachNativeCode() {
        login(Activity.RESULT_CANCELED, null);
        // CallbackManager lets an error extra win over the result code, so this second answer
        // counts as a failure rather than a cancel.
        login(Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "network"));

        assertEquals(Arrays.asList("nativeOnFacebookLoginCanceled()", "nativeOnFacebookLoginFailed()"),
                ShadowFacebookManager.calls);
    }

    @Test
    public void invitationsReportTheNumberOfRecipientsAndNotACancel() {
        FacebookManager.tryToSendInvitationsToFriendsJNI();
        Intent request = activity_.getNextStartedActivityForResult().intent;
        assertEquals("Hi! I found a very fun game!", request.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        activity_.receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("1", "2", "3"))));

        FacebookManager.tryToSendInvitationsToFriendsJNI();
        // The canceled second request must add no native call, so the list holds only the first
        // request with its three recipients.
        activity_.receiveResult(activity_.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(Arrays.asList("nativeOnFacebookSendInvitationsSuccess(3)"), ShadowFacebookManager.calls);
    }
}
