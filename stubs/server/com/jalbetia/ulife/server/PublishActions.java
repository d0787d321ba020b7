package com.jalbetia.ulife.server;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 后端替身：发布相关的 action。
 * - publish：区域站长（Type "1"）发的直接成为信息（store.addPost）；带 IsCooperate=1 和合作用户 UserId 时另记一条合作资讯。
 *   普通用户（Type "2"）发的先待发布：待发布信息（Pending）本身就是该用户发给本区站长的一条 Type "2" 消息，站长在会话
 *   （userMsgList）里看到它，可以把它发布成信息（alterInformation Type 2，作者是该用户）、与该用户建立合作（Type 1）
 *   或改后保存（Type 3）。
 * - 用户自己的待发布信息：checkInfo、editInfo；informationDetail 和 deleteInformation Type "2" 由 FeedActions 调
 *   pendingDetail / deletePending。
 * - 合作资讯（站长 Uid 与合作用户 UserId）：codetail、cancelCooperate、copublish（站长把它发成信息）；cooperateList 在
 *   ContactActions，合作用户删掉已失效的（deleteInformation Type "1"）由 FeedActions 调 deleteCooperation。
 * - searchUser；每个用户的常用文字 commonList / addCommon / deleteCommon；消息详情 detail。
 */
public class PublishActions {

	/** 普通用户（Uid）发的、等站长处理的信息：也就是他发给本区站长（UserId）的 Type "2" 消息。 */
	public static class Pending extends Message {
		public String InformationId;
	}

	/** 合作资讯：站长 Uid 与合作用户 UserId。 */
	public static class Cooperation {
		public String InformationId;
		public String Uid;
		public String UserId;
		public String AreaId;
		public String Content;
		public List<String> Images = new ArrayList<>();
		public String AddTime;
		/** 站长取消后为 false（合作已失效）。 */
		public boolean valid = true;
		/** 站长已把它发布成信息（copublish）。 */
		public boolean published;
		/** 看过它（cooperateList）的 Uid；ContactActions 的未读数用。 */
		public final java.util.Set<String> readBy = new java.util.HashSet<>();
	}

	/** 一条常用文字。 */
	public static class Common {
		public String CommonId;
		public String Uid;
		public String Title;
		public String Content;
	}

	public static final String COOPER_OK = "合作正常";
	public static final String COOPER_NOT = "合作已失效";

	private static final Map<StandInServer, PublishActions> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());
	private static final Gson GSON = new Gson();

	/** 待发布信息，新的在前。 */
	public final List<Pending> pending = new ArrayList<>();
	/** 合作资讯，新的在前。 */
	public final List<Cooperation> cooperations = new ArrayList<>();
	/** 常用文字，新的在前。 */
	public final List<Common> commons = new ArrayList<>();

	private final Store store;

	private PublishActions(Store store) {
		this.store = store;
	}

	/** 这个替身上的发布状态。 */
	public static PublishActions of(StandInServer server) {
		return INSTANCES.get(server);
	}

	public static void install(StandInServer server) {
		PublishActions p = new PublishActions(server.store);
		INSTANCES.put(server, p);
		server.on("publish", p::publish);
		server.on("searchUser", p::searchUser);
		server.on("commonList", p::commonList);
		server.on("addCommon", p::addCommon);
		server.on("deleteCommon", p::deleteCommon);
		server.on("detail", p::detail);
		server.on("alterInformation", p::alterInformation);
		server.on("checkInfo", p::checkInfo);
		server.on("editInfo", p::editInfo);
		server.on("codetail", p::codetail);
		server.on("cancelCooperate", p::cancelCooperate);
		server.on("copublish", p::copublish);
	}

	// ---- 发布 ----

	Object publish(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		if (me.CanPublish != 1) {
			throw new Reply(1, "您已被禁止发布资讯");
		}
		String area = r.param("AreaId");
		String content = required(r, "Content", "内容不能为空");
		if (!store.servedAreas.contains(area)) {
			throw new Reply(1, "该区域暂未开通服务");
		}
		List<String> images = images(r.param("Images"));
		if (images.size() > 9) {
			throw new Reply(1, "最多发布9张图片");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		if ("1".equals(me.Type)) {
			if (!area.equals(me.Area)) {
				throw new Reply(1, "只能在自己的区域发布");
			}
			User partner = null;
			if ("1".equals(r.param("IsCooperate")) && r.param("UserId") != null && !r.param("UserId").isEmpty()) {
				partner = store.users.get(r.param("UserId"));
				if (partner == null || !"2".equals(partner.Type)) {
					throw new Reply(1, "合作用户不存在");
				}
			}
			Post post = store.addPost(me.Uid, area, content, images);
			if (partner != null) {
				cooperation(me.Uid, partner.Uid, area, content, images);
			}
			d.put("InformationId", post.InformationId);
		} else {
			d.put("InformationId", addPending(me.Uid, area, content, images).InformationId);
		}
		return d;
	}

	/** 普通用户 uid 的一条待发布信息：发给本区站长的 Type "2" 消息（没有站长时只在待发布列表里）。 */
	public Pending addPending(String uid, String area, String content, List<String> images) {
		Pending x = new Pending();
		x.InformationId = store.newId();
		x.MsgId = store.newId();
		x.Uid = uid;
		x.AreaId = area;
		x.Type = "2";
		x.Content = content;
		x.Images.addAll(images);
		x.AddTime = Store.now();
		User master = master(area);
		if (master != null) {
			x.UserId = master.Uid;
			synchronized (store.messages) {
				store.messages.add(x);
			}
		}
		pending.add(0, x);
		return x;
	}

	Object searchUser(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		String key = r.param("Name") == null ? "" : r.param("Name").trim();
		if (key.isEmpty()) {
			throw new Reply(1, "请输入要查找的用户名");
		}
		List<Object> list = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u != me && "2".equals(u.Type) && !u.frozen && u.Name != null && u.Name.contains(key)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("UserId", u.Uid);
				m.put("UserName", u.Name);
				m.put("HeadImg", u.Image);
				list.add(m);
			}
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("UserList", list);
		return d;
	}

	// ---- 常用文字 ----

	Object commonList(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		List<Common> mine = new ArrayList<>();
		for (Common c : commons) {
			if (c.Uid.equals(me.Uid)) {
				mine.add(c);
			}
		}
		return FeedActions.page(mine, r.param("Page"), "MsgList", c -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("CommonId", c.CommonId);
			m.put("Title", c.Title);
			m.put("Content", c.Content);
			return m;
		});
	}

	Object addCommon(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		String title = required(r, "Title", "标题不能为空");
		String content = required(r, "Content", "内容不能为空");
		String id = r.param("CommonId");
		Common c;
		if (id == null || id.isEmpty()) {
			c = new Common();
			c.CommonId = store.newId();
			c.Uid = me.Uid;
			commons.add(0, c);
		} else {
			c = ownCommon(me, id);
		}
		c.Title = title;
		c.Content = content;
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("CommonId", c.CommonId);
		return d;
	}

	Object deleteCommon(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		commons.remove(ownCommon(me, r.param("CommonId")));
		return null;
	}

	private Common ownCommon(User me, String id) throws Reply {
		for (Common c : commons) {
			if (c.CommonId.equals(id) && c.Uid.equals(me.Uid)) {
				return c;
			}
		}
		throw new Reply(1, "常用文字不存在");
	}

	// ---- 消息 ----

	/** 一条消息的详情（站长打开会话里的 Type "2" 信息）：作者是发送方。 */
	Object detail(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		Message m = message(r.param("MsgId"));
		if (!me.Uid.equals(m.Uid) && !me.Uid.equals(m.UserId)) {
			throw new Reply(1, "无权查看该消息");
		}
		User author = store.users.get(m.Uid);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("Images", m.Images);
		d.put("HeadImg", author.Image);
		d.put("UserName", FeedActions.nameFor(me, author));
		d.put("Content", m.Content);
		d.put("PublishTime", m.AddTime);
		return d;
	}

	/**
	 * 站长处理对话里的一条信息（GET 或 POST）：Type 1 与作者建立合作，2 发布成信息（Content/Images 有传时用传来的），
	 * 3 保存修改（Content，Images 不传即没有图片）。
	 */
	Object alterInformation(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		Message m = message(r.param("MsgId"));
		if (!"2".equals(m.Type) || !me.Uid.equals(m.UserId)) {
			throw new Reply(1, "无权操作该信息");
		}
		String author = m.Uid;
		String type = r.param("Type");
		String content = r.param("Content") != null ? r.param("Content") : m.Content;
		if (content == null || content.isEmpty()) {
			throw new Reply(1, "内容不能为空");
		}
		if ("3".equals(type)) {
			List<String> images = images(r.param("Images"));
			m.Content = content;
			m.Images = images;
			return null;
		}
		List<String> images = r.params.containsKey("Images") ? images(r.param("Images")) : m.Images;
		Map<String, Object> d = new LinkedHashMap<>();
		if ("1".equals(type)) {
			d.put("InformationId", cooperation(me.Uid, author, m.AreaId, content, images).InformationId);
		} else if ("2".equals(type)) {
			d.put("InformationId", store.addPost(author, m.AreaId, content, images).InformationId);
		} else {
			throw new Reply(1, "未知操作");
		}
		pending.remove(m);
		return d;
	}

	// ---- 待发布 ----

	Object checkInfo(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		List<Pending> mine = new ArrayList<>();
		for (Pending x : pending) {
			if (x.Uid.equals(me.Uid) && x.AreaId.equals(r.param("AreaId"))) {
				mine.add(x);
			}
		}
		return FeedActions.page(mine, r.param("Page"), "MsgList", x -> {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("InformationId", x.InformationId);
			m.put("AddTime", x.AddTime);
			m.put("Area", Areas.name(x.AreaId));
			m.put("InfoContent", x.Content);
			m.put("Images", x.Images);
			m.put("Status", "待发布");
			return m;
		});
	}

	/** informationDetail（FeedActions）对一条待发布信息：只有作者看得到。 */
	Object pendingDetail(User me, Pending x) throws Reply {
		if (!x.Uid.equals(me.Uid)) {
			throw new Reply(1, "信息不存在");
		}
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("InformationId", x.InformationId);
		d.put("Uid", x.Uid);
		d.put("UserName", me.Name);
		d.put("HeadImg", me.Image);
		d.put("Content", x.Content);
		d.put("Images", x.Images);
		d.put("PublishTime", x.AddTime);
		d.put("Area", Areas.name(x.AreaId));
		d.put("IsAttention", 0);
		d.put("Comment", "0");
		d.put("Attention", "0");
		return d;
	}

	/** 修改自己的待发布信息（Images 不传即没有图片）；站长那边的消息随之更新。 */
	Object editInfo(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		Pending x = pending(r.param("InformationId"));
		if (x == null || !x.Uid.equals(me.Uid)) {
			throw new Reply(1, "信息不存在或已发布");
		}
		x.Content = required(r, "Content", "内容不能为空");
		x.Images = images(r.param("Images"));
		return null;
	}

	/** deleteInformation Type "2"（FeedActions）：删自己的待发布信息，站长会话里的那条随之消失。 */
	void deletePending(User me, String id) throws Reply {
		Pending x = pending(id);
		if (x == null || !x.Uid.equals(me.Uid)) {
			throw new Reply(1, "信息不存在");
		}
		pending.remove(x);
		synchronized (store.messages) {
			store.messages.remove(x);
		}
	}

	/** deleteInformation Type "1"（FeedActions）对一条合作资讯：合作用户删掉已失效的（站长那边早已不列出它）。 */
	void deleteCooperation(User me, Cooperation c) throws Reply {
		if (!me.Uid.equals(c.UserId)) {
			throw new Reply(1, "无权删除");
		}
		if (c.valid) {
			throw new Reply(1, "合作尚未失效");
		}
		cooperations.remove(c);
	}

	// ---- 合作资讯 ----

	Object codetail(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		Cooperation c = cooperation(r.param("InformationId"));
		if (c == null || !(me.Uid.equals(c.Uid) || me.Uid.equals(c.UserId))) {
			throw new Reply(1, "合作资讯不存在");
		}
		User partner = store.users.get(c.UserId);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("InformationId", c.InformationId);
		d.put("Images", c.Images);
		d.put("HeadImg", partner.Image);
		d.put("UserName", FeedActions.nameFor(me, partner));
		d.put("Area", Areas.name(c.AreaId));
		d.put("InfoContent", c.Content);
		d.put("AddTime", c.AddTime);
		d.put("IsCooperate", c.valid ? COOPER_OK : COOPER_NOT);
		return d;
	}

	/** 站长取消合作（InformationId 可以是逗号分隔的多个）。 */
	Object cancelCooperate(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		for (Cooperation c : ownCooperations(me, r.param("InformationId"))) {
			c.valid = false;
			c.readBy.remove(c.UserId); // 合作用户那边又有一条未读
		}
		return null;
	}

	/** 站长把合作资讯发布成信息（InformationId 可以是逗号分隔的多个）。 */
	Object copublish(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		List<Cooperation> list = ownCooperations(me, r.param("InformationId"));
		for (Cooperation c : list) {
			if (!c.valid) {
				throw new Reply(1, COOPER_NOT);
			}
		}
		for (Cooperation c : list) {
			store.addPost(me.Uid, c.AreaId, c.Content, c.Images);
			c.published = true;
		}
		return null;
	}

	private List<Cooperation> ownCooperations(User me, String ids) throws Reply {
		List<Cooperation> list = new ArrayList<>();
		for (String id : (ids == null ? "" : ids).split(",")) {
			Cooperation c = cooperation(id.trim());
			if (c == null || !c.Uid.equals(me.Uid)) {
				throw new Reply(1, "合作资讯不存在");
			}
			list.add(c);
		}
		return list;
	}

	// ---- 查找与记录 ----

	public Pending pending(String id) {
		for (Pending x : pending) {
			if (x.InformationId.equals(id)) {
				return x;
			}
		}
		return null;
	}

	public Cooperation cooperation(String id) {
		for (Cooperation c : cooperations) {
			if (c.InformationId.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 站长 uid 与合作用户 userId 的一条新合作资讯。 */
	public Cooperation cooperation(String uid, String userId, String area, String content, List<String> images) {
		Cooperation c = new Cooperation();
		c.InformationId = store.newId();
		c.Uid = uid;
		c.UserId = userId;
		c.AreaId = area;
		c.Content = content;
		c.Images.addAll(images);
		c.AddTime = Store.now();
		cooperations.add(0, c);
		return c;
	}

	private Message message(String id) throws Reply {
		for (Message m : store.messages) {
			if (m.MsgId.equals(id)) {
				return m;
			}
		}
		throw new Reply(1, "消息不存在");
	}

	/** 区域的站长（Type "1"），没有时为 null。 */
	User master(String area) {
		for (User u : store.users.values()) {
			if ("1".equals(u.Type) && u.Area.equals(area)) {
				return u;
			}
		}
		return null;
	}

	private static String required(Request r, String name, String msg) throws Reply {
		String v = r.param(name);
		if (v == null || v.isEmpty()) {
			throw new Reply(1, msg);
		}
		return v;
	}

	/** Images 参数：路径的 JSON 数组，空串或不传为没有图片。 */
	private static List<String> images(String json) throws Reply {
		if (json == null || json.trim().isEmpty()) {
			return new ArrayList<>();
		}
		try {
			List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() {
			}.getType());
			return list == null ? new ArrayList<String>() : new ArrayList<>(list);
		} catch (JsonParseException e) {
			throw new Reply(1, "图片格式错误");
		}
	}
}
