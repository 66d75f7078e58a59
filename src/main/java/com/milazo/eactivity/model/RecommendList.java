package com.milazo.eactivity.model;

import java.util.List;

/**
 * 推荐活动
 */
public class RecommendList {

    private int code;
    private String details;
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public List<Data> getData() {
        return data;
    }

    public static class Data extends Search.Data {
    }
}
