package com.jalbetia.ulife.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * 后端替身：账号相关的 action（login、sendVerify、checkVerify、register、resetPwd、updatePwd、logout、pushSet、
 * changeValue、uploadHeadImage、writeBack、aboutUs、instruction）。
 * 短信网关也在替身里：sendVerify 记下发给每个手机号的最后一个验证码（连同 Type），测试用 codeSentTo(phone) 读出。
 */
public class AccountActions {

	/** 关于我们的正文。 */
	public static final String ABOUT_US = "优生活：本地生活信息分享平台。";

	private static final Map<StandInServer, AccountActions> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

	private final Store store;
	/** 手机号 -> {Type, 验证码}：最后一次发出的验证码。 */
	private final Map<String, String[]> sentCodes = new LinkedHashMap<>();
	/** 手机号 -> 通过验证的 Type（"1" 注册 / "2" 找回密码）。 */
	private final Map<String, String> verified = new LinkedHashMap<>();
	private final Random random = new Random();
	/** 收到的意见反馈：{Uid, Content}。 */
	public final List<String[]> feedback = new ArrayList<>();
	/** 使用说明：{InsId, Title, Content}。 */
	public final List<String[]> instructions = new ArrayList<>();

	private AccountActions(Store store) {
		this.store = store;
		for (int i = 1; i <= 12; i++) {
			instructions.add(new String[] { String.valueOf(i), "使用说明" + i, "<p>第" + i + "条使用说明的内容</p>" });
		}
	}

	/** 这个替身的账号 action（测试读验证码、反馈用）。 */
	public static AccountActions of(StandInServer server) {
		return INSTANCES.get(server);
	}

	/** 短信网关最后发给这个手机号的验证码，没有时为 null。 */
	public synchronized String codeSentTo(String phone) {
		String[] sent = sentCodes.get(phone);
		return sent == null ? null : sent[1];
	}

	public static void install(StandInServer server) {
		Store store = server.store;
		AccountActions a = new AccountActions(store);
		INSTANCES.put(server, a);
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
		server.on("sendVerify", r -> a.sendVerify(r.param("Phone"), r.param("Type")));
		server.on("checkVerify", r -> a.checkVerify(r.param("Phone"), r.param("Verify")));
		server.on("register", r -> {
			String phone = r.param("Phone");
			a.requireVerified(phone, "1");
			if (store.userByPhone(phone) != null) {
				throw new Reply(1, "该手机号已注册");
			}
			String name = r.param("Name");
			if (name == null || name.trim().isEmpty()) {
				throw new Reply(1, "请填写姓名");
			}
			String pwd = checkNewPwd(r.param("Pwd"), r.param("RePwd"));
			User u = store.addUser(phone, pwd, name.trim(), "2");
			u.Image = r.param("Img") == null ? "" : r.param("Img");
			u.registrationID = r.param("registrationID");
			a.used(phone);
			return userData(u);
		});
		server.on("resetPwd", r -> {
			String phone = r.param("Phone");
			User u = store.userByPhone(phone);
			if (u == null) {
				throw new Reply(4, "用户不存在");
			}
			a.requireVerified(phone, "2");
			u.Pwd = checkNewPwd(r.param("Newpwd"), r.param("RePwd"));
			a.used(phone);
			return null;
		});
		server.on("updatePwd", r -> {
			User u = store.requireUser(r.param("Uid"));
			if (!u.Pwd.equals(r.param("Pwd"))) {
				throw new Reply(1, "原密码错误");
			}
			u.Pwd = checkNewPwd(r.param("Npwd"), r.param("RePwd"));
			return null;
		});
		server.on("logout", r -> {
			store.requireUser(r.param("Uid")).registrationID = null;
			return null;
		});
		server.on("pushSet", r -> {
			User u = store.requireUser(r.param("Uid"));
			String status = r.param("Status");
			if (!"0".equals(status) && !"1".equals(status)) {
				throw new Reply(1, "参数错误");
			}
			u.AllowPush = Integer.parseInt(status);
			return null;
		});
		server.on("changeValue", r -> {
			User u = store.requireUser(r.param("Uid"));
			if (!"1".equals(r.param("Type"))) {
				throw new Reply(1, "参数错误");
			}
			String name = r.param("Name");
			if (name == null || name.trim().isEmpty()) {
				throw new Reply(1, "姓名不能为空");
			}
			u.Name = name.trim();
			return null;
		});
		server.on("uploadHeadImage", r -> {
			User u = store.requireUser(r.param("Uid"));
			byte[] data = r.files.get("File");
			if (data == null) {
				throw new Reply(1, "没有上传文件");
			}
			String name = r.fileNames.get("File");
			int dot = name == null ? -1 : name.lastIndexOf('.');
			u.Image = server.saveUpload(data, dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : "jpg");
			Map<String, String> img = new LinkedHashMap<>();
			img.put("Path", u.Image);
			List<Map<String, String>> list = new ArrayList<>();
			list.add(img);
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("ImgList", list);
			return d;
		});
		server.on("writeBack", r -> {
			User u = store.requireUser(r.param("Uid"));
			String content = r.param("Content");
			if (content == null || content.trim().isEmpty()) {
				throw new Reply(1, "请填写反馈内容");
			}
			synchronized (a) {
				a.feedback.add(new String[] { u.Uid, content });
			}
			return null;
		});
		server.on("aboutUs", r -> {
			store.requireUser(r.param("Uid"));
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("Content", ABOUT_US);
			return d;
		});
		server.on("instruction", r -> {
			store.requireUser(r.param("Uid"));
			return FeedActions.page(a.instructions, r.param("Page"), "List", ins -> {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("InsId", ins[0]);
				m.put("Title", ins[1]);
				m.put("Content", ins[2]);
				return m;
			});
		});
	}

	private synchronized Object sendVerify(String phone, String type) throws Reply {
		if (phone == null || !phone.matches("1\\d{10}")) {
			throw new Reply(1, "手机号格式不正确");
		}
		User u = store.userByPhone(phone);
		if ("1".equals(type)) {
			if (u != null) {
				throw new Reply(1, "该手机号已注册");
			}
		} else if ("2".equals(type)) {
			if (u == null) {
				throw new Reply(1, "该手机号未注册");
			}
		} else {
			throw new Reply(1, "参数错误");
		}
		sentCodes.put(phone, new String[] { type, String.format("%06d", random.nextInt(1000000)) });
		verified.remove(phone);
		return null;
	}

	private synchronized Object checkVerify(String phone, String code) throws Reply {
		String[] sent = sentCodes.get(phone);
		if (sent == null || code == null || !sent[1].equals(code)) {
			throw new Reply(1, "验证码错误");
		}
		sentCodes.remove(phone);
		verified.put(phone, sent[0]);
		return null;
	}

	private synchronized void requireVerified(String phone, String type) throws Reply {
		if (phone == null || !type.equals(verified.get(phone))) {
			throw new Reply(1, "请先验证手机号");
		}
	}

	private synchronized void used(String phone) {
		verified.remove(phone);
	}

	/** 新密码：6 到 15 位，两次一致。 */
	private static String checkNewPwd(String pwd, String rePwd) throws Reply {
		if (pwd == null || pwd.length() < 6 || pwd.length() > 15) {
			throw new Reply(1, "密码长度为6-15位");
		}
		if (!pwd.equals(rePwd)) {
			throw new Reply(1, "两次输入的密码不一致");
		}
		return pwd;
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
