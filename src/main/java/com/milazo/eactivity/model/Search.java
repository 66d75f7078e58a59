/*
 * Search reply on top of Envelope: an exist flag, one page of events, and the pagination info.
 * Search.Data is the shared event-summary shape that RecommendList.Data and
 * EventDetails.Event.InterestEvents extend.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 搜索结果: exist 1 = there are results.
 */
public class Search extends Envelope {

    /**
     * An int, not a boolean; it stays 0 when the key is missing.
     */
    private int exist;
    private List<Data> data;
    private Pagination pagination;

    public int getExist() {
        return exist;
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
        /**
         * Each tag is an object holding one tag string, not a bare string.
         */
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
