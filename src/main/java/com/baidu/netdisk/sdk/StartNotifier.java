/*
 * Runnable that reports the start of a request to its callback, passing the request's action and
 * the session id. Both callback and info must be non-null.
 */
package com.baidu.netdisk.sdk;

final class StartNotifier implements Runnable {

    private NetDiskSDK.ActionRequest info;
    private String sessionId;
    private ResultCallBack callback;
    private NetDiskSDK sdk;
    
    StartNotifier(NetDiskSDK sdk, ResultCallBack callback, NetDiskSDK.ActionRequest info, String sessionId) {
        this.sdk = sdk;
        this.callback = callback;
        this.info = info;
        this.sessionId = sessionId;
    }
    
    @Override
    public void run(){
        callback.onStart(info.action, sessionId);
    }
}
