/*
 * Switches the SDK's debug logging on or off from the server's debug answer, as a background
 * observer that only logs failures.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.bean.DebugKgBean;
import com.tortatix.easdk_lib.net.observer.BgObserver;

public class DebugKgObserver extends BgObserver<DebugKgBean> {

    private Context context;

    public DebugKgObserver(Context context) {
        this.context = context;
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
    }

    @Override
    protected void onSuccess(DebugKgBean debugKgBean) {
        // Only the exact string "1" enables logging; "0", "true" or a null kg all disable it.
        boolean open = "1".equals(debugKgBean.getKg());
        LogUtils.setDebugEnabled(open);
    }
}
