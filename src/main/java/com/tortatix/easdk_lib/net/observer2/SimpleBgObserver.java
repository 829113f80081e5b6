/*
 * Background observer for calls whose answer is not needed: it logs failures as errors and success
 * as a debug line, and does nothing else.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.net.observer.BgObserver;

public class SimpleBgObserver extends BgObserver<Object> {

    private Context context;

    public SimpleBgObserver(Context context) {
        this.context = context;
    }

    @Override
    protected String getTag() {
        // The tag is the context's toString, so observers built on the same context share one tag.
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
    }

    @Override
    protected void onSuccess(Object o) {
        LogUtils.debug("-BgObserver- onSuccess ");
    }


}
