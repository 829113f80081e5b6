/*
 * Base handler for calls that answer with a CommonLoginBean: on success it stores the bean in
 * SdkManager as the current login result, and on failure it logs the error.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.observer.UiObserver;

public abstract class BaseCommonLoginObserver extends UiObserver<CommonLoginBean> {


    protected BaseCommonLoginObserver(Context context) {
        super(context);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("BaseCommonLoginObserver code = " + code + " errorMsg = " + errorMsg);
        // Only code -1 brings up the network-error toast; any other code is just logged, leaving
        // user messages to subclasses.
        if (code == -1) {
            ToastManager.getInstance(context)
                    .makeCommonToast(ResourceUtils.getString(context, "ea_lib_login_net_error_text"));
        }
    }

    @Override
    protected void onSuccess(CommonLoginBean commonLoginBean) {
        // Subclasses that override onSuccess must call super to keep the stored login bean
        // current.
        SdkManager.getInstance().setCommonLoginBean(commonLoginBean);
    }
}
