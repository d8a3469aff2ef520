package com.baidu.netdisk.sdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class Base64Util {

    private static final String TAG = "Base64";

    private static String[] ALPHABET = { "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/" };


    /**
     * translates an ascii code to its corresponding 6-bit value, using the base
     * 64 alphabet. '=' is a special value of 0. An exception is thrown if the
     * ascii code does not belong to the alphabet.
     * 
     * @param code the ASCII code 0-127 to translate, as a char.
     * @return the equivalent 6-bit value (0-63)
     */
    private static int charToValue(char code, int MIME_TYPE) {
        int i;
        char[] alphabet;
        alphabet = ALPHABET[MIME_TYPE].toCharArray();
        if (code == '=') {
            return 0;
        }

        for (i = 0; i < 64; i++) {
            if (alphabet[i] == code) {
                return i;
            }
        }

        throw new RuntimeException("unexpected code: " + code);
    }


    /**
     * encodes a byte array to an ASCII string using the Base64 code.
     * No '=' padding is appended.
     * 
     * @param aSrc the byte[] to encode
     * @return a String of Base64 characters to represent src
     */
    static String encode(byte[] aSrc) {

        int length = aSrc.length;

        int srcOffset = 0;
        int MIME_TYPE = 0;
        char[] alphabet;

        alphabet = ALPHABET[MIME_TYPE].toCharArray();

        StringBuffer res = new StringBuffer(aSrc.length * 3 / 2);
        int i = 0;
        for (i = 0; i <= length - 3; i += 3) {
            int bits = (aSrc[i] & 0xFF) << 16 | (aSrc[i + 1] & 0xFF) << 8
                    | aSrc[i + 2] & 0xFF;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
            res.append(alphabet[bits >> 6 & 0x3F]);
            res.append(alphabet[bits & 0x3F]);

        }
        length = length + srcOffset;
        if (i == length - 2) {
            int bits = (aSrc[i] & 0xFF) << 16 | (aSrc[i + 1] & 0xFF) << 8;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
            res.append(alphabet[bits >> 6 & 0x3F]);
        } else if (i == length - 1) {
            int bits = (aSrc[i] & 0xFF) << 16;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
        }

        return res.toString();
    }
    
    private static StringBuffer encodeChunk(byte[] bytes, int offset, int length, StringBuffer appender) {

        int i;
        char[] alphabet;


        int MIME_TYPE = 0;
        int srcOffset = 0;
        int bits;
        alphabet = ALPHABET[MIME_TYPE].toCharArray();
        StringBuffer res = new StringBuffer(bytes.length * 3 / 2);
        for (i = 0; i <= length - 3; i += 3) {
            bits = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8
                    | bytes[i + 2] & 0xFF;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
            res.append(alphabet[bits >> 6 & 0x3F]);
            res.append(alphabet[bits & 0x3F]);

        }

        length = length + srcOffset;
        if (i == length - 2) {

            bits = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
            res.append(alphabet[bits >> 6 & 0x3F]);
        } else if (i == length - 1) {

            bits = (bytes[i] & 0xFF) << 16;
            res.append(alphabet[bits >> 18 & 0x3F]);
            res.append(alphabet[bits >> 12 & 0x3F]);
        }

        return res;
    }

    /**
     * decodes a Base64 coded string into the given stream. Missing '='
     * padding is appended before decoding.
     * 
     * @param str the Base64 string to decode
     * @param bos stream to receive the decoded data.
     */

    private static void decodeInto(String str, ByteArrayOutputStream bos) {

        if (TextUtils.isEmpty(str) || bos == null) {
            return;
        }
        int slen = str.length();

        int padding = str.length() % 4;

        if (padding > 0) {

            padding = 4 - padding;

        }
        for (int i = 0; i < padding; i++) {

            str += '=';

        }
        int i = 0;

        int bits;
        int a, b, c, d;
        while (i < slen) {

            // skip whitespace and control characters.
            if (str.charAt(i) <= ' ') {
                i++;
                continue;
            }
            if (i == slen) {
                break;
            }

            a = charToValue(str.charAt(i), 0);
            b = charToValue(str.charAt(i + 1), 0);
            c = charToValue(str.charAt(i + 2), 0);
            d = charToValue(str.charAt(i + 3), 0);
            bits = (a << 18) + (b << 12) + (c << 6) + d;
            bos.write(bits >> 16 & 0xFF);
            if (str.charAt(i + 2) == '=') {
                return;
            }
            bos.write(bits >> 8 & 0xFF);
            if (str.charAt(i + 3) == '=') {
                return;
            }
            bos.write(bits >> 0 & 0xFF);
            i += 4;

        }

    }


    /**
     * decodes a Base64 coded string. This works only with a pure Base64
     * character set.
     * 
     * @param str the Base64 string to decode
     * @return the decoded byte array
     */
    public static byte[] decode(String str) {

        if (str == null) {
            return null;
        }

        // output stream, which may be bigger than original string length.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] op = null;

        try {
            decodeInto(str, bos);
            op = bos.toByteArray();
            bos.close();
            bos = null;

        } catch (Exception e) {
            SdkLogger.error(TAG, "", e);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                SdkLogger.error(TAG, "", e);
            }
        }

        return op;

    }

}
