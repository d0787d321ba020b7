/*
 * Serializable holder for one usage-instruction entry; Title, Content and InsId match the JSON
 * keys Gson fills. The class name hides java.util.List wherever it is imported.
 */
package com.jalbetia.ulife.bean;

import java.io.Serializable;

/**
 * 使用说明列表项
 */
public class List implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Title;// 标题
    private String Content;// 内容
    private String InsId;// 说明ID

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getInsId() {
        return InsId;
    }
}
