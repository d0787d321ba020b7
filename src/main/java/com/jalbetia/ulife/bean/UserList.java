package com.jalbetia.ulife.bean;

public class UserList {
	private String UserId;// (string, optional): 用户ID ,
	private String UserName;// (string, optional): 用户名 ,
	private String HeadImg;// (string, optional): 图片 ,
	private Integer Number;// (integer, optional): 未进行操作的类型数
	private Integer IsPublish;// (integer, optional): 是否发布信息 0：未发布 1：发布完毕 ,
	private Integer IsComment;// (integer, optional): 是否回复信息 0：未回复 1：回复完毕 ,

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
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

	public Integer getNumber() {
		return Number;
	}

	public void setNumber(Integer number) {
		Number = number;
	}

	public Integer getIsPublish() {
		return IsPublish;
	}

	public void setIsPublish(Integer isPublish) {
		IsPublish = isPublish;
	}

	public Integer getIsComment() {
		return IsComment;
	}

	public void setIsComment(Integer isComment) {
		IsComment = isComment;
	}
}
