package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 后端替身的一条会话消息（联系小优、加盟合作、站长与用户的会话）。Uid 发送者，UserId 另一方；
 * Type 是 app 读到的消息类型（"0" 用户发的、"1" 站长回复、"2" 待处理的帖子 ...）；Content 为 FaceStrUtils 编码的文本。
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
	/** 接收方读过了。 */
	public boolean read;
}
