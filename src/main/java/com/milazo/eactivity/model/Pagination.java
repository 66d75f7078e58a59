package com.milazo.eactivity.model;

/**
 * 分页信息: total rows, rows per page.
 */
public class Pagination {

    private int total;
    private int pageSize;

    public int getTotal() {
        return total;
    }

    public int getPageSize() {
        return pageSize;
    }
}
