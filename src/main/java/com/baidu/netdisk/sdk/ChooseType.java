/*
 * Maps single and multiple choice to the codes 1 and 2, read with getValue.
 */
package com.baidu.netdisk.sdk;

public enum ChooseType {
    SINGLE_CHOOSE(1), MULTI_CHOOSE(2);

    private final int value;

    ChooseType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
