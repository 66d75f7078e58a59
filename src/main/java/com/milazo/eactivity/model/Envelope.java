package com.milazo.eactivity.model;

/**
 * 每个接口返回的外层: code 1 = success, details = the message.
 */
public class Envelope {

    private int code;
    private String details;

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }
}
