package com.jalbetia.ulife.server;

/**
 * 后端替身的一个账号。Type "1" 区域站长 / "2" 普通用户；CanComment/CanPublish 1 = 允许。
 */
public class User {
	public String Uid;
	public String Phone;
	public String Pwd;
	public String Name;
	public String Image = "";
	public String Type = "2";
	public String Sex = "1";
	public int AllowPush = 1;
	public String Area = "";
	public String AreaName = "";
	public int CanComment = 1;
	public int CanPublish = 1;
	public boolean frozen;
	public String registrationID;
	/** 站长给用户起的备注名（UserId → 名字），这个站长看到的名字都用它（FeedActions.nameFor）。 */
	public final java.util.Map<String, String> remarks = new java.util.HashMap<>();
	/** 别人在我的信息上的未读评论数（getInformation 的 MsgNum；msgList 读过后清零）。 */
	public int unreadComments;
	/** 站长从有信列表删除（deleteUser）的用户 Uid。 */
	public final java.util.Set<String> removedContacts = new java.util.LinkedHashSet<>();
}
