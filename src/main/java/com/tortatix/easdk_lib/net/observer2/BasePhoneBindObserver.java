/*
 * Base error handler for phone-bind calls returning a CommonLoginBean; it leaves success handling
 * to subclasses and does not store the bean.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.track.TypeUtils;

public abstract class BasePhoneBindObserver extends UiObserver<CommonLoginBean> {


    protected BasePhoneBindObserver(Context context) {
        super(context);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("-BasePhoneBindObserver- code = " + code + " errorMsg = " + errorMsg);
        // Only code -1 shows the bind network-error toast; other codes are only logged.
        if (code == -1) {
            ToastManager.getInstance(context)
                    .makeCommonToast(ResourceUtils.getString(context, "ea_lib_bind_net_error_text"));
        }
        // Every failure, whatever its code, is tracked as a failed bind of the type TypeUtils maps
        // from "au".
        TrackHelper.trackBind(context, TypeUtils.toBindType("au"), "failed");
    }
}
