/*
 * Represents one entry in a comment, message or notice list, with fields for comments, the related
 * posted item, system messages and push notices in one type, so a given entry fills only some of
 * them. Besides plain accessors it holds three booleans, isOpen, isSel and flag, which start at
 * false, false and true and change only through their setters.
 */
package com.jalbetia.ulife.bean;

import java.util.ArrayList;

public class MsgList {
    private String UserName;// (string, optional): 用户名 ,
    private String HeadImg;// (string, optional): 图片 ,
    /**
     * Typed Object, so callers must check and cast before using it as text; String.valueOf gives
     * "null" for a null value.
     */
    private Object PreUserName;// (string, optional): 前者用户名 ,
    private String PreUid;// (string, optional): 前者用户ID ,
    private String Uid;// (string, optional): 用户ID ,
    private String Content;// (string, optional): 内容 ,
    private String CommentTime;// (string, optional): 评论时间 ,
    private String CommentId;// (string, optional): 消息ID ,
    /**
     * Unlike the lists in Data and InfoList this one is not initialised, so getImages returns null
     * until setImages is called; check before iterating.
     */
    private ArrayList<String> Images;// (Array[string], optional): 图片列表
    private String AddTime;
    private String InformationId;
    private String InfoContent;
    private String Area;
    private boolean isOpen = false;
    // 信息
    private String InfoImage;
    /**
     * Message ids are Strings while NoticeId below is an Integer, so MsgId is compared with equals
     * and NoticeId with a null-checked equals.
     */
    private String MsgId;
    private String Status;
    private String Type;
    private String Title;
    private String MasterName;
    private String MasterId;
    private String Name;// 车厂 银行名称
    private String CommonId;// 点击查询
    //消息推送
    private Integer NoticeId;
    private Integer IsRead;
    /**
     * Comment and Publish are Integer here but Strings in InfoList, so values copied between the
     * two types need conversion.
     */
    private Integer Comment;
    private Integer Publish;
    /**
     * These boxed fields stay null until set; comparing them with == 1 unboxes and throws
     * NullPointerException on null.
     */
    private Integer IsComment;// 评论
    private Integer IsPublish;// 发布
    private Integer MsgType;// 消息类型
    /**
     * Method and field share the name isOpen, which Java allows because methods and fields are
     * looked up separately.
     */
    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getInfoImage() {
        return InfoImage;
    }

    public void setInfoImage(String infoImage) {
        InfoImage = infoImage;
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public boolean isSel() {
        return isSel;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getMasterId() {
        return MasterId;
    }

    public void setMasterId(String masterId) {
        MasterId = masterId;
    }

    public String getMasterName() {
        return MasterName;
    }

    public void setMasterName(String masterName) {
        MasterName = masterName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCommonId() {
        return CommonId;
    }

    public void setCommonId(String commonId) {
        CommonId = commonId;
    }

    public Integer getNoticeId() {
        return NoticeId;
    }

    public void setNoticeId(Integer noticeId) {
        NoticeId = noticeId;
    }

    public Integer getIsRead() {
        return IsRead;
    }

    public void setIsRead(Integer isRead) {
        IsRead = isRead;
    }

    public Integer getComment() {
        return Comment;
    }

    public void setComment(Integer comment) {
        Comment = comment;
    }

    public Integer getPublish() {
        return Publish;
    }

    public void setPublish(Integer publish) {
        Publish = publish;
    }

    public Integer getIsComment() {
        return IsComment;
    }

    public void setIsComment(Integer isComment) {
        IsComment = isComment;
    }

    public Integer getIsPublish() {
        return IsPublish;
    }

    public void setIsPublish(Integer isPublish) {
        IsPublish = isPublish;
    }

    public Integer getMsgType() {
        return MsgType;
    }

    public void setMsgType(Integer msgType) {
        MsgType = msgType;
    }

    /**
     * Declared among the accessors but, like every field initializer, applied when the object is
     * created, so isSel() is false on a new entry.
     */
    private boolean isSel = false;

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public Object getPreUserName() {
        return PreUserName;
    }

    public void setPreUserName(Object preUserName) {
        PreUserName = preUserName;
    }

    public String getPreUid() {
        return PreUid;
    }

    public void setPreUid(String preUid) {
        PreUid = preUid;
    }

    public String getUid() {
        return Uid;
    }

    public void setUid(String uid) {
        Uid = uid;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCommentTime() {
        return CommentTime;
    }

    public void setCommentTime(String commentTime) {
        CommentTime = commentTime;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String commentId) {
        CommentId = commentId;
    }

    /**
     * Returns the stored list itself, or null if none was set.
     */
    public ArrayList<String> getImages() {
        return Images;
    }

    /**
     * Stores the given list as is, so later changes the caller makes to it show through this
     * entry.
     */
    public void setImages(ArrayList<String> images) {
        Images = images;
    }

    public String getInfoContent() {
        return InfoContent;
    }

    public void setInfoContent(String infoContent) {
        InfoContent = infoContent;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getInformationId() {
        return InformationId;
    }

    public void setInformationId(String informationId) {
        InformationId = informationId;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    /**
     * Unlike the other two booleans this one starts true, so a new entry reports isFlag() as true
     * until setFlag(false).
     */
    private boolean flag = true;

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
