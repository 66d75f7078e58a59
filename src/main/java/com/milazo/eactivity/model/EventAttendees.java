/*
 * Paged attendee list on top of Envelope: data gives each attendee's avatar and nick_name, and
 * pagination gives the total and page size.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 活动成员
 */
public class EventAttendees extends Envelope {

    private List<Data> data;
    private Pagination pagination;

    public List<Data> getData() {
        return data;
    }

    public Pagination getPagination() {
        return pagination;
    }

    public static class Data {

        private String avatar;
        private String nick_name;

        public String getAvatar() {
            return avatar;
        }

        public String getNick_name() {
            return nick_name;
        }
    }
}
