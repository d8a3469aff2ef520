/*
 * Maps document, picture, video, music and other to the codes 1 through 5, read with getValue.
 */
package com.baidu.netdisk.sdk;

public enum FileCategory {
    DOCUMENT(1), PICTURE(2), VIDEO(3), MUSIC(4), OTHER(5);

    private final int value;

    FileCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
