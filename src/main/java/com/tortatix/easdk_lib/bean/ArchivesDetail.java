/*
 * Wraps the server's answer to PhoneApi.getArchive.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * The cloud saves of one game, newest first.
 */
public class ArchivesDetail {

    /**
     * Null when the answer has no archives field.
     */
    private List<UploadResult> archives;

    public List<UploadResult> getArchives() {
        return archives;
    }
}
