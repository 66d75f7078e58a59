/*
 * Models a paged answer listing a user's events; each entry has exactly a search result's fields.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 我的活动 (发布的/参加的)
 */
public class UserEvents extends Envelope {

    private List<Data> data;
    private Pagination pagination;

    public List<Data> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Data extends Search.Data {
    }
}
