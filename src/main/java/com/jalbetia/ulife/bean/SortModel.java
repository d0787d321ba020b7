/*
 * City entry for the pinyin-sorted list. It holds the same name, id and level as District plus
 * sortLetters, the grouping letter, which is set from outside. Every field has a plain getter and
 * setter with no checks.
 */
package com.jalbetia.ulife.bean;

/**
 * 按拼音排序的城市项
 */
public class SortModel {
    private String name;
    private String id;
    private String type;
    private String sortLetters;// 拼音大写，非字母开头为“#”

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
