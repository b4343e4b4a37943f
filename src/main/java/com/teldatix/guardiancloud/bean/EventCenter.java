package com.teldatix.guardiancloud.bean;

/**
 * An event posted on the EventBus: a code and, for some, a message naming what it is about.
 * "netState" carries the network state (code 0: no network); code 215 reports a completed WeChat
 * payment. T is the type of a payload; no event carries one yet.
 */
public class EventCenter<T> {
    private int code;
    private String msg;

    public EventCenter(int code) {
        this.code = code;
    }

    public EventCenter(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
