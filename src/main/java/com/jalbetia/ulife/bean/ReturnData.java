/*
 * Outer reply wrapper filled by Gson. RetCode is a primitive, so a reply without it reads as 0.
 */
package com.jalbetia.ulife.bean;

/**
 * 接口返回的外层数据
 */
public class ReturnData {
    private int RetCode;// 0成功，3账号冻结，4用户不存在
    private String RetMsg;// 提示信息
    private Data Data;// 数据

    public int getRetCode() {
        return RetCode;
    }

    public String getRetMsg() {
        return RetMsg;
    }

    public Data getData() {
        return Data;
    }
}
