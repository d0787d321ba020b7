/*
 * Plain holder for one region row: name, id and level, all strings, filled through setters with no
 * checks.
 */
package com.jalbetia.ulife.bean;

/**
 * 地区（本地地区库的一行）
 */
public class District {
    private String name;// 地区名
    private String id;// 地区ID
    private String type;// 地区级别，2市 3区县

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
