/*
 * Runs a Callable on RxJava's io scheduler and delivers its result or error by posting to a
 * Handler on the main looper, so both callbacks always run on the main thread.
 */
package com.tortatix.easdk_base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs work off the main thread and reports its result on the main thread.
 */
public final class AsyncHelper {

    public interface Callback<T> {
        void onSuccess(T result);

        void onError(Throwable throwable);
    }

    public static <T> void run(Callable<T> work, final Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        Observable.fromCallable(work)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post))
                .subscribe(callback::onSuccess, callback::onError);
    }
}
