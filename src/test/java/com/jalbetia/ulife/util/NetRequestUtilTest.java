package com.jalbetia.ulife.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.server.StandInServer;
import com.jalbetia.ulife.server.Store;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/** NetRequestUtil 经 xUtils 替身对后端替身发出的真实请求：multipart 上传与表单 POST。 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestUtilTest {

	private StandInServer server;

	/** 记下回调结果。 */
	static class Captured implements ResultInterface {
		String success;
		String fail;
		boolean cancelled;

		@Override
		public void onResultSuccess(String rev) {
			success = rev;
		}

		@Override
		public void onResultFail(String msg) {
			fail = msg;
		}

		@Override
		public void onResultCancelled() {
			cancelled = true;
		}
	}

	@Before
	public void setUp() {
		server = StandInServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitForReply(Captured c) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (c.success == null && c.fail == null && !c.cancelled && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadImgStoresFileAndServesItBack() throws Exception {
		byte[] bytes = new byte[5000];
		new Random(7).nextBytes(bytes);
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		Files.write(file.toPath(), bytes);

		Captured captured = new Captured();
		NetRequestUtil util = new NetRequestUtil(RuntimeEnvironment.getApplication());
		util.setResultInterface(captured);
		Map<String, String> map = new HashMap<>();
		map.put("Uid", server.store.userByPhone(Store.USER_PHONE).Uid);
		Map<String, File> fileMap = new HashMap<>();
		fileMap.put("File", file);
		util.requestParams(HttpRequest.HttpMethod.POST, "http://api.example/admin.php?c=Api&a=uploadImg", map, fileMap);
		waitForReply(captured);

		assertEquals(null, captured.fail);
		assertNotNull("no reply", captured.success);
		JsonObject reply = JsonParser.parseString(captured.success).getAsJsonObject();
		assertEquals(0, reply.get("RetCode").getAsInt());
		String path = reply.getAsJsonObject("Data").getAsJsonArray("ImgList").get(0).getAsJsonObject()
				.get("Path").getAsString();
		assertTrue(path, path.startsWith("/Uploads/"));

		HttpURLConnection conn = (HttpURLConnection) new URL("http://app.example" + path).openConnection();
		assertEquals(200, conn.getResponseCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		}
		assertArrayEquals(bytes, out.toByteArray());
	}

	@Test
	public void unknownActionGivesErrorEnvelope() throws Exception {
		Captured captured = new Captured();
		NetRequestUtil util = new NetRequestUtil(RuntimeEnvironment.getApplication());
		util.setResultInterface(captured);
		Map<String, String> map = new HashMap<>();
		map.put("Uid", "1");
		util.requestParams(HttpRequest.HttpMethod.POST, "http://api.example/admin.php?c=Api&a=noSuchAction", map);
		waitForReply(captured);

		assertNotNull("no reply", captured.success);
		JsonObject reply = JsonParser.parseString(captured.success).getAsJsonObject();
		assertNotEquals(0, reply.get("RetCode").getAsInt());
		assertFalse(reply.get("RetMsg").getAsString().isEmpty());
	}
}
