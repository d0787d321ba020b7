package com.jalbetia.ulife.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 替身：app 的后端（http://<host>/admin.php?c=Api&a=<action>，本环境拿不到）。JDK HttpServer 跑在 127.0.0.1 的临时端口，
 * start() 把 http.proxyHost/http.proxyPort 指向它，app 的请求（任意 host）就以绝对 URI 到达这里，按查询串的 a= 分派。
 * 回复 {"RetCode":0,"RetMsg":"ok","Data":...}；action 抛 Reply 给出错误码。上传的文件存在内存里，
 * 在 saveUpload 返回的 /Uploads/... 路径上（任意 host）取回。
 * 新的 action 组：写一个带 static install(StandInServer) 的类（见 UploadActions），在 installActions() 里加一行。
 */
public class StandInServer {

	public final Store store;
	private final HttpServer http;
	private final Map<String, Action> actions = new ConcurrentHashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final AtomicInteger uploadCount = new AtomicInteger();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** 收到的每个 action 请求，按到达顺序（测试用来确认某个界面重新请求了）。 */
	public final java.util.List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<>();

	private StandInServer(Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
	}

	/** 用种子数据启动，并让本 JVM 的 HTTP 请求经由它。 */
	public static StandInServer start() {
		StandInServer s;
		try {
			s = new StandInServer(Store.seeded());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.installActions();
		s.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("http.nonProxyHosts", "");
		return s;
	}

	private void installActions() {
		UploadActions.install(this);
		AccountActions.install(this);
		FeedActions.install(this);
		PublishActions.install(this);
		ContactActions.install(this);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** 注册（或替换）一个 action。 */
	public void on(String action, Action a) {
		actions.put(action, a);
	}

	/** 已注册的 action，没有时为 null（测试换掉一个 action 后再装回来）。 */
	public Action action(String action) {
		return actions.get(action);
	}

	/** 存下上传的文件，返回取回它的路径 /Uploads/<n>.<ext>。 */
	public String saveUpload(byte[] data, String ext) {
		String path = "/Uploads/" + uploadCount.incrementAndGet() + "." + ext;
		uploads.put(path, data);
		return path;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath() == null ? "" : uri.getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/Uploads/")) {
				byte[] data = uploads.get(path);
				if (data == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					String type = URLConnection.guessContentTypeFromName(path);
					send(ex, 200, type != null ? type : "application/octet-stream", data);
				}
				return;
			}
			Map<String, String> query = new LinkedHashMap<>();
			parseForm(uri.getRawQuery(), query);
			Request r = new Request(query.get("a"));
			r.params.putAll(query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, boundary(type), r);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), r.params);
			}
			received.add(r);
			Map<String, Object> reply = new LinkedHashMap<>();
			Action a = r.action == null ? null : actions.get(r.action);
			try {
				if (a == null) {
					throw new Reply(1, "未知接口: " + r.action);
				}
				Object data = a.handle(r);
				reply.put("RetCode", 0);
				reply.put("RetMsg", "ok");
				reply.put("Data", data != null ? data : new LinkedHashMap<>());
			} catch (Reply e) {
				reply.put("RetCode", e.code);
				reply.put("RetMsg", e.msg);
				reply.put("Data", new LinkedHashMap<>());
			}
			send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq >= 0 ? pair.substring(0, eq) : pair;
			String v = eq >= 0 ? pair.substring(eq + 1) : "";
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private static String boundary(String contentType) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (!m.find()) {
			throw new IllegalArgumentException("multipart without boundary: " + contentType);
		}
		return m.group(1).trim();
	}

	/** 解析 multipart/form-data：普通字段进 params，带 filename 的进 files / fileNames。 */
	private static void parseMultipart(byte[] body, String boundary, Request r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		if (pos < 0) {
			return;
		}
		pos += delim.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			pos += 2; // 分隔行后的 \r\n
			int he = indexOf(body, headerEnd, pos);
			if (he < 0) {
				return;
			}
			String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
			int start = he + headerEnd.length;
			int end = indexOf(body, next, start);
			if (end < 0) {
				return;
			}
			byte[] content = new byte[end - start];
			System.arraycopy(body, start, content, 0, content.length);
			String disposition = null;
			for (String line : headers.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					disposition = line.substring(line.indexOf(':') + 1);
				}
			}
			if (disposition != null) {
				Matcher name = NAME.matcher(disposition);
				Matcher file = FILENAME.matcher(disposition);
				if (name.find()) {
					if (file.find()) {
						r.files.put(name.group(1), content);
						r.fileNames.put(name.group(1), file.group(1));
					} else {
						r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = end + next.length;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
