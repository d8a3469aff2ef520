package com.baidu.netdisk.open;

parcelable FileInfo;
