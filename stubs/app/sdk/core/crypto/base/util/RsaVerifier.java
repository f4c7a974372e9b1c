// Stand-in for the signing SDK's crypto library (app.sdk.core.crypto): compares a decrypted RSA signature block
// with the expected padded hash, as numbers (leading zero bytes do not count).
package app.sdk.core.crypto.base.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public final class RsaVerifier {
    private RsaVerifier() {
    }

    public static boolean verify(byte[] decrypted, byte[] expected) {
        return MessageDigest.isEqual(new BigInteger(1, decrypted).toByteArray(), new BigInteger(1, expected).toByteArray());
    }
}
