package com.jalbetia.ulife.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.ulife.ServerTestCase;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.server.Store;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** NetRequestUtil 经 xUtils 替身对后端替身发出的真实请求：multipart 上传、表单 POST 与带查询串的 GET。 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestUtilTest extends ServerTestCase {

	/** 发出请求，等 ResultInterface 收到回复，返回其中的 Data。 */
	private JsonObject request(HttpRequest.HttpMethod method, String action, Map<String, String> map, Map<String, File> files) {
		List<String> replies = new ArrayList<>();
		NetRequestUtil util = new NetRequestUtil(context);
		util.setResultInterface(into(replies));
		util.requestParams(method, "http://api.example/admin.php?c=Api&a=" + action, map, files);
		waitFor(() -> !replies.isEmpty());
		String reply = replies.get(0);
		JsonObject json = JsonParser.parseString(reply).getAsJsonObject();
		assertEquals(reply, 0, json.get("RetCode").getAsInt());
		return json.getAsJsonObject("Data");
	}

	@Test
	public void uploadsAFileAndGetsItBack() throws Exception {
		byte[] bytes = new byte[5000];
		new Random(7).nextBytes(bytes);
		File file = File.createTempFile("photo", ".jpg");
		Files.write(file.toPath(), bytes);
		Map<String, String> map = new HashMap<>();
		map.put("Uid", server.store.userByPhone(Store.USER_PHONE).Uid);
		Map<String, File> files = new HashMap<>();
		files.put("File", file);

		String path = request(HttpRequest.HttpMethod.POST, "uploadImg", map, files)
				.getAsJsonArray("ImgList").get(0).getAsJsonObject().get("Path").getAsString();
		assertTrue(path, path.startsWith("/Uploads/"));
		try (InputStream in = new URL("http://app.example" + path).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void sharedRequestUtilAnswersEachCallerItsOwnRequest() {
		List<String> first = new ArrayList<>();
		List<String> second = new ArrayList<>();
		NetRequestRequestUtil util = NetRequestRequestUtil.getInstance();
		util.setResultInterface(into(first));
		util.requestParams(HttpRequest.HttpMethod.POST, "http://api.example/admin.php?c=Api&a=login", login(Store.USER_PHONE));
		// 第二个调用方在第一个请求回来之前换上自己的回调
		util.setResultInterface(into(second));
		util.requestParams(HttpRequest.HttpMethod.POST, "http://api.example/admin.php?c=Api&a=login", login(Store.MASTER_PHONE));
		waitFor(() -> first.size() + second.size() == 2);
		assertEquals(1, first.size());
		assertTrue(first.get(0), first.get(0).contains("\"Uid\":\"" + server.store.userByPhone(Store.USER_PHONE).Uid + "\""));
		assertTrue(second.get(0), second.get(0).contains("\"Uid\":\"" + server.store.userByPhone(Store.MASTER_PHONE).Uid + "\""));
	}

	private static Map<String, String> login(String phone) {
		Map<String, String> map = new HashMap<>();
		map.put("Account", phone);
		map.put("Pwd", Store.SEED_PWD);
		return map;
	}

	/** 把收到的回复（失败时为 "fail: " + 原因）记进 replies。 */
	private static ResultInterface into(List<String> replies) {
		return new ResultInterface() {
			public void onResultSuccess(String rev) {
				replies.add(rev);
			}

			public void onResultFail(String msg) {
				replies.add("fail: " + msg);
			}

			public void onResultCancelled() {
			}
		};
	}

	@Test
	public void sendsFormsAndQueryStrings() {
		Map<String, String> map = login(Store.USER_PHONE);
		String uid = server.store.userByPhone(Store.USER_PHONE).Uid;
		assertEquals(uid, request(HttpRequest.HttpMethod.POST, "login", map, null).get("Uid").getAsString());
		assertEquals(uid, request(HttpRequest.HttpMethod.GET, "login", map, null).get("Uid").getAsString());
	}
}
