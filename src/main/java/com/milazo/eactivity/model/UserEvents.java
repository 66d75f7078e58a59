package com.milazo.eactivity.model;

import java.util.List;

/**
 * 我的活动 (发布的/参加的)
 */
public class UserEvents {

    private int code;
    private String details;
    private List<Data> data;
    private Pagination pagination;

    public int getCode() {
        return code;
    }

    public String getDetails() {
        return details;
    }

    public List<Data> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Data {

        private String id;
        private String title;
        private String poster;
        private String start_time;
        private String city;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getPoster() {
            return poster;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getCity() {
            return city;
        }
    }

    public static class Pagination {

        private int total;
        private int pageSize;

        public int getPageSize() {
            return pageSize;
        }
    }
}
