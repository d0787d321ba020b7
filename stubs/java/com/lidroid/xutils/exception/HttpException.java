package com.lidroid.xutils.exception;

/**
 * 替身：xUtils 2 的 HttpException（本环境拿不到 xUtils 2）。请求失败（非 2xx 或 IO 错误）时交给 onFailure。
 */
public class HttpException extends Exception {

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
