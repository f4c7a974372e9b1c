// Stand-in for the signing SDK's crypto library (app.sdk.core.crypto): the SM2 message hash SM3(Z || data) of a
// public key given as bytes (see SmCrypto).
package app.sdk.core.crypto.jce.engine.gm.digest.sm3;

import app.security.sdk.crypto.core.algorithm.SmCrypto;

public final class Sm3Hasher {
    private Sm3Hasher() {
    }

    public static byte[] hash(byte[] data, byte[] publicKey) {
        return SmCrypto.hashWithKeyBytes(publicKey, data);
    }
}
