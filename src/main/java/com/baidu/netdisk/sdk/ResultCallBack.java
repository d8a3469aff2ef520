package com.baidu.netdisk.sdk;

import com.baidu.netdisk.open.FileInfo;

import java.util.List;

/**
 * Result of one SDK request; every method is called on the UI thread.
 */
public interface ResultCallBack {
    void onStart(String action, String sessionId);

    void onError(String sessionId, int reason);

    void onEvent(String sessionId, String action, List<FileInfo> list);
}
