/*
 * Applies and then persists the SDK configuration returned by the server, first saving the gap
 * between server and device clocks when the answer carries a time.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.ea.SdkConfigHandler;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.store.TimeStore;

public class SdkConfigObserver extends UiObserver<SdkConfigBean> {

    public SdkConfigObserver(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("GetSdkConfigObserver code = " + code + " errorMsg = " + errorMsg);
    }

    @Override
    protected void onSuccess(SdkConfigBean bean) {
        // The offset is server time minus device time in milliseconds, so 1,000,500 against
        // 1,000,000 saves 500; a null time leaves TimeStore untouched.
        if (bean.getTimes() != null) {
            // 保存服务器时间与本地时间的差值
            TimeStore.saveTimeOffset(context, bean.getTimes() - System.currentTimeMillis());
        }
        SdkConfigHandler.applyConfig(context, bean);
        SdkConfigHandler.saveConfig(context, bean);
    }
}
