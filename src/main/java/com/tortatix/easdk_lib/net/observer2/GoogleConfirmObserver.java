/*
 * Turns the log entries of a confirmed Google Play order into tracking calls. For each entry with
 * isLog 1, it records a purchase through PlayerInfoHelper and, when the entry is a first
 * confirmation, also a first purchase. Errors from the confirm call are ignored.
 */
package com.tortatix.easdk_lib.net.observer2;

import android.content.Context;

import com.tortatix.easdk_lib.bean.GoogleConfirmOrderBean;
import com.tortatix.easdk_lib.bean.LogDataBean;
import com.tortatix.easdk_lib.bean.LogValueBean;
import com.tortatix.easdk_lib.net.observer.UiObserver;
import com.tortatix.easdk_lib.track.PlayerInfoHelper;

public class GoogleConfirmObserver extends UiObserver<GoogleConfirmOrderBean> {

    public GoogleConfirmObserver(Context context) {
        super(context);
    }

    @Override
    protected String getTag() {
        return context.toString();
    }

    @Override
    protected void onError(int code, String errorMsg) {

    }

    @Override
    protected void onSuccess(GoogleConfirmOrderBean googleConfirmOrderBean) {

        // A null or empty log list sends nothing.
        if (googleConfirmOrderBean.getLogData() != null && googleConfirmOrderBean.getLogData().size() > 0) {

             for (LogDataBean logDataBean : googleConfirmOrderBean.getLogData()) {
                if (logDataBean == null) {
                    continue;
                }

                 // The revenue stays -1 when it cannot be parsed, so a revenue of "9.99" is
                 // tracked as 9.99 but "abc" or a missing value is tracked as -1.
                 double totalAmount = -1;
                 // A null log value also lands in this catch, because getLogValue() is
                 // dereferenced before the null check below; that check then skips tracking for
                 // the entry.
                 try {
                     totalAmount = Double.parseDouble(logDataBean.getLogValue().getRevenue());
                 } catch (Exception e) {
                     // 解析出错
                 }

                 // Entries whose isLog is anything but 1 are skipped for both events.
                 if (logDataBean.getIsLog() == 1 && logDataBean.getLogValue() != null) {
                    PlayerInfoHelper.trackPurchase(context, logDataBean.getLogValue().getUid()
                                , logDataBean.getLogValue().getRoleId()
                                , logDataBean.getLogValue().getServerId()
                                , totalAmount
                                , logDataBean.getLogValue().getCurrency()
                                , logDataBean.getLogValue().getContentId()
                                , "google");
                 }

                 LogValueBean logValueBean = logDataBean.getLogValue();
                 // A first purchase is also logged through trackPurchase above. Note that
                 // logFirstPurchase takes contentId before currency.
                 if (logDataBean.getIsLog() == 1 && logValueBean != null && logValueBean.getFirstConfirm() == 1) {
                     PlayerInfoHelper.logFirstPurchase(context, logValueBean.getUid()
                                 , logValueBean.getRoleId()
                                 , logValueBean.getServerId()
                                 , totalAmount
                                 , logValueBean.getContentId()
                                 , logValueBean.getCurrency());
                 }

            }

        }
    }
}
