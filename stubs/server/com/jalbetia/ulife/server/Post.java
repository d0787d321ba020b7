package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 后端替身的一条信息（帖子）。Content 是 app 用 FaceStrUtils 编码过的文本，原样保存、原样返回；Images 为相对路径。
 */
public class Post {
	public String InformationId;
	public String Uid;
	public String AreaId;
	public String Content;
	public List<String> Images = new ArrayList<>();
	public String PublishTime;
	/** 关注了这条信息的 Uid。 */
	public final Set<String> attention = new LinkedHashSet<>();
	public final List<Comment> comments = new ArrayList<>();

	/** 一条评论；PreUid 为空时是顶层评论，否则是回复那个用户。 */
	public static class Comment {
		public String CommentId;
		public String Uid;
		public String PreUid;
		public String Content;
		public String CommentTime;
	}
}
