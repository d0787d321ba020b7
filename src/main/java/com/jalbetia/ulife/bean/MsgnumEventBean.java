/*
 * Wraps a single message count in an object; the constructor always sets it.
 */
package com.jalbetia.ulife.bean;

public class MsgnumEventBean {
    private int msgNum = 0;

    public MsgnumEventBean(int msgNum) {
        this.msgNum = msgNum;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }
}
