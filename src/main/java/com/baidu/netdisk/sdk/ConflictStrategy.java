/*
 * Maps overwrite, rename and skip to the codes 1, 2 and 3, read with getValue.
 */
package com.baidu.netdisk.sdk;

public enum ConflictStrategy {
    OVERWRITE(1), RENAME(2), SKIP(3);

    private final int value;

    ConflictStrategy(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
