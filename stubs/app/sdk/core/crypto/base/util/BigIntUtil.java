// Stand-in for the signing SDK's crypto library (app.sdk.core.crypto): unsigned big-endian numbers (Bouncy Castle).
package app.sdk.core.crypto.base.util;

import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public final class BigIntUtil {
    private BigIntUtil() {
    }

    public static BigInteger toBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    public static byte[] toFixedLength(BigInteger value, int length) {
        return BigIntegers.asUnsignedByteArray(length, value);
    }

    public static byte[] toByteArray(BigInteger value) {
        return BigIntegers.asUnsignedByteArray(value);
    }
}
