/*
 * Recommended events reply; each Data adds nothing to Search.Data's fields.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 推荐活动
 */
public class RecommendList extends Envelope {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data extends Search.Data {
    }
}
