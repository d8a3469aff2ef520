package com.umeng.socialize.shareboard;

/**
 * Stand-in for the UMeng share SDK: how the share board looks.
 */
public class ShareBoardConfig {
    private boolean indicatorVisible = true;

    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        indicatorVisible = visible;
        return this;
    }
}
