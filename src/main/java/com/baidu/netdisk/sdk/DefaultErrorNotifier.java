/*
 * Runnable that reports a generic failure, an empty session id with code -1, to the callback held
 * by a binding thread.
 */
package com.baidu.netdisk.sdk;

final class DefaultErrorNotifier implements Runnable {

    private NetDiskSDK.BindingThread holder;
    
    DefaultErrorNotifier(NetDiskSDK.BindingThread holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.callback.onError("", -1);
    }

}
