package com.lidroid.xutils.http;

/**
 * 替身：xUtils 2 的 ResponseInfo（本环境拿不到 xUtils 2）。result 为响应正文。
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
