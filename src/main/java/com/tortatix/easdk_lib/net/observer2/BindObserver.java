/*
 * Handles a bind call answering with a CommonLoginBean: success stores the bean in SdkManager and
 * tracks a successful bind, while failure toasts for code -1 and tracks a failed bind, with no
 * error logging.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.utils.ToastManager;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.CommonLoginBean;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.track.TrackHelper;
import com.tortatix.easdk_lib.track.TypeUtils;

public abstract class BindObserver extends UiObserver<CommonLoginBean> {

    public BindObserver(Context context) {
        super(context);
    }

    @Override
    protected void onError(int code, String errorMsg) {
        // Codes other than -1 produce no toast and no log, only the failure event below.
        if (code == -1) {
            ToastManager.getInstance(context)
                    .makeCommonToast(ResourceUtils.getString(context, "ea_lib_bind_net_error_text"));
        }
        // Both outcomes are tracked against the bind type TypeUtils derives from "au".
        TrackHelper.trackBind(context, TypeUtils.toBindType("au"), "failed");
    }

    @Override
    protected void onSuccess(CommonLoginBean commonLoginBean) {
        SdkManager.getInstance().setCommonLoginBean(commonLoginBean);
        TrackHelper.trackBind(context, TypeUtils.toBindType("au"), "success");
    }
}
