/*
 * Runnable that, while holding the NetDiskSDK lock, makes sure a connection to the host service
 * exists and then launches the host's get-list activity under a newly generated session id. If no
 * connection exists, it binds one and blocks on a latch until the latch is released. A connection
 * that is still null afterwards is reported through onError. After a successful launch, the
 * callback is registered under the session id and onStart fires, so later results can be routed
 * back by id.
 */
package com.baidu.netdisk.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

final class DlinkTask implements Runnable {

    private NetDiskSDK sdk;

    private Context context;

    private JSONObject params;

    private ResultCallBack callback;

    DlinkTask(NetDiskSDK sdk, Context context, JSONObject params,
                     ResultCallBack callback) {
        this.sdk = sdk;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }
    
    @Override
    public final void run() {
        String sessionId = null;
        synchronized (sdk) {
            //check connectiong
            if(sdk.connection == null){
                Intent connectionIntent = new Intent()
                .setClassName(NetDiskSDK.PACKAGE_NAME, NetDiskSDK.OPEN_SERVICE_CLASS);
                CountDownLatch latch = new CountDownLatch(1);
                sdk.connection = sdk.new ManagerConnection(context.getApplicationContext(), latch);
                // If bindService refuses, clear the connection and release the latch at once so
                // the await below cannot block forever.
                if (!context.getApplicationContext().bindService(connectionIntent,
                        sdk.connection, Context.BIND_AUTO_CREATE)) {
                    sdk.connection = null;
                    latch.countDown();
                }
                try {
                    // An interrupt is only logged, and the null check below still decides whether
                    // to continue.
                    latch.await();
                } catch (InterruptedException e) {
                    SdkLogger.error("NetDiskSDK", e.getMessage() , e);
                }
                if (sdk.connection == null) {
                    if (callback != null) {
                        // sessionId is still null here because no id has been generated yet.
                        callback.onError(sessionId, -1);
                    }
                    return;
                }
            }
            
                SdkLogger.info("NetDiskSDK", "连接成功！");
                sessionId = UUID.randomUUID().toString();
                Intent intent = new Intent(NetDiskSDK.ACTION_GET_LIST);
                intent.setType(NetDiskSDK.MIME_TYPE_FILE);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ReceiverDlinkDataCreator dataCreator = new ReceiverDlinkDataCreator(params);
                intent.putExtra(NetDiskSDK.EXTRA_DATA, dataCreator.buildRequest(sessionId, context, null));
                try {
                    context.startActivity(intent);
                    // Registered only after startActivity succeeds, so a missing activity leaves
                    // no entry in callbacks.
                    sdk.callbacks.put(sessionId, callback);
                    // 触发onStart事件
                    if (callback != null) {
                        callback.onStart(NetDiskSDK.ACTION_GET_LIST, sessionId);
                    }
                } catch (ActivityNotFoundException ex) {
                    // 触发onError事件
                    if (callback != null) {
                        callback.onError(sessionId, -1);
                    }
                }
                
                if(sdk.pendingSessions != null)
                    sdk.pendingSessions.add(sessionId);
        }
    }
}
