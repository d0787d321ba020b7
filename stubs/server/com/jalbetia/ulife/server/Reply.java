package com.jalbetia.ulife.server;

/**
 * 后端替身：action 抛出它，回复 {"RetCode":code,"RetMsg":msg,"Data":{}}。
 */
public class Reply extends Exception {

	public final int code;
	public final String msg;

	public Reply(int code, String msg) {
		super(code + " " + msg);
		this.code = code;
		this.msg = msg == null ? "" : msg;
	}
}
