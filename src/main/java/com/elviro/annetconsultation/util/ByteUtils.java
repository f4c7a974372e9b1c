package com.elviro.annetconsultation.util;

import java.util.Arrays;

/**
 * Bytes for {@link TextUtils2#bytesToString}: the text's UTF-8 bytes come in already plain, so they
 * are handed back as they are (a copy).
 */
public class ByteUtils {

    public static byte[] decode(byte[] input) {
        return input == null ? new byte[0] : Arrays.copyOf(input, input.length);
    }
}
