/*
 * Models the server's ticket list answer: the Envelope fields plus one Data entry per ticket.
 * MyTicketsActivity fills it from JSON with Gson, and each entry keeps its QR image URL, title,
 * times, address and captcha as the strings that were sent.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 我的票券: qrcode is an image URL.
 */
public class Tickets extends Envelope {

    /**
     * Gson fills this from the answer's data array; it stays null if the answer has no such array.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private String qrcode;
        private String title;
        /**
         * Start and end times are kept as raw strings, and nothing in this class parses them.
         */
        private String start_time;
        private String end_time;
        private String address;
        private String captcha;

        public String getQrcode() {
            return qrcode;
        }

        public String getTitle() {
            return title;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getAddress() {
            return address;
        }

        public String getCaptcha() {
            return captcha;
        }
    }
}
