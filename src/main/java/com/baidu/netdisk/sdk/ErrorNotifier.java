/*
 * Runnable that, when run, reports error code -1 for the stored session id to the stored result
 * callback, which must be non-null.
 */
package com.baidu.netdisk.sdk;

final class ErrorNotifier implements Runnable {

    private String sessionId;
    private ResultCallBack callback;
    private NetDiskSDK sdk;
    
    ErrorNotifier(NetDiskSDK sdk, ResultCallBack callback, String sessionId) {
        this.sdk = sdk;
        this.callback = callback;
        this.sessionId = sessionId;
    }
    
    @Override
    public void run(){
        callback.onError(sessionId, -1);
    }
}
