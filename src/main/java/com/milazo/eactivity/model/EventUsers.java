/*
 * Paged list of people signed up for an event, on top of Envelope's code and details. Each Data
 * has a nick_name, an avatar, a sign-in flag and a list of key-value answers, and pagination gives
 * the total and page size.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 活动报名用户
 */
public class EventUsers extends Envelope {

    private List<Data> data;
    private Pagination pagination;

    public List<Data> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Data {

        private String nick_name;
        private String avatar;
        private boolean is_signin;
        private List<Info> info;

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public boolean is_signin() {
            return is_signin;
        }

        public List<Info> getInfo() {
            return info;
        }

        /**
         * 报名信息项
         */
        public static class Info {

            /**
             * One submitted answer, as a key string and a value string.
             */
            private String key;
            private String value;

            public String getKey() {
                return key;
            }

            public String getValue() {
                return value;
            }
        }
    }
}
