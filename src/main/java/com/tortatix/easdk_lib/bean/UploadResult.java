/*
 * Answer of PhoneApi.uploadFile. Its url and md5 are what saveArchive then sends.
 */
package com.tortatix.easdk_lib.bean;

/**
 * Where the server keeps an uploaded file, and the md5 of its bytes.
 */
public class UploadResult {

    private String url;

    private String md5;

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
