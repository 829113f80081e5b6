/*
 * Read-only envelope of a server answer: private fields with getters and no setters, with the
 * payload typed by the caller's T.
 */
package com.tortatix.easdk_base.net.bean;

/**
 * The envelope of every server answer: code 0 is success, messageType says how to show a message.
 */
public class CommonData<T> {

    private int code;

    private String message;

    private String messageType;

    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageType() {
        return messageType;
    }

    public T getResult() {
        return result;
    }
}
