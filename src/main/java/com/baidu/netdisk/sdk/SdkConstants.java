/*
 * Holds private static defaults for the host package, retry count and protocol version.
 */
package com.baidu.netdisk.sdk;

final class SdkConstants {
    
    static private String hostPackage = "com.baidu.netdisk";
    
    static private int retryCount = 3;
    
    static private int protocolVersion = 435;
    
}
