/*
 * Describes one posted item in a list: its id, text, images, poster details, area, counts, and the
 * current user's comment, publish and follow states. Each field is read and written only through
 * direct accessors, with no checks.
 */
package com.jalbetia.ulife.bean;

import java.util.ArrayList;

public class InfoList {
	/**
	 * Kept as a String here, whereas Data holds InformationId as an int, so moving an id between
	 * the two needs Integer.parseInt or String.valueOf.
	 */
	private String InformationId;// (string, optional): 情况id ,
	private String Content;// (string, optional): 内容 ,
	/**
	 * Non-null from construction, so getImages can be iterated until setImages stores null; the
	 * getter hands back the live list, not a copy.
	 */
	private ArrayList<String> Images = new ArrayList<>();// (Array[string], optional): 图片列表 ,
	private String UserName;// (string, optional): 用户名 ,
	private String HeadImg;// (string, optional): 图片 ,
	/**
	 * IsComment, IsPublish and IsAttention are boxed and stay null until set, so unboxing them
	 * before a null check throws NullPointerException.
	 */
	private Integer IsComment;// (integer, optional): 0：未评论 1：已评论 ,
	private Integer IsPublish;// (integer, optional): 0：未关注 1：已关注 ,
	private String IsFreeze;// (string, optional): 是否被禁言 ,
	private String Area;// (string, optional): 行政区域 ,
	private String Uid;// (string, optional): 用户ID ,
	/**
	 * Counts are Strings here, so a change such as adding one needs parsing and formatting again,
	 * e.g. "7" is parsed to 7, becomes 8, and is stored as "8".
	 */
	private String Comment;// (string, optional): 评论数 ,
	private String Attention;// (string, optional): 关注数 ,
	private String Publish;// (string, optional): 发布者的Uid ,
	private String PublishTime;// (string, optional): 发布时间 ,
	private Integer IsAttention;// (boolean, optional)：是否关注 ,

	public String getInformationId() {
		return InformationId;
	}

	public void setInformationId(String informationId) {
		InformationId = informationId;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public ArrayList<String> getImages() {
		return Images;
	}

	public void setImages(ArrayList<String> images) {
		Images = images;
	}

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

	public String getIsFreeze() {
		return IsFreeze;
	}

	public void setIsFreeze(String isFreeze) {
		IsFreeze = isFreeze;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getAttention() {
		return Attention;
	}

	public void setAttention(String attention) {
		Attention = attention;
	}

	public String getPublish() {
		return Publish;
	}

	public void setPublish(String publish) {
		Publish = publish;
	}

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}

	public Integer getIsAttention() {
		return IsAttention;
	}

	public void setIsAttention(Integer isAttention) {
		IsAttention = isAttention;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}
}
