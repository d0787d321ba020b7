package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 后端替身：有信（通讯录）、会话、支付订单、我的消息、通知、合作信息和站长管理用户的 action。
 * 会话：联系小优 = 用户与所在区域站长之间的一个会话（用户发的 Type "0"，站长回复 Type "1"），站长在 userMsgList 里看同一会话；
 * 加盟合作 = 用户与平台（UserId JOIN）的会话，平台的回复由测试自己调用 joinReply 给出。
 * 站长会话里 Type "2" 的消息是用户待发布的信息（PublishActions.Pending，由 PublishActions 处理）。
 * 合作资讯是 PublishActions.Cooperation（cooperateList 在这里列出）；备注名、删除的联系人、未读评论在 User 上（FeedActions）。
 * 通知保存在本类；删除消息只对删除的人隐藏。
 */
public class ContactActions {

	/** 加盟合作会话另一方的 UserId。 */
	public static final String JOIN = "join";

	private static final Map<Store, ContactActions> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

	/** 一条通知；AreaId 为空时所有区域都有。 */
	public static class Notice {
		public int NoticeId;
		public String AreaId;
		public String Title;
		public String Content;
		public String AddTime;
		final Set<String> readBy = new HashSet<>();
		final Set<String> deletedBy = new HashSet<>();
	}

	/** 一笔订单（支付替身不会付款，paid 一直是 false）。 */
	public static class Order {
		public String OrderId;
		public String Uid;
		public String AreaId;
		public String Num;
		public int PayMethod;
		public String Type;
		public boolean paid;
	}

	private final Store store;
	private final StandInServer server;
	public final List<Notice> notices = new ArrayList<>();
	public final List<Order> orders = new ArrayList<>();
	/** 消息标题（Type 3/4/5 的消息），按 MsgId。 */
	public final Map<String, String> titles = new HashMap<>();
	/** 对某人隐藏的东西："uid:MsgId"、"uid:msg:<我的消息id>"。 */
	private final Set<String> hidden = new HashSet<>();
	private int lastNoticeId;

	private ContactActions(StandInServer server) {
		this.server = server;
		this.store = server.store;
	}

	/** 合作资讯（PublishActions 的，新的在前）。 */
	private List<PublishActions.Cooperation> cooperations() {
		return PublishActions.of(server).cooperations;
	}

	/** 测试用：这个替身上的本类状态。 */
	public static ContactActions of(StandInServer server) {
		return INSTANCES.get(server.store);
	}

	public static void install(StandInServer server) {
		ContactActions c = new ContactActions(server);
		INSTANCES.put(server.store, c);
		Store store = server.store;

		server.on("master", r -> {
			User me = c.requireMaster(r);
			String area = r.param("AreaId");
			List<User> users = c.contacts(me, area);
			int all = 0;
			for (User u : users) {
				all += c.unreadFrom(u.Uid, me.Uid);
			}
			int coop = 0;
			boolean hasCoop = false;
			for (PublishActions.Cooperation co : c.cooperations()) {
				if (co.Uid.equals(me.Uid) && co.AreaId.equals(area) && co.valid) {
					hasCoop = true;
					if (!co.readBy.contains(me.Uid)) {
						coop++;
					}
				}
			}
			boolean forbidden = !c.forbidden(area, me).isEmpty();
			Map<String, Object> d = FeedActions.page(users, r.param("Page"), "UserList", u -> c.userRow(me, u, true));
			d.put("AllCount", all + coop);
			d.put("CooperateNum", String.valueOf(coop));
			d.put("HasCooperate", hasCoop ? 1 : 0);
			d.put("HasForbidden", forbidden ? 1 : 0);
			return d;
		});
		server.on("commonUser", r -> {
			User me = store.requireUser(r.param("Uid"));
			String area = r.param("AreaId");
			int info = 0;
			boolean hasInfo = false;
			for (PublishActions.Cooperation co : c.cooperations()) {
				if (co.UserId.equals(me.Uid)) {
					hasInfo = true;
					if (!co.readBy.contains(me.Uid)) {
						info++;
					}
				}
			}
			User master = c.masterOf(area);
			int contact = master == null ? 0 : c.unreadFrom(master.Uid, me.Uid);
			int join = c.unreadFrom(JOIN, me.Uid);
			boolean checking = false;
			for (PublishActions.Pending x : PublishActions.of(server).pending) {
				if (x.Uid.equals(me.Uid)) {
					checking = true;
				}
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("AllCount", info + contact + join);
			d.put("HasInformation", hasInfo ? 1 : 0);
			d.put("Information", info);
			d.put("Contact", String.valueOf(contact));
			d.put("Cooperate", String.valueOf(join));
			d.put("Checking", checking ? 1 : 0);
			return d;
		});
		server.on("userMsgList", r -> {
			User me = c.requireMaster(r);
			User other = store.users.get(r.param("UserId"));
			if (other == null) {
				throw new Reply(1, "没有这个用户");
			}
			List<Message> talk = new ArrayList<>();
			for (Message m : store.messages) {
				boolean fromUser = m.Uid.equals(other.Uid) && m.UserId.equals(me.Uid);
				boolean toUser = m.Uid.equals(me.Uid) && m.UserId.equals(other.Uid);
				if ((fromUser || toUser) && !c.hidden.contains(me.Uid + ":" + m.MsgId)) {
					talk.add(0, m);
					if (fromUser) {
						m.read = true;
					}
				}
			}
			Map<String, Object> d = FeedActions.page(talk, r.param("Page"), "MsgList", m -> c.msgRow(m, null, null));
			d.put("UserName", FeedActions.nameFor(me, other));
			return d;
		});
		server.on("contact", r -> {
			User me = store.requireUser(r.param("Uid"));
			User master = c.masterOf(r.param("AreaId"));
			String other = master == null ? "" : master.Uid;
			return c.channel(me, other, r.param("Page"), "MasterName", master == null ? "" : master.Name);
		});
		server.on("join", r -> {
			User me = store.requireUser(r.param("Uid"));
			return c.channel(me, JOIN, r.param("Page"), "Name", "加盟合作");
		});
		server.on("publishMsg", r -> {
			User me = store.requireUser(r.param("Uid"));
			String content = r.param("Content");
			if (content == null || content.isEmpty()) {
				throw new Reply(1, "内容不能为空");
			}
			String area = r.param("AreaId");
			String type = r.param("Type");
			Message m;
			if ("3".equals(type)) {
				c.masterOf(me, area);
				User other = store.requireUser(r.param("UserId"));
				m = c.addMessage(me.Uid, other.Uid, area, "1", content);
			} else if ("1".equals(type)) {
				User master = c.masterOf(area);
				if (master == null) {
					throw new Reply(1, "该区域暂无站长");
				}
				m = c.addMessage(me.Uid, master.Uid, area, "0", content);
				master.removedContacts.remove(me.Uid); // 又写信来：回到站长的有信列表
			} else if ("2".equals(type)) {
				m = c.addMessage(me.Uid, JOIN, area, "0", content);
			} else {
				throw new Reply(1, "类型错误");
			}
			return null;
		});
		server.on("delete", r -> {
			User me = store.requireUser(r.param("Uid"));
			String type = r.param("Type");
			String other;
			if ("3".equals(type)) {
				c.masterOf(me, r.param("AreaId"));
				other = r.param("UserId");
			} else if ("1".equals(type)) {
				User master = c.masterOf(r.param("AreaId"));
				other = master == null ? "" : master.Uid;
			} else if ("2".equals(type)) {
				other = JOIN;
			} else {
				throw new Reply(1, "类型错误");
			}
			Set<String> ids = "1".equals(r.param("DeleteType")) ? c.ids(r.param("Ids")) : null;
			for (Message m : store.messages) {
				boolean inTalk = (m.Uid.equals(me.Uid) && m.UserId.equals(other)) || (m.Uid.equals(other) && m.UserId.equals(me.Uid));
				if (inTalk && (ids == null || ids.contains(m.MsgId))) {
					c.hidden.add(me.Uid + ":" + m.MsgId);
				}
			}
			return null;
		});
		server.on("orderPay", r -> {
			User me = store.requireUser(r.param("Uid"));
			double num;
			try {
				num = Double.parseDouble(r.param("Num"));
			} catch (RuntimeException e) {
				throw new Reply(1, "金额有误");
			}
			if (num <= 0) {
				throw new Reply(1, "金额有误");
			}
			int method = "2".equals(r.param("PayMethod")) ? 2 : "1".equals(r.param("PayMethod")) ? 1 : 0;
			if (method == 0) {
				throw new Reply(1, "支付方式有误");
			}
			Order o = new Order();
			o.OrderId = "UL" + store.newId();
			o.Uid = me.Uid;
			o.AreaId = r.param("AreaId");
			o.Num = r.param("Num");
			o.PayMethod = method;
			o.Type = r.param("Type");
			c.orders.add(o);
			String subject = "1".equals(o.Type) ? "加盟合作" : "联系小优";
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("payMethod", method);
			if (method == 1) {
				// The sign fields here and in the WeChat branch are fixed strings rather than
				// signatures computed for this order, so no payment SDK would accept this info,
				// whereas a real payment backend signs each order it returns.
				d.put("Info", "out_trade_no=\"" + o.OrderId + "\"&subject=\"" + subject + "\"&total_fee=\"" + o.Num
						+ "\"&sign=\"stand-in\"&sign_type=\"RSA\"");
			} else {
				Map<String, Object> wx = new LinkedHashMap<>();
				wx.put("appid", "wx-stand-in");
				wx.put("partnerid", "stand-in");
				wx.put("prepayid", o.OrderId);
				wx.put("noncestr", o.OrderId);
				wx.put("timestamp", System.currentTimeMillis() / 1000);
				wx.put("packageValue", "Sign=WXPay");
				wx.put("sign", "stand-in");
				d.put("Info", new com.google.gson.Gson().toJson(wx));
			}
			return d;
		});
		server.on("msgList", r -> {
			User me = store.requireUser(r.param("Uid"));
			me.unreadComments = 0; // getInformation 的 MsgNum / HasMessage
			List<Map<String, Object>> rows = c.myMessages(me);
			return FeedActions.page(rows, r.param("Page"), "MsgList", m -> m);
		});
		server.on("deleteMsg", r -> {
			User me = store.requireUser(r.param("Uid"));
			Set<String> ids = "1".equals(r.param("Type")) ? c.ids(r.param("Ids")) : null;
			for (Map<String, Object> m : c.myMessages(me)) {
				if (ids == null || ids.contains(m.get("MsgId"))) {
					c.hidden.add(me.Uid + ":msg:" + m.get("MsgId"));
				}
			}
			return null;
		});
		server.on("notice", r -> {
			User me = store.requireUser(r.param("Uid"));
			return FeedActions.page(c.noticesFor(me, r.param("AreaId")), r.param("Page"), "MsgList", n -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("NoticeId", n.NoticeId);
				m.put("IsRead", n.readBy.contains(me.Uid) ? 1 : 0);
				m.put("Title", n.Title);
				m.put("AddTime", n.AddTime);
				return m;
			});
		});
		server.on("deleteNotice", r -> {
			User me = store.requireUser(r.param("Uid"));
			Set<String> ids = "1".equals(r.param("Type")) ? c.ids(r.param("NoticeIds")) : null;
			for (Notice n : c.noticesFor(me, r.param("AreaId"))) {
				if (ids == null || ids.contains(String.valueOf(n.NoticeId))) {
					n.deletedBy.add(me.Uid);
				}
			}
			return null;
		});
		server.on("noticeDetail", r -> {
			User me = store.requireUser(r.param("Uid"));
			for (Notice n : c.noticesFor(me, r.param("AreaId"))) {
				if (String.valueOf(n.NoticeId).equals(r.param("NoticeId"))) {
					n.readBy.add(me.Uid);
					Map<String, Object> d = new LinkedHashMap<>();
					d.put("Title", n.Title);
					d.put("AddTime", n.AddTime);
					d.put("Content", n.Content);
					return d;
				}
			}
			throw new Reply(1, "通知不存在");
		});
		server.on("cooperateList", r -> {
			User me = store.requireUser(r.param("Uid"));
			String area = r.param("AreaId");
			boolean master = "1".equals(me.Type);
			List<PublishActions.Cooperation> list = new ArrayList<>();
			for (PublishActions.Cooperation co : c.cooperations()) {
				if (master ? co.Uid.equals(me.Uid) && co.AreaId.equals(area) && co.valid : co.UserId.equals(me.Uid)) {
					list.add(co);
					co.readBy.add(me.Uid);
				}
			}
			return FeedActions.page(list, r.param("Page"), "MsgList", co -> {
				User partner = store.users.get(co.UserId);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("InformationId", co.InformationId);
				m.put("Uid", partner.Uid);
				m.put("UserName", FeedActions.nameFor(me, partner));
				m.put("HeadImg", partner.Image);
				m.put("InfoContent", co.Content);
				m.put("Area", Areas.name(co.AreaId));
				m.put("AddTime", co.AddTime);
				m.put("Status", co.valid ? PublishActions.COOPER_OK : PublishActions.COOPER_NOT);
				m.put("Images", co.Images);
				m.put("Comment", partner.CanComment == 1 ? 1 : 0);
				m.put("Publish", partner.CanPublish == 1 ? 1 : 0);
				return m;
			});
		});
		server.on("forbiddenUser", r -> {
			User me = c.requireMaster(r);
			return FeedActions.page(c.forbidden(r.param("AreaId"), me), r.param("Page"), "UserList", u -> c.userRow(me, u, false));
		});
	}

	// ---- 测试和种子可调用的 ----

	/** 加盟合作会话里平台的回复。 */
	public Message joinReply(String uid, String areaId, String content) {
		return addMessage(JOIN, uid, areaId, "1", content);
	}

	/** 一条通知（HTML 内容）；areaId 为空时所有区域。 */
	public synchronized Notice addNotice(String areaId, String title, String html) {
		Notice n = new Notice();
		n.NoticeId = ++lastNoticeId;
		n.AreaId = areaId;
		n.Title = title;
		n.Content = html;
		n.AddTime = Store.now();
		notices.add(0, n);
		return n;
	}

	/** 这个用户还看得到的通知（新的在前）。 */
	public List<Notice> noticesFor(User u, String areaId) {
		List<Notice> list = new ArrayList<>();
		for (Notice n : notices) {
			if ((n.AreaId == null || n.AreaId.isEmpty() || n.AreaId.equals(areaId)) && !n.deletedBy.contains(u.Uid)) {
				list.add(n);
			}
		}
		return list;
	}

	public boolean isRead(Notice n, String uid) {
		return n.readBy.contains(uid);
	}

	/** 某人在这个会话里还看得到的消息。 */
	public boolean visibleTo(String uid, Message m) {
		return !hidden.contains(uid + ":" + m.MsgId);
	}

	// ---- 内部 ----

	private User requireMaster(Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		masterOf(me, r.param("AreaId"));
		return me;
	}

	private void masterOf(User me, String area) throws Reply {
		if (!"1".equals(me.Type) || (area != null && !area.equals(me.Area))) {
			throw new Reply(1, "只有本区域站长可以操作");
		}
	}

	User masterOf(String areaId) {
		for (User u : store.users.values()) {
			if ("1".equals(u.Type) && u.Area.equals(areaId)) {
				return u;
			}
		}
		return null;
	}

	public Message addMessage(String from, String to, String area, String type, String content) {
		Message m = new Message();
		m.MsgId = store.newId();
		m.Uid = from;
		m.UserId = to;
		m.AreaId = area;
		m.Type = type;
		m.Content = content;
		m.AddTime = Store.now();
		synchronized (store.messages) {
			store.messages.add(m);
		}
		return m;
	}

	private int unreadFrom(String from, String to) {
		int n = 0;
		for (Message m : store.messages) {
			if (m.Uid.equals(from) && m.UserId.equals(to) && !m.read && visibleTo(to, m)) {
				n++;
			}
		}
		return n;
	}

	/** 站长的通讯录：本区域与他有会话的用户和区域属于这里的用户，最近有消息的在前。 */
	private List<User> contacts(User master, String area) {
		Set<User> set = new LinkedHashSet<>();
		for (int i = store.messages.size() - 1; i >= 0; i--) {
			Message m = store.messages.get(i);
			if (area.equals(m.AreaId) && master.Uid.equals(m.UserId) && store.users.containsKey(m.Uid)) {
				set.add(store.users.get(m.Uid));
			} else if (area.equals(m.AreaId) && master.Uid.equals(m.Uid) && store.users.containsKey(m.UserId)) {
				set.add(store.users.get(m.UserId));
			}
		}
		for (User u : store.users.values()) {
			if (area.equals(u.Area)) {
				set.add(u);
			}
		}
		List<User> list = new ArrayList<>();
		for (User u : set) {
			if (u != master && !master.removedContacts.contains(u.Uid)) {
				list.add(u);
			}
		}
		return list;
	}

	private List<User> forbidden(String area, User master) {
		List<User> list = new ArrayList<>();
		Set<User> seen = new HashSet<>(contacts(master, area));
		for (PublishActions.Cooperation co : cooperations()) {
			if (co.AreaId.equals(area)) {
				seen.add(store.users.get(co.UserId));
			}
		}
		for (User u : store.users.values()) {
			if (seen.contains(u) && (u.CanComment != 1 || u.CanPublish != 1)) {
				list.add(u);
			}
		}
		return list;
	}

	private Map<String, Object> userRow(User master, User u, boolean withNumber) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("UserId", u.Uid);
		m.put("UserName", FeedActions.nameFor(master, u));
		m.put("HeadImg", u.Image);
		if (withNumber) {
			m.put("Number", unreadFrom(u.Uid, master.Uid));
		}
		m.put("IsPublish", u.CanPublish == 1 ? 1 : 0);
		m.put("IsComment", u.CanComment == 1 ? 1 : 0);
		return m;
	}

	private Map<String, Object> msgRow(Message m, String nameKey, String name) {
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("MsgId", m.MsgId);
		row.put("Type", m.Type);
		row.put("AddTime", m.AddTime);
		row.put("Content", m.Content);
		row.put("Title", titles.containsKey(m.MsgId) ? titles.get(m.MsgId) : "");
		if (nameKey != null) {
			row.put(nameKey, name);
		}
		return row;
	}

	/** 联系小优 / 加盟合作：我与 other 的会话，我发的是 "0"；读过即已读。 */
	private Map<String, Object> channel(User me, String other, String page, String nameKey, String name) {
		List<Message> talk = new ArrayList<>();
		for (Message m : store.messages) {
			boolean mine = m.Uid.equals(me.Uid) && m.UserId.equals(other) && "0".equals(m.Type);
			boolean theirs = m.Uid.equals(other) && m.UserId.equals(me.Uid);
			if ((mine || theirs) && visibleTo(me.Uid, m)) {
				talk.add(0, m);
				if (theirs) {
					m.read = true;
				}
			}
		}
		return FeedActions.page(talk, page, "MsgList", m -> msgRow(m, nameKey, name));
	}

	/** 别人对我的信息的评论和关注（新的信息在前）。 */
	private List<Map<String, Object>> myMessages(User me) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Post p : store.posts) {
			if (!p.Uid.equals(me.Uid)) {
				continue;
			}
			List<Map<String, Object>> forPost = new ArrayList<>();
			for (Post.Comment cm : p.comments) {
				if (!cm.Uid.equals(me.Uid)) {
					forPost.add(0, myMsg(me, p, "c" + cm.CommentId, cm.Uid, 1, cm.Content, cm.CommentTime));
				}
			}
			for (String uid : p.attention) {
				if (!uid.equals(me.Uid)) {
					forPost.add(myMsg(me, p, "a" + p.InformationId + "-" + uid, uid, 2, null, p.PublishTime));
				}
			}
			for (Map<String, Object> m : forPost) {
				if (!hidden.contains(me.Uid + ":msg:" + m.get("MsgId"))) {
					rows.add(m);
				}
			}
		}
		return rows;
	}

	private Map<String, Object> myMsg(User me, Post p, String id, String from, int type, String content, String time) {
		User u = store.users.get(from);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("MsgId", id);
		m.put("InformationId", p.InformationId);
		m.put("HeadImg", u == null ? "" : u.Image);
		m.put("UserName", u == null ? "" : u.Name);
		m.put("MsgType", type);
		if (content != null) {
			m.put("Content", content);
		}
		m.put("CommentTime", time);
		m.put("InfoContent", p.Content);
		m.put("InfoImage", p.Images.isEmpty() ? "" : p.Images.get(0));
		return m;
	}

	private Set<String> ids(String s) {
		Set<String> set = new LinkedHashSet<>();
		if (s != null) {
			for (String id : s.split(",")) {
				if (!id.trim().isEmpty()) {
					set.add(id.trim());
				}
			}
		}
		return set;
	}
}
