package com.jalbetia.ulife.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后端替身的内存状态，所有 action 共用。帖子、消息等由各自的类另行保存。
 */
public class Store {

	/** 种子数据里站长所在的区域。 */
	public static final String SEED_AREA_ID = "52";
	public static final String SEED_AREA_NAME = "北京";
	public static final String MASTER_PHONE = "13800000001";
	public static final String USER_PHONE = "13800000002";
	public static final String SEED_PWD = "123456";
	public static final String SEED_POST_TEXT = "欢迎来到优生活";
	public static final String SEED_POST_CONTENT = "E6ACA2E8BF8EE69DA5E588B0E4BC98E7949FE6B4BB";

	public final Map<String, User> users = new LinkedHashMap<>();
	/** 所有信息，新的在前。 */
	public final List<Post> posts = new ArrayList<>();
	/** 有服务的区域 id。 */
	public final List<String> servedAreas = new ArrayList<>();
	/** 所有消息，按发送先后。 */
	public final List<Message> messages = new ArrayList<>();
	/** 从 1 之后起：Uid "1" 是后台（OneThink，表名 onethink_area）的超级管理员，不是普通账号（CommentAdapter 对 PreUid "1" 不显示“回复 X:”）。 */
	private int lastId = 1;

	/** 新的 id（账号、帖子等共用一个计数）。 */
	public synchronized String newId() {
		return String.valueOf(++lastId);
	}

	public User addUser(String phone, String pwd, String name, String type) {
		User u = new User();
		u.Uid = newId();
		u.Phone = phone;
		u.Pwd = pwd;
		u.Name = name;
		u.Type = type;
		users.put(u.Uid, u);
		return u;
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.Phone != null && u.Phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Post addPost(String uid, String areaId, String content, List<String> images) {
		Post p = new Post();
		p.InformationId = newId();
		p.Uid = uid;
		p.AreaId = areaId;
		p.Content = content;
		p.Images.addAll(images);
		p.PublishTime = now();
		posts.add(0, p);
		return p;
	}

	public Post post(String id) {
		for (Post p : posts) {
			if (p.InformationId.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public User requireUser(String uid) throws Reply {
		User u = uid == null ? null : users.get(uid);
		if (u == null) {
			throw new Reply(4, "用户不存在");
		}
		if (u.frozen) {
			throw new Reply(3, "账号已冻结");
		}
		return u;
	}

	/** 一个区域站长（Type "1"）和一个普通用户（Type "2"）。 */
	public static Store seeded() {
		Store s = new Store();
		User master = s.addUser(MASTER_PHONE, SEED_PWD, "区域站长", "1");
		master.Area = SEED_AREA_ID;
		master.AreaName = SEED_AREA_NAME;
		User user = s.addUser(USER_PHONE, SEED_PWD, "小明", "2");
		s.servedAreas.add(SEED_AREA_ID);
		// 种子信息的 Content 是 FaceStrUtils.encode("欢迎来到优生活")
		s.addPost(user.Uid, SEED_AREA_ID, SEED_POST_CONTENT, new ArrayList<String>());
		return s;
	}
}
