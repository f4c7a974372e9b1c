// Stand-in for the signing SDK's crypto library (app.security.sdk.crypto): Base64 text of bytes (Bouncy Castle).
package app.security.sdk.crypto.core.algorithm;

import org.bouncycastle.util.encoders.Base64;

public final class CodecUtil {
    private CodecUtil() {
    }

    public static String encode(byte[] data) {
        return Base64.toBase64String(data);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text);
    }
}
