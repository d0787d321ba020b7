/*
 * Holds values for many screens in one serializable object with no logic: account profile, a
 * posted item with its counts, comment and message lists, notice fields, version and link data,
 * and permission and status flags. Every method either returns one field or replaces it, so
 * nothing is checked, converted or derived here. Lists start as empty ArrayLists, boxed numbers
 * start as null and the two int fields start at 0, so callers must null-check everything except
 * those lists and ints.
 */
package com.jalbetia.ulife.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Data implements Serializable {
	/**
	 * Java serialization checks this id and then matches fields by name and type, so a field whose
	 * type changes makes data written before the change fail to read, while added or removed
	 * fields are filled with defaults or skipped.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed Integer fields such as this one stay null until set, so unboxing one into an int
	 * before a null check throws NullPointerException.
	 */
	private Integer HasCooperate;// (integer, optional): 是否存在有用户参与 ,
	private String CooperateNum;// (string, optional): 合作人数量 ,
	private Integer HasForbidden;// (integer, optional): 是否有被禁言的成员 ,
	private String Contact;// (string, optional): 联系人 ,
	private String Cooperate;// (string, optional): 是否有意向合作者 ,
	private PageInfo PageInfo;// (PageInfo, optional),
	/**
	 * A primitive int, so it reads 0 when never set, and that cannot be told apart from a real 0;
	 * InformationId below behaves the same way.
	 */
	private int IsAttention;// (boolean, optional): 是否关注 ,
	private int InformationId;// (integer, optional): 情况id ,
	/**
	 * Starts as an empty list, so getImages is non-null until setImages is handed null; MsgList,
	 * ImgList, UserList, InfoList and List follow the same rule.
	 */
	private ArrayList<String> Images = new ArrayList<>();// (Array[string], optional): 图片列表 ,
	private String Content;// (string, optional): 内容 ,
	private String PublishTime;// (string, optional): 发布时间 ,
	private String UserName;// (string, optional): 用户名 ,
	private String HeadImg;// (string, optional): 图片（个人头像） ,
	private String Attention;// (string, optional): 关注数 ,
	/**
	 * A count held as text, so arithmetic needs Integer.parseInt first, which throws
	 * NumberFormatException on null or non-numeric text; Attention, Comment and CooperateNum are
	 * stored the same way.
	 */
	private String MsgNum;// (integer, optional): 消息数 ,
	private String Comment;// (string, optional): 评论数 ,
	/**
	 * Codes like this one, Type and Status are Strings, so test them with "0".equals(value) rather
	 * than == or a comparison with the int 0.
	 */
	private String Sex;// (string, optional): 性别,0男1女 ,
	private String Area;// (string, optional): 行政区ID ,
	private String Type;// (string, optional): 账号类型, 0、管理员, 1、独立用户, 2、团队用户 ,
	private String Uid;// (string, optional): 用户ID ,
	private String Phone;// (string, optional): 手机 ,
	private String Name;// (string, optional): 真实姓名 ,
	private String Image;// (string, optional): 图片（相关证件） ,
	private String Status;// (string, optional): 状态,0、审核中、1、审核成功、2、审核不通过
	private String code;// (string, optional): 验证码
	private ArrayList<MsgList> MsgList = new ArrayList<>();// (Array[MsgnList], optional),
	private ArrayList<ImgList> ImgList = new ArrayList<>();// (Array[ImgList], optional),
	private String Info;// (string, optional): 公告 ,
	private ArrayList<UserList> UserList = new ArrayList<>();// ([UserList], optional),
	private String AddTime;// ([AddTime], optional),
	private String InfoContent;// ([InfoContent], optional),
	private String IsCooperate;// ([IsCooperate], optional),
	private Integer IsComment;// ([IsComment], optional),
	private Integer Information;// 信息
	/**
	 * This and the Has* flags are boxed, so a check such as getHasNew() == 1 unboxes and throws on
	 * null; test for null first or use Integer.valueOf(1).equals(...).
	 */
	private Integer Checking;// //0：不存在待审核信息 1：存在待审核信息（弹红点）
	private Integer AllCount;// 全部 未选中的信息
	private String Title;// 消息标题
	private String Banben;// 当前版本
	private Integer HasMessage;// Checking 0是没有红点 1是有红点
	private Integer HasInformation;// Checking 0是没有红点 1是有红点
	private Integer HasNew;// Checking 0是没有红点 1是有红点
	private String NewVersion;
	private String Link;
	private Integer payMethod;// 判断是否是（1充值卡登录用户2充值登录用户）

	private String AreaName;// 地址名称

	private Integer NoticeType;
	private Integer PushTime;
	private Integer IsRead;
	private Integer NoticeId;
	private String nickname;
	private Integer AllowPush;// 判断用户推送（不包含后台通知栏） 0 传上行和下行 1 传上行 2 必须传下行
	private Integer CanComment;// 当前用户是否可以评论内容。 1、可操作 2、不可操作
	private Integer CanPublish;// int,当前用户是否可以发布或转发内容。1、可操作 2、不可操作

	public String getCode() {
		return code;
	}

	/**
	 * this.code is required because the parameter shares the field's name; a bare code = code
	 * would assign the parameter to itself and leave the field unchanged.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getMsgNum() {
		return MsgNum;
	}

	public void setMsgNum(String msgNum) {
		MsgNum = msgNum;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing elements through the result changes
	 * this object; the setter likewise keeps the caller's list itself.
	 */
	public ArrayList<com.jalbetia.ulife.bean.InfoList> getInfoList() {
		return InfoList;
	}

	public void setInfoList(ArrayList<com.jalbetia.ulife.bean.InfoList> infoList) {
		InfoList = infoList;
	}

	private ArrayList<InfoList> InfoList = new ArrayList<>();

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

	public String getPublishTime() {
		return PublishTime;
	}

	public void setPublishTime(String publishTime) {
		PublishTime = publishTime;
	}

	public String getAttention() {
		return Attention;
	}

	public void setAttention(String attention) {
		Attention = attention;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	/**
	 * Static, so it reports the class's serialization id of 1L regardless of any instance.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public ArrayList<MsgList> getMsgList() {
		return MsgList;
	}

	public void setMsgList(ArrayList<MsgList> msgList) {
		MsgList = msgList;
	}

	public PageInfo getPageInfo() {
		return PageInfo;
	}

	public void setPageInfo(PageInfo pageInfo) {
		PageInfo = pageInfo;
	}

	public int getIsAttention() {
		return IsAttention;
	}

	public void setIsAttention(int isAttention) {
		IsAttention = isAttention;
	}

	public int getInformationId() {
		return InformationId;
	}

	public void setInformationId(int informationId) {
		InformationId = informationId;
	}

	public ArrayList<ImgList> getImgList() {
		return ImgList;
	}

	public void setImgList(ArrayList<ImgList> imgList) {
		ImgList = imgList;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

	public ArrayList<UserList> getUserList() {
		return UserList;
	}

	public void setUserList(ArrayList<UserList> userList) {
		UserList = userList;
	}

	public String getAddTime() {
		return AddTime;
	}

	public void setAddTime(String addTime) {
		AddTime = addTime;
	}

	public String getInfoContent() {
		return InfoContent;
	}

	public void setInfoContent(String infoContent) {
		InfoContent = infoContent;
	}

	public String getIsCooperate() {
		return IsCooperate;
	}

	public void setIsCooperate(String isCooperate) {
		IsCooperate = isCooperate;
	}

	public Integer getIsComment() {
		return IsComment;
	}

	public void setIsComment(Integer isComment) {
		IsComment = isComment;
	}

	public Integer getHasCooperate() {
		return HasCooperate;
	}

	public void setHasCooperate(Integer hasCooperate) {
		HasCooperate = hasCooperate;
	}

	public String getCooperateNum() {
		return CooperateNum;
	}

	public void setCooperateNum(String cooperateNum) {
		CooperateNum = cooperateNum;
	}

	public Integer getHasForbidden() {
		return HasForbidden;
	}

	public void setHasForbidden(Integer hasForbidden) {
		HasForbidden = hasForbidden;
	}

	public String getContact() {
		return Contact;
	}

	public void setContact(String contact) {
		Contact = contact;
	}

	public String getCooperate() {
		return Cooperate;
	}

	public void setCooperate(String cooperate) {
		Cooperate = cooperate;
	}

	public Integer getInformation() {
		return Information;
	}

	public void setInformation(Integer information) {
		Information = information;
	}

	public Integer getChecking() {
		return Checking;
	}

	public void setChecking(Integer checking) {
		Checking = checking;
	}

	public Integer getAllCount() {
		return AllCount;
	}

	public void setAllCount(Integer allCount) {
		AllCount = allCount;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public ArrayList<List> getList() {
		return List;
	}

	public void setList(ArrayList<List> list) {
		List = list;
	}

	/**
	 * The element type is the class List from this package, not java.util.List, which is not
	 * imported; the field of the same name does not clash because ArrayList<List> is a type
	 * position, where only type names are looked up.
	 */
	private ArrayList<List> List = new ArrayList<>();

	public Integer getHasMessage() {
		return HasMessage;
	}

	public void setHasMessage(Integer hasMessage) {
		HasMessage = hasMessage;
	}

	public String getBanben() {
		return Banben;
	}

	public void setBanben(String banben) {
		Banben = banben;
	}

	public Integer getHasInformation() {
		return HasInformation;
	}

	public void setHasInformation(Integer hasInformation) {
		HasInformation = hasInformation;
	}

	public Integer getHasNew() {
		return HasNew;
	}

	public void setHasNew(Integer hasNew) {
		HasNew = hasNew;
	}

	public String getNewVersion() {
		return NewVersion;
	}

	public void setNewVersion(String newVersion) {
		NewVersion = newVersion;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	/**
	 * Stays null until set, and nothing here limits it to the two values listed in its note.
	 */
	public Integer getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(Integer payMethod) {
		this.payMethod = payMethod;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public Integer getNoticeType() {
		return NoticeType;
	}

	public void setNoticeType(Integer noticeType) {
		NoticeType = noticeType;
	}

	public Integer getPushTime() {
		return PushTime;
	}

	public void setPushTime(Integer pushTime) {
		PushTime = pushTime;
	}

	public Integer getIsRead() {
		return IsRead;
	}

	public void setIsRead(Integer isRead) {
		IsRead = isRead;
	}

	public Integer getNoticeId() {
		return NoticeId;
	}

	public void setNoticeId(Integer noticeId) {
		NoticeId = noticeId;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * this.nickname is needed for the same reason as in setCode, since the parameter shares the
	 * field's name; setPayMethod relies on it too.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Integer getAllowPush() {
		return AllowPush;
	}

	public void setAllowPush(Integer allowPush) {
		AllowPush = allowPush;
	}

	public Integer getCanComment() {
		return CanComment;
	}

	public void setCanComment(Integer canComment) {
		CanComment = canComment;
	}

	public Integer getCanPublish() {
		return CanPublish;
	}

	/**
	 * Stores the value as given, like every setter here, with no check that it is 1 or 2.
	 */
	public void setCanPublish(Integer canPublish) {
		CanPublish = canPublish;
	}
}
