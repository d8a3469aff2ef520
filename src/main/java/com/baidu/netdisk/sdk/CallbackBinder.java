/*
 * Binder stub whose setCallback parses the JSON content through the owning SDKService, validates
 * it, and passes the parameters to the NetDiskSDK singleton to connect and send the request, with
 * the service as the result listener.
 */
package com.baidu.netdisk.sdk;

import android.os.RemoteException;

import com.baidu.netdisk.open.ICallback;
import com.baidu.netdisk.open.INetdiskManager;

import org.json.JSONObject;

final class CallbackBinder extends INetdiskManager.Stub {
    
    private SDKService service;
    
    CallbackBinder(SDKService service) {
        this.service = service;
    }

    @Override
    public void setCallback(ICallback callback, String content)
            throws RemoteException {
        SdkLogger.debug("SDKService", "mBinder:" + this);
        SdkLogger.debug("SDKService", "content:" + content);
        final JSONObject params = service.parseData(content);
        // Invalid parameters end the call silently, and no error reaches the caller.
        if (!service.checkParams(params)) {
            SdkLogger.debug("SDKService", "setCallback参数不合法");
            return;
        }

        SdkLogger.debug("SDKService", "params : " + params.toString());

        NetDiskSDK sdk = NetDiskSDK.getInstance();
        sdk.connectAndRequest(service.getApplicationContext(),
                params, service);
    }
}
