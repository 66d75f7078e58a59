/*
 * FAQ reply on top of Envelope: qa_list holds pairs of a question q and its answer a, both
 * strings.
 */
package com.milazo.eactivity.model;

import java.util.List;

/**
 * 常见问题
 */
public class QaList extends Envelope {

    private List<Qa_List> qa_list;

    public List<Qa_List> getQa_list() {
        return qa_list;
    }

    public static class Qa_List {

        private String q;
        private String a;

        public String getQ() {
            return q;
        }

        public String getA() {
            return a;
        }
    }
}
