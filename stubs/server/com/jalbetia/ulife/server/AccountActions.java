package com.jalbetia.ulife.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后端替身：账号相关的 action（login ...）。
 */
public class AccountActions {

	public static void install(StandInServer server) {
		Store store = server.store;
		server.on("login", r -> {
			User u = store.userByPhone(r.param("Account"));
			if (u == null) {
				throw new Reply(4, "用户不存在");
			}
			if (u.frozen) {
				throw new Reply(3, "账号已冻结");
			}
			if (!u.Pwd.equals(r.param("Pwd"))) {
				throw new Reply(1, "密码错误");
			}
			u.registrationID = r.param("registrationID");
			return userData(u);
		});
	}

	/** login / register 回复的用户字段。 */
	static Map<String, Object> userData(User u) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("Uid", u.Uid);
		d.put("Image", u.Image);
		d.put("Name", u.Name);
		d.put("Phone", u.Phone);
		d.put("Type", u.Type);
		d.put("Sex", u.Sex);
		d.put("AllowPush", u.AllowPush);
		d.put("Area", u.Area);
		d.put("AreaName", u.AreaName);
		return d;
	}
}
