/*
 * One log entry of a confirmed Google order. isLog is an int flag and is 0 when the field is
 * missing.
 */
package com.tortatix.easdk_lib.bean;

/**
 * isLog 1 asks the client to report logValue.
 */
public class LogDataBean {

    private int isLog;

    private LogValueBean logValue;

    public int getIsLog() {
        return isLog;
    }

    public LogValueBean getLogValue() {
        return logValue;
    }
}
