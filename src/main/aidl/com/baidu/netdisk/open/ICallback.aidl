package com.baidu.netdisk.open;

import com.baidu.netdisk.open.FileInfo;

interface ICallback {
    void onError(String sessionId, int reason);
    void onResult(String sessionId, String action, in List<FileInfo> list);
}
