/*
 * Turns bytes into text after ByteUtils.decode, and hashes strings to upper-case hexadecimal MD5
 * digests.
 */
package com.elviro.annetconsultation.util;

import org.apache.commons.codec.digest.DigestUtils;

public class TextUtils2 {
    public static String bytesToString(byte[] input) {
        return new String(ByteUtils.decode(input));
    }
    public static String toUpperHash(String input) {
        return DigestUtils.md5Hex(input).toUpperCase();
    }
}
