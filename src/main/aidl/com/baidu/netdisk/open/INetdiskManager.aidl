package com.baidu.netdisk.open;

import com.baidu.netdisk.open.ICallback;

interface INetdiskManager {
    void setCallback(ICallback callback, String content);
}
