// Stand-in for the signing SDK's crypto library (app.security.sdk.crypto): the device's part of an RSA signature
// whose key is shared with the signing server (the real scheme is not in the tree): HMAC-SM3 keyed with SM3(share)
// over the hash, followed by the hash (see SmCrypto).
package app.security.sdk.crypto.core.algorithm;

public final class RsaSealer {
    private RsaSealer() {
    }

    public static byte[] seal(String alg, byte[] share, byte[] publicKey, byte[] hash) {
        byte[] h = hash == null ? new byte[0] : hash;
        byte[] proof = SmCrypto.proof(SmCrypto.hash(share), publicKey, null, h);
        byte[] out = new byte[proof.length + h.length];
        System.arraycopy(proof, 0, out, 0, proof.length);
        System.arraycopy(h, 0, out, proof.length, h.length);
        return out;
    }
}
