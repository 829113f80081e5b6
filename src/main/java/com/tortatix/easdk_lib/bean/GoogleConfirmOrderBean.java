/*
 * Answer to confirming a Google order: the log entries the client may need to report.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

public class GoogleConfirmOrderBean {

    private List<LogDataBean> logData;

    public List<LogDataBean> getLogData() {
        return logData;
    }
}
