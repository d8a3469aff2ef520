/*
 * Carries one error, a session id and a code, so that SdkCallbackStub can post it to a handler and
 * ResultCallBack.onError runs on that handler's thread.
 */
package com.baidu.netdisk.sdk;

final class ErrorDispatchTask implements Runnable {

    private ResultCallBack callback;
    private String         sessionId;
    private int            errorCode;

    private SdkCallbackStub owner;

    ErrorDispatchTask(SdkCallbackStub owner,
            ResultCallBack callBack, String sessionId, int errorCode) {
        this.owner = owner;
        this.callback  = callBack;
        this.sessionId = sessionId;
        this.errorCode  = errorCode;
    }


    @Override
    public final void run() {

        this.callback.onError(sessionId, errorCode);
    }

}
