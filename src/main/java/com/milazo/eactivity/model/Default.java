package com.milazo.eactivity.model;

/**
 * 通用返回结果
 */
public class Default {

    private int code;
    private String details;
    private int is_favorited;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public int getIs_favorited() {
        return is_favorited;
    }

    public String getMsg() {
        return msg;
    }
}
