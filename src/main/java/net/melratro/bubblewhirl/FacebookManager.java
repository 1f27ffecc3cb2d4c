/*
 * Bridges native game code to the Facebook SDK for login and for sending game requests to friends.
 * The constructor stores the activity, creates one CallbackManager and records itself as the
 * static instance that the static JNI entry points forward to; until an instance exists, those
 * entry points do nothing. Login and request-dialog results only arrive if the hosting activity
 * passes its results to onActivityResult, which hands them to the shared CallbackManager, whose
 * registered callbacks then call the native hooks.
 */
package net.melratro.bubblewhirl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;

public class FacebookManager {
    private static final String DEBUG_TAG = "FacebookManager";
    /**
     * Set by the most recent constructor call, so a later instance replaces an earlier one for
     * every JNI call.
     */
    private static FacebookManager instance_ = null;
    private CallbackManager callbackManager_ = null;
    GameRequestDialog gameRequestDialog_ = null;
    private Activity mainActivity_ = null;


    public FacebookManager(Activity mainActivity) {
        mainActivity_ = mainActivity;
        callbackManager_ = CallbackManager.Factory.create();
        instance_ = this;
    }

    /**
     * Must be called from the activity's own onActivityResult; without it none of the login or
     * game-request callbacks fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager_.onActivityResult(requestCode, resultCode, data);
    }

    private void tryToLoginWithFacebook() {
        try {
            // The callback is registered again on each login attempt, before login starts, so this
            // attempt's result reaches the native success, cancel or failure hook.
            LoginManager.getInstance().registerCallback(callbackManager_,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.d(DEBUG_TAG, "Facebook login success.");
                            nativeOnFacebookLoginSuccess();
                        }

                        @Override
                        public void onCancel() {
                            Log.d(DEBUG_TAG, "Facebook login cancelled.");
                            nativeOnFacebookLoginCanceled();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d(DEBUG_TAG, "Facebook login exception.");
                            nativeOnFacebookLoginFailed();
                        }
                    });
            // Logging out first makes each attempt a fresh login rather than a reuse of the
            // current session.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().logInWithReadPermissions(
                    mainActivity_, Arrays.asList("public_profile", "email"));
        } catch (Exception e) {
            // An exception while starting login is only printed; no native failure hook is called
            // in that case.
            e.printStackTrace();
        }
    }

    private void tryToSendInvitationsToFriends() {
        // The dialog is created on first use and reused afterwards, so its callback is registered
        // once.
        if (gameRequestDialog_ == null) {
            createGameRequestDialog();
        }
        try {
            GameRequestContent content = new GameRequestContent.Builder().setMessage("Hi! I found a very fun game!").build();
            gameRequestDialog_.show(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createGameRequestDialog() {
        try {
            gameRequestDialog_ = new GameRequestDialog(mainActivity_);
            gameRequestDialog_.registerCallback(callbackManager_, new FacebookCallback<GameRequestDialog.Result>() {
                public void onSuccess(GameRequestDialog.Result result) {
                    Log.d(DEBUG_TAG, "Send invitations success.");
                    // Reports how many recipients were chosen; for example, selecting three
                    // friends gives a count of 3.
                    nativeOnFacebookSendInvitationsSuccess(result.getRequestRecipients().size());
                }

                // Cancel and error are only logged; native code receives no notification for them.
                public void onCancel() {
                    Log.d(DEBUG_TAG, "Send invitations cancelled.");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(DEBUG_TAG, "Send invitations exception.");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void tryToLoginWithFacebookJNI() {
        if (instance_ != null) {
            instance_.tryToLoginWithFacebook();
        }
    }

    public static String getFacebookTokenJNI() {
        // Returns the token string of the SDK's current access token, which exists after a
        // successful login.
        return AccessToken.getCurrentAccessToken().getToken();
    }

    public static void tryToSendInvitationsToFriendsJNI() {
        if (instance_ != null) {
            instance_.tryToSendInvitationsToFriends();
        }
    }

    private static native void nativeOnFacebookLoginSuccess();

    private static native void nativeOnFacebookLoginCanceled();

    private static native void nativeOnFacebookLoginFailed();

    private static native void nativeOnFacebookSendInvitationsSuccess(int count);
}
