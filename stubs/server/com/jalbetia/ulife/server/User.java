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
}
