/*
 * RC4 stream cipher whose key comes from a native library loaded in the static initializer. The
 * key is fetched once and kept in a static field shared by all instances. encryptString handles
 * strings, narrowing each character to one byte, and encrypt handles byte arrays. Both run key
 * scheduling and keystream generation afresh on each call, so equal input gives equal output.
 */
package com.baidu.netdisk.sdk;

import android.text.TextUtils;

class RC4 {
    /**
     * Shared by every instance and filled lazily by getKey.
     */
    private static String cachedKey = "";

    /**
     * Implemented in the library loaded by the static block.
     */
    private native String convertToRC4Key();
    
    private String getKey() {
    	if (TextUtils.isEmpty(cachedKey)) {
    		cachedKey = convertToRC4Key();
    	}
    	return cachedKey;
    }

    /**
     * Key scheduling permutes the identity table 0..255 using the key's characters, cast to bytes
     * and repeated cyclically. The key must be non-empty, since its length is a divisor.
     */
    private static byte[] transformWithKey(String plain, String key) {
        int[] originalArray = new int[256];
        byte[] changeArray = new byte[256];
        for (short i = 0; i < 256; i++) {
            originalArray[i] = i;
        }

        for (short i = 0; i < 256; i++) {
            changeArray[i] = (byte) key.charAt(i % key.length());
        }

        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + originalArray[i] + changeArray[i]) % 256;
            int temp = originalArray[i];
            originalArray[i] = originalArray[j];
            originalArray[j] = temp;
        }

        // Each character is XORed with the next keystream value and narrowed to its low 8 bits, so
        // output length equals character count: "ab" gives 2 bytes.
        char plainChars[] = plain.toCharArray();
        byte[] returnMessage = new byte[plainChars.length];
        int x = 0, y = 0;
        for (int i = 0; i < plainChars.length; i++) {
            x++;
            x %= 256;
            y = (y + originalArray[x]) % 256;

            int temp = originalArray[x];
            originalArray[x] = originalArray[y];
            originalArray[y] = temp;
            char cipher = plainChars[i];
            char tmp = (char) originalArray[(originalArray[x] + originalArray[y]) % 256];
            cipher ^= tmp;
            returnMessage[i] = (byte) cipher;

        }

        return returnMessage;
    }
    
    /**
     * The same scheduling as transformWithKey. Because XOR is its own inverse, running output
     * through again with the same key restores the input.
     */
    private static byte[] transformBytesWithKey(byte []plainText, String key) {
        int[] originalArray = new int[256];
        byte[] changeArray = new byte[256];
        for (short i = 0; i < 256; i++) {
            originalArray[i] = i;
        }
        
        for (short i = 0; i < 256; i++) {
            changeArray[i] = (byte) key.charAt(i % key.length());
        }

        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + originalArray[i] + changeArray[i]) % 256;
            int temp = originalArray[i];
            originalArray[i] = originalArray[j];
            originalArray[j] = temp;
        }
        
        byte[] returnMessage = new byte[plainText.length];
        int x = 0, y = 0;
        for (int i = 0; i < plainText.length; i++) {
            x++;
            x %= 256;
            y = (y + originalArray[x]) % 256;
            
            int temp = originalArray[x];
            originalArray[x] = originalArray[y];
            originalArray[y] = temp;
            char cipher = (char) plainText[i];
            char tmp = (char) originalArray[(originalArray[x] + originalArray[y]) % 256];
            cipher ^= tmp;
            returnMessage[i] = (byte) cipher;
            
        }

        return returnMessage;
    }

    final byte[] encryptString(String plain) {
    	return transformWithKey(plain, getKey());
    }
    
    public final byte[] encrypt(byte []plainText) {
    	return transformBytesWithKey(plainText, getKey());
    }

    static {
        // Loaded when the class initializes, before any native call can run.
        System.loadLibrary("BDRC4_V1_1");
    }
}
