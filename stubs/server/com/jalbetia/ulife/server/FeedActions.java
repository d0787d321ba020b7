package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 后端替身：信息流相关的 action（hasBusiness、getInformation ...）。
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
			d.put("MsgNum", "0");
			d.put("HasMessage", 0);
			return d;
		});
	}

	/** 一条信息在列表里的字段。 */
	static Map<String, Object> infoRow(Store store, Post p, User me) {
		User author = store.users.get(p.Uid);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("InformationId", p.InformationId);
		m.put("Uid", p.Uid);
		m.put("UserName", author.Name);
		m.put("HeadImg", author.Image);
		m.put("Content", p.Content);
		m.put("Images", p.Images);
		m.put("PublishTime", p.PublishTime);
		m.put("Comment", String.valueOf(p.comments.size()));
		m.put("Attention", String.valueOf(p.attention.size()));
		m.put("IsAttention", p.attention.contains(me.Uid) ? 1 : 0);
		m.put("IsPublish", author.CanPublish);
		m.put("IsComment", author.CanComment);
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
