package com.lidroid.xutils.http.client;

/**
 * 替身：xUtils 2 的 HttpRequest（本环境拿不到 xUtils 2）。按调用方所用写成，只留请求方式枚举。
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
