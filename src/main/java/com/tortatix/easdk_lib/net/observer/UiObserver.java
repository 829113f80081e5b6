/*
 * Handles responses like BgObserver, except that errors drive UI. Code 0 calls onSuccess, and a
 * null result fails unless allowNullData is true. For other codes, messageType "alert" shows a
 * dialog, "toast" shows the message and fails with the server code, and a missing or unknown type
 * logs and fails with -1. The context must be able to host dialogs and toasts.
 */
package com.tortatix.easdk_lib.net.observer;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.tortatix.easdk_base.common.ResourceUtils;
import com.tortatix.easdk_base.net.bean.CommonData;
import com.tortatix.easdk_base.net.observer.BaseObserver;
import com.tortatix.easdk_base.utils.LogUtils;
import com.tortatix.easdk_base.utils.ToastManager;

/**
 * UiObserver Result Observer
 */
public abstract class UiObserver<T> extends BaseObserver<T> {

    protected Context context;

    protected UiObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onNext(Object t) {
        handleResult((CommonData<T>) t);
    }

    public void handleResult(CommonData<T> commonData) {
        // Code -1 gets no special handling here. Any non-zero code goes through the message-type
        // handling below.
        if (commonData.getCode() == 0) {
            if (allowNullData() || commonData.getResult() != null) {
                onSuccess(commonData.getResult());
            } else {
                onFailure(-1, "data.getResult return null");
            }
            return;
        }

        String message = "";
        if (TextUtils.isEmpty(commonData.getMessageType()) || TextUtils.isEmpty(commonData.getMessage())) {
            message = "UiObservermessage or messageType is null";
        } else {
            switch (commonData.getMessageType()) {
                case "alert":
                    showAlertDialog(commonData);
                    // The alert path returns without calling onFailure yet. Failure is reported
                    // only when the user taps OK on the non-cancelable dialog.
                    return;
                case "toast":
                    ToastManager.getInstance(context).makeCommonToast(commonData.getMessage());
                    onFailure(commonData.getCode(), commonData.getMessage());
                    return;
                default:
                    message = "UiObservermessageType not exist";
                    break;
            }
        }
        LogUtils.error(message);
        // A missing or unknown message type reports code -1 with the server message. In
        // LoginHelper.fetchDeviceState, that code triggers the network-error toast.
        onFailure(-1, commonData.getMessage());
    }

    /**
     * 如果返回的数据为空，是否允许回调成功
     */
    protected boolean allowNullData() {
        return false;
    }

    private void showAlertDialog(final CommonData<T> commonData) {
        new AlertDialog.Builder(context)
                .setMessage(commonData.getMessage())
                .setCancelable(false)
                .setPositiveButton(ResourceUtils.getString(context, "ea_lib_alert_ok_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFailure(commonData.getCode(), commonData.getMessage());
                    }
                })
                .show();
    }
}
