/*
 * EventBus message with two constructors: one carries a remark, the other comment and publish
 * values. Fields the chosen constructor does not set keep their defaults (null or 0), so a
 * receiver should read only the fields that match type.
 */
package com.jalbetia.ulife.bean;

/**
 * EventBus消息：用户备注或权限（评论、发布）的改动
 * type：1、3改备注；2、4、5改权限
 */
public class AuthorityEventBean {
    private String uid;
    private String remark;
    private int isComment;
    private int isPublish;
    private int type;

    public AuthorityEventBean(String uid, String remark, int type) {
        this.uid = uid;
        this.remark = remark;
        this.type = type;
    }

    public AuthorityEventBean(String uid, int isComment, int isPublish, int type) {
        this.uid = uid;
        this.isComment = isComment;
        this.isPublish = isPublish;
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public String getRemark() {
        return remark;
    }

    public int getIsComment() {
        return isComment;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public int getType() {
        return type;
    }
}
