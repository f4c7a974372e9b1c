// Stand-in for the signing SDK's crypto library (app.security.sdk.crypto): SM3 and SM2 (Bouncy Castle), and the
// device's part of a signature whose key is shared with the signing server. The real shared-key (cooperative)
// SM2 scheme is not in the tree; here the device's part proves it holds the key share the user's PIN derives:
// {random, HMAC-SM3 keyed with SM3(share) over param|random|hash, hash}. The signing server (stand-in:
// stubs/server/SigningHandler) knows SM3(share) from enrolment, checks the part and makes the SM2 signature.
package app.security.sdk.crypto.core.algorithm;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.PublicKey;

public final class SmCrypto {

    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final byte[] DEFAULT_ID = "1234567812345678".getBytes();
    private static byte[] random;

    private SmCrypto() {
    }

    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /** The SM2 message hash e = SM3(Z || data) for the public key (default user id). */
    public static byte[] hashWithPublicKey(PublicKey publicKey, byte[] data) {
        return hashWithKeyBytes(publicKeyBytes(publicKey), data);
    }

    /** e = SM3(Z || data) for the public key given as x || y (64 bytes) or 04 || x || y. */
    public static byte[] hashWithKeyBytes(byte[] xy, byte[] data) {
        byte[] key = xy.length == 65 ? java.util.Arrays.copyOfRange(xy, 1, 65) : xy;
        SM3Digest z = new SM3Digest();
        int bits = DEFAULT_ID.length * 8;
        z.update((byte) (bits >> 8));
        z.update((byte) bits);
        z.update(DEFAULT_ID, 0, DEFAULT_ID.length);
        for (BigInteger v : new BigInteger[]{SM2.getCurve().getA().toBigInteger(), SM2.getCurve().getB().toBigInteger(),
                SM2.getG().getAffineXCoord().toBigInteger(), SM2.getG().getAffineYCoord().toBigInteger()}) {
            byte[] b = BigIntegers.asUnsignedByteArray(32, v);
            z.update(b, 0, 32);
        }
        z.update(key, 0, 64);
        byte[] zValue = new byte[32];
        z.doFinal(zValue, 0);
        SM3Digest e = new SM3Digest();
        e.update(zValue, 0, 32);
        e.update(data, 0, data.length);
        byte[] out = new byte[32];
        e.doFinal(out, 0);
        return out;
    }

    /** The public key's point as x || y (64 bytes). */
    public static byte[] publicKeyBytes(PublicKey publicKey) {
        ECPoint q = ((ECPublicKey) publicKey).getQ().normalize();
        byte[] out = new byte[64];
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineXCoord().toBigInteger()), 0, out, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, q.getAffineYCoord().toBigInteger()), 0, out, 32, 32);
        return out;
    }

    /** Checks an SM2 signature (DER r,s) of the message hash e. */
    public static boolean verify(PublicKey publicKey, byte[] signature, byte[] e) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(signature);
            BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            BigInteger n = SM2.getN();
            if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
                return false;
            }
            BigInteger t = r.add(s).mod(n);
            if (t.signum() == 0) {
                return false;
            }
            ECPoint q = ((ECPublicKey) publicKey).getQ();
            ECPoint x1y1 = SM2.getG().multiply(s).add(q.multiply(t)).normalize();
            return new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(n).equals(r);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /** The random the next part is made with. */
    public static void prepare(byte[] seed) {
        random = seed.clone();
    }

    public static void setRandomSeed(byte[] seed) {
        prepare(seed);
    }

    /** The device's part of the signature of hash, for the server's param: {random, proof, hash}. */
    public static byte[][] seal(byte[] param, byte[] share, byte[] hash) {
        byte[] r = random != null ? random : RandomUtil.randomBytes(32);
        random = null;
        return new byte[][]{r, proof(hash(share), param, r, hash), hash};
    }

    /** The device's part of the enrolment signature (same form as seal). */
    public static byte[][] signSm2(byte[] param, byte[] share, byte[] hash) {
        return seal(param, share, hash);
    }

    /** HMAC-SM3 keyed with the share's SM3 over param | random | hash. */
    public static byte[] proof(byte[] shareHash, byte[] param, byte[] r, byte[] hash) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(shareHash));
        for (byte[] part : new byte[][]{param, r, hash}) {
            if (part != null) {
                mac.update(part, 0, part.length);
            }
        }
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }
}
