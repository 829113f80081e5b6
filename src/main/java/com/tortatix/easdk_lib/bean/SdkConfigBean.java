package com.tortatix.easdk_lib.bean;

/**
 * The SDK config from getConfig; times is the server time in milliseconds.
 */
public class SdkConfigBean {

    private long times;

    private boolean skipLegalTerms;

    private boolean tokenLogin;

    private String termsVersion;

    public long getTimes() {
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
