package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 后端替身的一条消息：Uid（发送方）发给 UserId（另一方），在区域 AreaId；Type 是消息类型；Content 是 app 用
 * FaceStrUtils 编码过的文本，Images 为相对路径；read 表示对方已读。发布、联系人等 action 共用。
 */
public class Message {
	public String MsgId;
	public String Uid;
	public String UserId;
	public String AreaId;
	public String Type;
	public String Content;
	public List<String> Images = new ArrayList<>();
	public String AddTime;
	public boolean read;
}
