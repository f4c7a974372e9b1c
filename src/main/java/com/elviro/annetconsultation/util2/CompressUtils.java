package com.elviro.annetconsultation.util2;

import j.d.a.a.b;
import j.d.b.a.a.a;

import java.io.UnsupportedEncodingException;

public class CompressUtils {

    /**
     * Compresses the UTF-8 bytes of source. A null source throws.
     */
    public static String encodeString(String source) {
        String res = "";
        try {
            byte[] input = source.getBytes("UTF-8");
            input = compress(input);
            res = a.a(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static byte[] compress(byte[] input) {
        b compressor = new b();
        compressor.g(input, 0, input.length);
        // The output array is sized from the compressor after all input is supplied.
        byte[] output = new byte[compressor.o()];
        compressor.n(output, 0);
        return output;
    }
}
