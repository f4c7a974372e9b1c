/*
 * Hashes input with the SM3 digest from Bouncy Castle. encodeString turns a string into UTF-8
 * bytes, passes them to compress, and hex-encodes the 32-byte result.
 */
package com.elviro.annetconsultation.util2;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.io.UnsupportedEncodingException;

public class CompressUtils {

    public static String encodeString(String source) {
        String res = "";
        try {
            byte[] input = source.getBytes("UTF-8");
            input = compress(input);
            res = Hex.toHexString(input);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The output size comes from getDigestSize, so the array has a fixed length whatever the input
     * length, and an empty input still yields a full digest.
     */
    public static byte[] compress(byte[] input) {
        SM3Digest compressor = new SM3Digest();
        compressor.update(input, 0, input.length);
        byte[] output = new byte[compressor.getDigestSize()];
        compressor.doFinal(output, 0);
        return output;
    }
}
