/*
 * applyConfig hands skipLegalTerms to SdkManager, while saveConfig stores tokenLogin and
 * termsVersion through PreferenceHelper. Saving a terms version that differs from the kept one
 * marks the terms updated.
 */
package com.tortatix.easdk_lib.ea;

import android.content.Context;

import com.tortatix.easdk_lib.SdkManager;
import com.tortatix.easdk_lib.bean.SdkConfigBean;
import com.tortatix.easdk_lib.cache.PreferenceHelper;

/**
 * Puts the server's SDK config in force.
 */
public final class SdkConfigHandler {

    public static void applyConfig(Context context, SdkConfigBean bean) {
        SdkManager.getInstance().setSkipLegalTerms(bean.isSkipLegalTerms());
    }

    public static void saveConfig(Context context, SdkConfigBean bean) {
        PreferenceHelper.setTokenLoginEnabled(context, bean.isTokenLogin());
        PreferenceHelper.saveLegalTermsVersion(context, bean.getTermsVersion());
    }
}
