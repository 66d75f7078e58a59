/*
 * Notice list reply: Envelope's code and details plus a list of notices, each with an id, a title,
 * content and a read flag.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 通知: is_read "1" = read.
 */
public class Notice extends Envelope {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String id;
        private String title;
        private String content;
        /**
         * Kept as a string rather than a boolean.
         */
        private String is_read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getIs_read() {
            return is_read;
        }
    }
}
