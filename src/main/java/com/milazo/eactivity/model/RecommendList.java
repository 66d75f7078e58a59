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

    public static class Data {

        private String id;
        private String title;
        private String poster;
        private String start_time;
        private String city;
        private List<Tags> tags;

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

        public List<Tags> getTags() {
            return tags;
        }

        public static class Tags {

            private String tag;

            public String getTag() {
                return tag;
            }
        }
    }
}
