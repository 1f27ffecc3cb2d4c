// Stand-in for the Facebook SDK's GameRequestContent (a sign-in service, not rebuilt here).
package com.facebook.share.model;

public class GameRequestContent {
    private final String message_;

    private GameRequestContent(String message) {
        message_ = message;
    }

    public String getMessage() {
        return message_;
    }

    public static class Builder {
        private String message_ = null;

        public Builder setMessage(String message) {
            message_ = message;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message_);
        }
    }
}
