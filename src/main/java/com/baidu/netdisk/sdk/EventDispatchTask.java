/*
 * Carries one result, a session id, an action and a file list, so that SdkCallbackStub can post it
 * to a handler and ResultCallBack.onEvent runs on that handler's thread.
 */
package com.baidu.netdisk.sdk;

import java.util.List;

final class EventDispatchTask implements Runnable {


    private ResultCallBack callback;
    private String         sessionId;
    private String         action;
    /**
     * A raw list, passed on to onEvent unchanged.
     */
    private List           fileInfos;

    private SdkCallbackStub owner;

    EventDispatchTask(SdkCallbackStub owner, ResultCallBack callBack,
            String sessionId, String action, List list) {
        this.owner = owner;
        this.callback  = callBack;
        this.sessionId = sessionId;
        this.action    = action;
        this.fileInfos = list;
    }

    @Override
    public final void run() {
        this.callback.onEvent(sessionId, action, fileInfos);
    }
}
