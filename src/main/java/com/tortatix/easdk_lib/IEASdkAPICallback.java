/*
 * Groups the game-facing callbacks. Login, logout and pay callbacks have fixed outcomes, and
 * ValueCallback carries a typed result or a code with a message.
 */
package com.tortatix.easdk_lib;

/**
 * The callbacks through which EASdkPlatform answers the game.
 */
public interface IEASdkAPICallback {

    interface ISdkInitCallback {
        void onInitFinish();
    }

    interface ISdkLoginCallback {
        void onLoginSuccess(String userId, String token);

        void onLoginFail();

        void onLoginCancel();
    }

    interface ISdkLogoutCallback {
        void onLogoutSuccess();
    }

    interface ISdkPayCallback {
        void onPaySuccess(String orderId);

        void onPayFail();

        void onPayCancel();
    }

    interface ValueCallback<T> {
        void onSuccess(T obj);

        /**
         * Failures keep the server's or the observer's code and message.
         */
        void onFail(int code, String message);
    }
}
