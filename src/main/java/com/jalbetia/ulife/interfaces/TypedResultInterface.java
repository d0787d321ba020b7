package com.jalbetia.ulife.interfaces;

/**
 * 按 connType 处理结果的界面：结果交给它之前，先把发出该请求时的 connType 交还给它（见 TypedResult）
 */
public interface TypedResultInterface extends ResultInterface {
    /**
     * Called with the request's connType right before each onResult* call.
     */
    void setConnType(int connType);
}
