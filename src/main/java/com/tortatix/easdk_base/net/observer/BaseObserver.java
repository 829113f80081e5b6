/*
 * Maps the RxJava Observer callbacks onto the SDK's own hooks. onError(Throwable) logs with the
 * subclass tag and turns the error into onFailure(-1, message). onFailure then forwards to
 * onError(int, String). A subclass overrides onFailure to take every failure itself, or
 * onError(int, String) to keep this path.
 */
package com.tortatix.easdk_base.net.observer;

import com.tortatix.easdk_base.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Base of every request observer. A transport error arrives as onFailure(-1, message), and
 * onFailure hands every failure to onError(code, errorMsg).
 */
public abstract class BaseObserver<T> implements Observer<Object> {

    protected abstract String getTag();

    protected abstract void onSuccess(T data);

    /**
     * Overriding this bypasses onError(int, String) for every failure that comes through here.
     */
    protected void onFailure(int code, String msg) {
        onError(code, msg);
    }

    /**
     * Does nothing by default, so a failure nobody overrides for is only logged.
     */
    protected void onError(int code, String errorMsg) {
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.error(getTag() + " request failed: " + e);
        // The message can be null when the throwable has none.
        onFailure(-1, e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
