/*
 * Maps a CommonData response to callbacks without touching the UI. Code -1 gives onFailure(-1,
 * "network error"), and any other non-zero code passes the server code and message. Code 0 gives
 * onSuccess, unless the result is null and allowNullData is false.
 */
package com.tortatix.easdk_lib.net.observer;

import com.tortatix.easdk_base.net.bean.CommonData;
import com.tortatix.easdk_base.net.observer.BaseObserver;
import com.tortatix.easdk_base.utils.LogUtils;

/**
 * BgObserver Result Observer
 *
 */
public abstract class BgObserver<T> extends BaseObserver<T> {

    @Override
    public void onNext(Object t) {
        // The unchecked cast requires the stream to emit CommonData<T>.
        handleResult((CommonData<T>) t);
    }

    public void handleResult(CommonData<T> commonData) {
        int code = commonData.getCode();
        if (code == -1) {
            LogUtils.error("-BgObserver- network error");
            onFailure(-1, "network error");
        } else if (code != 0) {
            LogUtils.error("-BgObserver- error, server code != 0");
            onFailure(commonData.getCode(), commonData.getMessage());
        } else {
            if (allowNullData() || commonData.getResult() != null) {
                onSuccess(commonData.getResult());
            } else {
                LogUtils.error("-BgObserver- data.getResult return null");
                onFailure(-1, "data.getResult return null");
            }
        }
    }

    /**
     * 如果返回的数据为空，是否允许回调成功
     */
    protected boolean allowNullData() {
        return false;
    }
}
