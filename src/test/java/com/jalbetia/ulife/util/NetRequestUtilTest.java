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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** NetRequestUtil 经 xUtils 替身对后端替身发出的真实请求：multipart 上传、表单 POST 与带查询串的 GET。 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestUtilTest extends ServerTestCase {

	private String reply;

	/** 发出请求，等 ResultInterface 收到回复，返回其中的 Data。 */
	private JsonObject request(HttpRequest.HttpMethod method, String action, Map<String, String> map, Map<String, File> files) {
		reply = null;
		NetRequestUtil util = new NetRequestUtil(context);
		util.setResultInterface(new ResultInterface() {
			public void onResultSuccess(String rev) {
				reply = rev;
			}

			public void onResultFail(String msg) {
				reply = "fail: " + msg;
			}

			public void onResultCancelled() {
			}
		});
		util.requestParams(method, "http://api.example/admin.php?c=Api&a=" + action, map, files);
		waitFor(() -> reply != null);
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
	public void sendsFormsAndQueryStrings() {
		Map<String, String> map = new HashMap<>();
		map.put("Account", Store.USER_PHONE);
		map.put("Pwd", Store.SEED_PWD);
		String uid = server.store.userByPhone(Store.USER_PHONE).Uid;
		assertEquals(uid, request(HttpRequest.HttpMethod.POST, "login", map, null).get("Uid").getAsString());
		assertEquals(uid, request(HttpRequest.HttpMethod.GET, "login", map, null).get("Uid").getAsString());
	}
}
