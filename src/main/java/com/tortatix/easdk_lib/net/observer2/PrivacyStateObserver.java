/*
 * Decides, after the privacy status request, whether the user must see the legal terms. It either
 * marks privacy as read and tells SdkManager the check is done, or stores the state and opens the
 * legal terms screen.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;
import android.content.Intent;

import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.PrivacyStateBean;
import com.tortatix.easdk_lib.net.observer.BgObserver;
import com.tortatix.easdk_lib.ui.ActivityLogin;
import com.tortatix.easdk_lib.ui.FragmentLegalTerms;

public class PrivacyStateObserver extends BgObserver<PrivacyStateBean> {

    private Context context;
    public PrivacyStateObserver(Context context) {
        this.context = context;
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {
        LogUtils.error("-BgObserver- code = " + code + " errorMsg = " + errorMsg);
        // A failed request still marks the check as done, so the flow goes on without the status.
        SdkManager.getInstance().onPrivacyChecked();
    }

    @Override
    protected void onSuccess(PrivacyStateBean privacyStateBean) {
        // Fewer than three contract entries counts as nothing to show, so a list of two entries,
        // like an already read status, is treated as read.
        if (privacyStateBean.getPrivacyContract() == null
                || privacyStateBean.getPrivacyContract().size() < 3
                || privacyStateBean.isHaveRead()) {
            SdkManager.getInstance().setPrivacyRead(true);
            SdkManager.getInstance().onPrivacyChecked();
            return;
        }

        // onPrivacyChecked is not called on this path.
        SdkManager.getInstance().setPrivacyState(privacyStateBean);
        Intent intent = ActivityLogin.newIntent(context, FragmentLegalTerms.class);
        context.startActivity(intent);
    }
}
