/*
 * Callback for network request outcomes, tagged with an int identifying the request type.
 */
package com.jalbetia.ulife.interfaces;

public interface NetRequestReturnInterface {
    void onResultSuccess(String rev, int type);

    void onResultFail(String msg, int type);

    void onNetResultCancelled();
}
