/*
 * EventBus message with an int type and an optional JSONObject. The one-argument constructor
 * leaves data null, and no getter exposes data.
 */
package com.jalbetia.ulife.bean;

import org.json.JSONObject;

/**
 * EventBus消息：type区分事件，data为推送附带的数据
 */
public class UseClickEventBean {
    private int type;
    // DiscoverFragment通过Gson按字段名“data”读取
    private JSONObject data;

    public UseClickEventBean(int type) {
        this.type = type;
    }

    public UseClickEventBean(int type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }
}
