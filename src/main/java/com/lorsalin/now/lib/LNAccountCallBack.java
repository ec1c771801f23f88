/*
 * Receives the single pass or fail result of one login request.
 */
package com.lorsalin.now.lib;

public interface LNAccountCallBack {

    void onFinish(boolean success);
}
