/*
 * Wraps a TypedResultInterface for one request and remembers the connType it was created with.
 * Each of the three callbacks first sets that connType on the target and then forwards the same
 * call, so while the target handles a result its connType is the one of the request that produced
 * it.
 */
package com.jalbetia.ulife.util;

import com.jalbetia.ulife.interfaces.ResultInterface;
import com.jalbetia.ulife.interfaces.TypedResultInterface;

/**
 * 一个请求一个回调：记住发出请求时的 connType，结果交给界面之前先把它交还，
 * 这样前一个请求还没回来时又发了别的请求，前一个的结果也不会按后一个的类型处理
 */
public class TypedResult implements ResultInterface {
    private final TypedResultInterface target;
    private final int connType;

    public TypedResult(TypedResultInterface target, int connType) {
        this.target = target;
        this.connType = connType;
    }

    @Override
    public void onResultSuccess(String rev) {
        // The order matters: the type is set before the target sees the result.
        target.setConnType(connType);
        target.onResultSuccess(rev);
    }

    @Override
    public void onResultFail(String msg) {
        target.setConnType(connType);
        target.onResultFail(msg);
    }

    @Override
    public void onResultCancelled() {
        target.setConnType(connType);
        target.onResultCancelled();
    }
}
