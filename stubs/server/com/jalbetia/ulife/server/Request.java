package com.jalbetia.ulife.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 后端替身收到的一次请求：查询串、urlencoded 正文和 multipart 字段合在 params 里；
 * 上传的文件按字段名放在 files，原文件名放在fileNames。secure：是否经 TLS（https）到达。
 */
public class Request {

	public final String action;
	public final boolean secure;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final Map<String, String> fileNames = new LinkedHashMap<>();

	Request(String action, boolean secure) {
		this.action = action;
		this.secure = secure;
	}

	/** 参数值，没有时为 null。 */
	public String param(String name) {
		return params.get(name);
	}
}
