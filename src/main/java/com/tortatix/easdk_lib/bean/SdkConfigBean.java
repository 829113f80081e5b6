/*
 * SdkConfigHandler applies skipLegalTerms and saves tokenLogin and termsVersion from this config.
 */
package com.tortatix.easdk_lib.bean;

/**
 * The SDK config from getConfig; times is the server time in milliseconds, null when
 * the server sent none.
 */
public class SdkConfigBean {

    /**
     * Boxed, so unboxing it into a long while it is null throws NullPointerException.
     */
    private Long times;

    private boolean skipLegalTerms;

    private boolean tokenLogin;

    /**
     * Passed on to PreferenceHelper.saveLegalTermsVersion.
     */
    private String termsVersion;

    public Long getTimes() {
        return times;
    }

    public boolean isSkipLegalTerms() {
        return skipLegalTerms;
    }

    public boolean isTokenLogin() {
        return tokenLogin;
    }

    public String getTermsVersion() {
        return termsVersion;
    }
}
