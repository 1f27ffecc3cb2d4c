// Stand-in for the Facebook SDK's GameRequestDialog (a sign-in service, not rebuilt here): the
// request screen is an activity started for a result that carries the message; an OK result
// carries the ids of the recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RECIPIENTS = "to";
    public static final int REQUEST_CODE = 0xFB02;
    private final Activity activity_;

    public GameRequestDialog(Activity activity) {
        activity_ = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback,
                data -> new Result(data.getStringArrayListExtra(EXTRA_RECIPIENTS)));
    }

    public void show(GameRequestContent content) {
        activity_.startActivityForResult(new Intent(ACTION_GAME_REQUEST)
                .putExtra(EXTRA_MESSAGE, content.getMessage()), REQUEST_CODE);
    }

    public static class Result {
        private final List<String> requestRecipients_;

        private Result(List<String> requestRecipients) {
            requestRecipients_ = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients_;
        }
    }
}
