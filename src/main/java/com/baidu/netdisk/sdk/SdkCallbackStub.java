/*
 * Receives error and result callbacks over ICallback and forwards each one to the ResultCallBack
 * that the owning NetDiskSDK registered for that session. Sessions missing from pendingSessions
 * are ignored. Delivery goes through sdk.handler, so the callback runs on that handler's thread
 * and not on the binder thread that made the call.
 */
package com.baidu.netdisk.sdk;

import android.os.RemoteException;

import com.baidu.netdisk.open.FileInfo;
import com.baidu.netdisk.open.ICallback;

import java.util.List;

final class SdkCallbackStub extends ICallback.Stub {

    private NetDiskSDK sdk;

    SdkCallbackStub(NetDiskSDK netDiskSDK) {
        sdk = netDiskSDK;
    }


    @Override
    public final void onError(String sessionId, int reason) throws RemoteException {
        if(!sdk.pendingSessions.contains(sessionId)) {
             return;
        }

        SdkLogger.info("NetDiskSDK", "receive Error : SessionId " + sessionId
                + " reason [" + reason + "]");

        if (sdk.callbacks != null && sdk.callbacks.containsKey(sessionId)) {

            ResultCallBack callBack = sdk.callbacks.get(sessionId);
            // Nothing is delivered when no callback is registered or the handler is null; the
            // event is then only logged.
            if (callBack != null && sdk.handler != null) {

                    sdk.handler.post(new ErrorDispatchTask(this, callBack, sessionId, reason));

            }


        } 


    }

    @Override
    public final void onResult(String sessionId, String action, List<FileInfo> list)
            throws RemoteException {
        if(!sdk.pendingSessions.contains(sessionId)) {
             return;
        }

        SdkLogger.info("NetDiskSDK", "receive result : SessionId "
                + sessionId + " Action [" + action + "] fileInfo " + list);

        if (sdk.callbacks != null && sdk.callbacks.containsKey(sessionId)) {

            ResultCallBack callBack = sdk.callbacks.get(sessionId);
            if (callBack != null && sdk.handler != null) {

                    sdk.handler.post(new EventDispatchTask(this, callBack, sessionId, action, list));
            }

        } 
    }
}
