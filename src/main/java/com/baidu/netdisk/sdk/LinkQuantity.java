/*
 * Maps one and multiple links to the codes 1 and 2, read with getValue.
 */
package com.baidu.netdisk.sdk;

public enum LinkQuantity {
    ONE(1), MULTI(2);

    private final int value;

    LinkQuantity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
