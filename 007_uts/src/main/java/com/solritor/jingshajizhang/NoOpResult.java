/*
 * Gives methods that need a MethodChannel.Result a way to run when no Flutter call is waiting for
 * the answer.
 */
package com.solritor.jingshajizhang;

import io.flutter.plugin.common.MethodChannel;

// 忽略所有回传内容的结果回调
public final class NoOpResult implements MethodChannel.Result {
    @Override
    public void success(Object result) {
    }
    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
    }
    @Override
    public void notImplemented() {
    }
}
