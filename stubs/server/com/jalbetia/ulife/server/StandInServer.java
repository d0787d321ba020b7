package com.jalbetia.ulife.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * 替身：app 的后端（https://<host>/admin.php?c=Api&a=<action>，本环境拿不到）。JDK HttpsServer 跑在 127.0.0.1 的临时端口，
 * 前面一个 CONNECT 入口：start() 把 https.proxyHost/https.proxyPort 指向入口，app 的 https 请求（任意 host）经隧道到达
 * HttpsServer；证书是启动时用 JDK 的 keytool 自签的（SubjectAltName 列出 app 用到的各 host），只有 start() 给本 JVM 设的
 * 默认 SSLSocketFactory 信任它，主机名照常校验。图片等 http 请求经 http.proxyHost/http.proxyPort 以绝对 URI 到达同一处理的
 * JDK HttpServer。按查询串的 a= 分派。
 * 回复 {"RetCode":0,"RetMsg":"ok","Data":...}；action 抛 Reply 给出错误码。上传的文件存在内存里，
 * 在 saveUpload 返回的 /Uploads/... 路径上（任意 host）取回。
 * 新的 action 组：写一个带 static install(StandInServer) 的类（见 UploadActions），在 installActions() 里加一行。
 */
public class StandInServer {

	public final Store store;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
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
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls().server));
		https.createContext("/", this::serve);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
	}

	/** app 代码里出现的后端 host，都写进证书的 SubjectAltName。 */
	private static final String[] HOSTS = { "api.example", "api.service.example", "app.example", "app-host.example",
			"app-server.example", "files.example", "ulife.example" };

	/** 服务端用的 SSLContext（自签证书和私钥），和只信任这张证书的客户端 SSLContext。 */
	private static final class Tls {
		final SSLContext server;
		final SSLContext client;

		Tls(SSLContext server, SSLContext client) {
			this.server = server;
			this.client = client;
		}
	}

	private static Tls tls;

	/** 第一次用时用 JDK 的 keytool 生成自签证书（临时 PKCS12 文件，读入后删掉），之后都用它。 */
	private static synchronized Tls tls() throws IOException {
		if (tls != null) {
			return tls;
		}
		char[] pass = UUID.randomUUID().toString().toCharArray();
		Path dir = Files.createTempDirectory("standin-tls");
		Path file = dir.resolve("standin.p12");
		StringBuilder san = new StringBuilder("SAN=");
		for (String h : HOSTS) {
			san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
		}
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-noprompt", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "7", "-dname", "CN=ulife stand-in", "-ext", san.toString(),
				"-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(pass),
				"-keypass", new String(pass)).redirectErrorStream(true).start();
		String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(file)) {
				keys.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, pass);
			SSLContext server = SSLContext.getInstance("TLS");
			server.init(kmf.getKeyManagers(), null, null);

			Certificate cert = keys.getCertificate("standin");
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry("standin", cert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			SSLContext client = SSLContext.getInstance("TLS");
			client.init(null, tmf.getTrustManagers(), null);
			tls = new Tls(server, client);
			return tls;
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		} finally {
			Files.deleteIfExists(file);
			Files.deleteIfExists(dir);
		}
	}

	/** 用种子数据启动，并让本 JVM 的 HTTP 和 HTTPS 请求经由它（HTTPS 只信任它的证书）。 */
	public static StandInServer start() {
		StandInServer s;
		try {
			s = new StandInServer(Store.seeded());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.installActions();
		s.http.start();
		s.https.start();
		Thread accept = new Thread(s::acceptTunnels, "stand-in CONNECT");
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(s.tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.client.getSocketFactory());
		return s;
	}

	/** CONNECT 入口：每个连接读掉 CONNECT 请求头（目标 host 不论），答 200，然后和 HttpsServer 互相转送字节。 */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				Thread t = new Thread(() -> openTunnel(client), "stand-in tunnel");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return; // stop() 关掉了入口
			}
		}
	}

	private void openTunnel(Socket client) {
		try (Socket c = client; Socket server = new Socket("127.0.0.1", https.getAddress().getPort())) {
			c.setTcpNoDelay(true);
			server.setTcpNoDelay(true);
			InputStream in = c.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			OutputStream out = c.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			Thread up = new Thread(() -> {
				try {
					in.transferTo(server.getOutputStream());
					server.shutdownOutput();
				} catch (IOException e) {
					// 另一头已关闭
				}
			}, "stand-in tunnel up");
			up.setDaemon(true);
			up.start();
			server.getInputStream().transferTo(out);
		} catch (IOException e) {
			// 连接中断：隧道随之关闭
		}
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
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		if (String.valueOf(tunnel.getLocalPort()).equals(System.getProperty("https.proxyPort"))) {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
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
			Request r = new Request(query.get("a"), ex instanceof HttpsExchange);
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
