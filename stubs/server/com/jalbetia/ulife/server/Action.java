package com.jalbetia.ulife.server;

/**
 * 后端替身的一个接口（a=<action>）：返回值作为 Data（null 时为 {}）；throw new Reply(code, msg) 给出错误回复。
 */
public interface Action {
	Object handle(Request r) throws Reply;
}
