/*
 * Shared reply shape: Envelope plus an int is_favorited and a msg string.
 */
package com.milazo.eactivity.model;

/**
 * 通用返回结果
 */
public class Default extends Envelope {

    private int is_favorited;
    private String msg;

    public int getIs_favorited() {
        return is_favorited;
    }

    public String getMsg() {
        return msg;
    }
}
