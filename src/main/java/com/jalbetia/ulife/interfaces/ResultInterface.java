/*
 * Callback reporting a string result, a failure message, or cancellation.
 */
package com.jalbetia.ulife.interfaces;

public interface ResultInterface {
    void onResultSuccess(String rev);

    void onResultFail(String msg);

    void onResultCancelled();
}
