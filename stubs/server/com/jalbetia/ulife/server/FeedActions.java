package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后端替身：信息流相关的 action（hasBusiness、getInformation ...）和站长对用户的管理（setRemark、forbit*、deleteUser）。
 * informationDetail / deleteInformation 也管待发布信息和合作资讯的 id（数据在 PublishActions）。
 */
public class FeedActions {

	static final int PAGE_SIZE = 10;

	public static void install(StandInServer server) {
		Store store = server.store;
		server.on("hasBusiness", r -> {
			if (!store.servedAreas.contains(r.param("AreaId"))) {
				throw new Reply(1, "该区域暂未开通服务");
			}
			return null;
		});
		server.on("getInformation", r -> {
			User me = store.requireUser(r.param("Uid"));
			List<Post> area = new ArrayList<>();
			for (Post p : store.posts) {
				if (p.AreaId.equals(r.param("AreaId"))) {
					area.add(p);
				}
			}
			Map<String, Object> d = page(area, r.param("Page"), "InfoList", p -> infoRow(store, p, me));
			d.put("CanComment", me.CanComment);
			d.put("CanPublish", me.CanPublish);
			d.put("MsgNum", String.valueOf(me.unreadComments));
			d.put("HasMessage", me.unreadComments > 0 ? 1 : 0);
			return d;
		});
		server.on("myInformation", r -> {
			User me = store.requireUser(r.param("Uid"));
			List<Post> mine = new ArrayList<>();
			for (Post p : store.posts) {
				if (p.Uid.equals(me.Uid)) {
					mine.add(p);
				}
			}
			return page(mine, r.param("Page"), "InfoList", p -> infoRow(store, p, me));
		});
		server.on("attention", r -> {
			User me = store.requireUser(r.param("Uid"));
			Post p = requirePost(store, r.param("InformationId"));
			if ("1".equals(r.param("Type"))) {
				p.attention.add(me.Uid);
			} else {
				p.attention.remove(me.Uid);
			}
			return null;
		});
		server.on("informationDetail", r -> {
			User me = store.requireUser(r.param("Uid"));
			PublishActions.Pending pending = PublishActions.of(server).pending(r.param("InformationId"));
			if (pending != null) {
				return PublishActions.of(server).pendingDetail(me, pending); // 待发布信息（WaitIssueActivity）
			}
			// 详情的字段与列表里的一行相同
			return infoRow(store, requirePost(store, r.param("InformationId")), me);
		});
		server.on("commentList", r -> {
			User me = store.requireUser(r.param("Uid"));
			Post p = requirePost(store, r.param("InformationId"));
			List<Post.Comment> newest = new ArrayList<>(p.comments);
			java.util.Collections.reverse(newest);
			return page(newest, r.param("Page"), "MsgList", c -> {
				User u = store.users.get(c.Uid);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("CommentId", c.CommentId);
				m.put("Uid", c.Uid);
				m.put("UserName", nameFor(me, u));
				m.put("HeadImg", u.Image);
				m.put("Content", c.Content);
				m.put("CommentTime", c.CommentTime);
				m.put("PreUid", c.PreUid);
				User pre = c.PreUid.isEmpty() ? null : store.users.get(c.PreUid);
				if (pre != null) {
					m.put("PreUserName", nameFor(me, pre));
				}
				m.put("IsPublish", u.CanPublish == 1 ? 1 : 0);
				m.put("IsComment", u.CanComment == 1 ? 1 : 0);
				return m;
			});
		});
		server.on("attentionList", r -> {
			User me = store.requireUser(r.param("Uid"));
			Post p = requirePost(store, r.param("InformationId"));
			return page(new ArrayList<>(p.attention), r.param("Page"), "MsgList", uid -> {
				User u = store.users.get(uid);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("Uid", u.Uid);
				m.put("UserName", nameFor(me, u));
				m.put("HeadImg", u.Image);
				return m;
			});
		});
		server.on("comment", r -> {
			User me = store.requireUser(r.param("Uid"));
			Post p = requirePost(store, r.param("InformationId"));
			if (me.CanComment != 1) {
				throw new Reply(1, "您已被禁止评论");
			}
			String content = r.param("Content");
			if (content == null || content.isEmpty()) {
				throw new Reply(1, "评论内容不能为空");
			}
			Post.Comment c = new Post.Comment();
			c.CommentId = store.newId();
			c.Uid = me.Uid;
			c.PreUid = r.param("PreUid") == null ? "" : r.param("PreUid");
			c.Content = content;
			c.CommentTime = Store.now();
			p.comments.add(c);
			if (!p.Uid.equals(me.Uid)) {
				store.users.get(p.Uid).unreadComments++;
			}
			return null;
		});
		server.on("deleteComment", r -> {
			User me = store.requireUser(r.param("Uid"));
			for (Post p : store.posts) {
				for (Post.Comment c : p.comments) {
					if (c.CommentId.equals(r.param("CommentId"))) {
						if (!c.Uid.equals(me.Uid)) {
							throw new Reply(1, "只能删除自己的评论");
						}
						p.comments.remove(c);
						return null;
					}
				}
			}
			throw new Reply(1, "评论不存在");
		});
		server.on("deleteInformation", r -> {
			User me = store.requireUser(r.param("Uid"));
			PublishActions publish = PublishActions.of(server);
			if ("2".equals(r.param("Type"))) {
				publish.deletePending(me, r.param("InformationId"));
				return null;
			}
			if (!"1".equals(r.param("Type"))) {
				throw new Reply(1, "不支持的类型");
			}
			PublishActions.Cooperation c = publish.cooperation(r.param("InformationId"));
			if (c != null) {
				publish.deleteCooperation(me, c); // CooperInfoActivity：合作用户删已失效的合作资讯
				return null;
			}
			Post p = requirePost(store, r.param("InformationId"));
			if (!p.Uid.equals(me.Uid)) {
				throw new Reply(1, "只能删除自己的信息");
			}
			store.posts.remove(p);
			return null;
		});
		server.on("setRemark", r -> {
			User me = requireMaster(store, r);
			User u = requireTarget(store, r);
			String name = r.param("Name") == null ? "" : r.param("Name").trim();
			if (name.isEmpty()) {
				me.remarks.remove(u.Uid);
			} else {
				me.remarks.put(u.Uid, name);
			}
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("nickname", nameFor(me, u));
			return d;
		});
		server.on("forbitComment", r -> {
			requireMaster(store, r);
			User u = requireTarget(store, r);
			u.CanComment = "1".equals(r.param("Type")) ? 2 : 1;
			throw new Reply(0, u.CanComment == 1 ? "已允许评论" : "已禁止评论");
		});
		server.on("forbitPublish", r -> {
			requireMaster(store, r);
			User u = requireTarget(store, r);
			u.CanPublish = "1".equals(r.param("Type")) ? 2 : 1;
			throw new Reply(0, u.CanPublish == 1 ? "已允许发布" : "已禁止发布");
		});
		server.on("deleteUser", r -> {
			User me = requireMaster(store, r);
			me.removedContacts.add(requireTarget(store, r).Uid);
			return null;
		});
	}

	/** viewer 看到的 u 的名字：viewer 给 u 设的备注名，没有时是 u 自己的名字。 */
	public static String nameFor(User viewer, User u) {
		String remark = viewer == null ? null : viewer.remarks.get(u.Uid);
		return remark != null ? remark : u.Name;
	}

	static Post requirePost(Store store, String id) throws Reply {
		Post p = store.post(id);
		if (p == null) {
			throw new Reply(1, "信息不存在或已删除");
		}
		return p;
	}

	/** 管理操作的发起人：须是该区域（AreaId）的站长。 */
	static User requireMaster(Store store, Request r) throws Reply {
		User me = store.requireUser(r.param("Uid"));
		if (!"1".equals(me.Type) || !me.Area.equals(r.param("AreaId"))) {
			throw new Reply(1, "没有权限");
		}
		return me;
	}

	static User requireTarget(Store store, Request r) throws Reply {
		User u = r.param("UserId") == null ? null : store.users.get(r.param("UserId"));
		if (u == null) {
			throw new Reply(1, "用户不存在");
		}
		return u;
	}

	/** 一条信息在列表里（也是 informationDetail）的字段。 */
	static Map<String, Object> infoRow(Store store, Post p, User me) {
		User author = store.users.get(p.Uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("InformationId", p.InformationId);
		m.put("Uid", p.Uid);
		m.put("UserName", nameFor(me, author));
		m.put("HeadImg", author.Image);
		m.put("Content", p.Content);
		m.put("Images", p.Images);
		m.put("PublishTime", p.PublishTime);
		m.put("Comment", String.valueOf(p.comments.size()));
		m.put("Attention", String.valueOf(p.attention.size()));
		m.put("IsAttention", p.attention.contains(me.Uid) ? 1 : 0);
		m.put("IsPublish", author.CanPublish == 1 ? 1 : 0);
		m.put("IsComment", author.CanComment == 1 ? 1 : 0);
		m.put("Area", Areas.name(p.AreaId));
		return m;
	}

	interface Row<T> {
		Object of(T t);
	}

	/** 分页：取第 Page 页（从 1 起），放在 listKey 下，并带上 PageInfo。 */
	static <T> Map<String, Object> page(List<T> all, String pageParam, String listKey, Row<T> row) {
		int page = pageParam == null || pageParam.isEmpty() ? 1 : Integer.parseInt(pageParam);
		List<Object> list = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			list.add(row.of(all.get(i)));
		}
		Map<String, Object> pageInfo = new LinkedHashMap<>();
		pageInfo.put("AllPage", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		pageInfo.put("Page", page);
		Map<String, Object> d = new LinkedHashMap<>();
		d.put(listKey, list);
		d.put("PageInfo", pageInfo);
		return d;
	}
}
