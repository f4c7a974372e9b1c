// Stand-in for the signing SDK's crypto library (app.security.sdk.crypto): random bytes.
package app.security.sdk.crypto.core.algorithm;

import java.security.SecureRandom;

public final class RandomUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
