package com.umeng.socialize.media;

/**
 * Stand-in for the UMeng share SDK: a web page to share.
 */
public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }
}
