/*
 * Holds a list's total page count and current page; both stay null until set.
 */
package com.jalbetia.ulife.bean;

public class PageInfo {
    public Integer getAllPage() {
        return AllPage;
    }

    public void setAllPage(Integer allPage) {
        AllPage = allPage;
    }

    public Integer getPage() {
        return Page;
    }

    public void setPage(Integer page) {
        Page = page;
    }

    /**
     * Boxed, so unboxing before a null check throws.
     */
    private Integer AllPage;// (integer, optional): 总页数 ,
    private Integer Page;// (integer, optional): 当前页
}
