// Stand-in for the signing SDK's crypto library (app.security.sdk.crypto): SHA-1, SHA-256 and SM3 digests (Bouncy Castle).
package app.security.sdk.crypto.core.algorithm;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

public final class DigestUtil {
    private DigestUtil() {
    }

    /** alg: SHA1, SHA256 or SM3 (any case, with or without a dash). */
    public static byte[] digest(String alg, byte[] data) {
        String name = alg.toUpperCase().replace("-", "").trim();
        Digest digest;
        if (name.equals("SHA1")) {
            digest = new SHA1Digest();
        } else if (name.equals("SHA256")) {
            digest = new SHA256Digest();
        } else if (name.equals("SM3")) {
            digest = new SM3Digest();
        } else {
            throw new IllegalArgumentException("digest not supported: " + alg);
        }
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
