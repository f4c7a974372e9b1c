/*
 * Signs text with a private key kept encrypted in CertStore: decryptKeyHash recovers the PKCS#8
 * key bytes with SM4 under a key derived from the nonce, and rsaSign parses them and signs the
 * text's UTF-8 bytes through provider "MSSP". padBytes builds a block-type-1 padded buffer on its
 * own.
 */
package app.pin.ui;

import android.content.Context;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import app.ui.error.SignetException;
import app.auth.store.CertStore;
import app.security.sdk.crypto.core.algorithm.DigestUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RsaSigner
{
    private static String decryptKeyHash(Context context,
                                         String aAID,
                                         String sndKey,
                                         String sealNonce) throws SignetException
    {
        try
        {

            byte[] sm4iv = new byte[]{15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5,
                    4, 3, 2, 1, 0};

            // SHA256 of the decoded nonce yields 32 bytes, whose first 16 form the SM4 key.
            byte[] hash2 = DigestUtil.digest("SHA256",
                    HexUtil.toBytes(sealNonce));
            byte[] key = new byte[hash2.length / 2];//取半
            System.arraycopy(hash2, 0, key, 0, key.length);


            // The value stored under sndKey is the encrypted private key; its decrypted bytes are
            // returned as Base64 for rsaSign to decode.
            String keyHex = CertStore.getInstance(context).getValue(aAID,
                    sndKey);

            final Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");

            Key cpkkey = new SecretKeySpec(key, "SM4/CBC/PKCS5Padding");

            cipher.init(Cipher.DECRYPT_MODE, cpkkey, new IvParameterSpec(sm4iv));

            byte[] bcpk = cipher.doFinal(HexUtil.toBytes(keyHex));

            return HexUtil.toText(bcpk);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new SignetException(ex.getMessage());
        }
    }

    public static String rsaSign(Context context, String plain, final String hashAlg,
                                 String sealNonce,
                                 final String aAID, final String sndKey)
    {
        final String provider = "MSSP";

        // The text after a lowercase "with" names the key algorithm, e.g. "SHA256withRSA" gives
        // "RSA"; without "with", indexing [1] throws before the try.
        final String algo = hashAlg.split("with")[1];

        final KeyFactory keyFactory;

        try
        {
            keyFactory = KeyFactory.getInstance(algo, provider);
            byte[] sigData;

            String cpkHex = decryptKeyHash(context, aAID, sndKey,
                    sealNonce);

            PrivateKey privateKey = keyFactory.generatePrivate(
                    new PKCS8EncodedKeySpec(HexUtil.toBytes(cpkHex)));

            final Signature signature = Signature.getInstance(hashAlg, provider);
            signature.initSign(privateKey);
            signature.update(plain.getBytes("utf-8"));
            sigData = signature.sign();

            return HexUtil.toText(sigData);
        }
        catch (Throwable throwable)
        {
            // sneakyThrow always throws, so the original exception, checked or not, propagates
            // unchanged.
            throw sneakyThrow(throwable);
        }
    }

    // Block type 1 padding: 0x01, 0xFF bytes, 0x00, then the data
    public static byte[] padBytes(byte[] data, int modulus)
    {
        int dl = data.length;

        // Modulus bits rounded up to bytes, e.g. 2048 gives 256; the output is ml-1 = 255 bytes
        // with no leading zero byte.
        int ml = (modulus + 7) / 8;

        // The data must leave room for the 0x01 and 0x00 markers: with ml 256, at most 253 bytes
        // are accepted.
        if (dl >= ml - 2)
            throw new RuntimeException(
                    "input data to padding too long,keysize=" + (ml - 1)
                            + " , datalen=" + dl);

        byte[] pad = new byte[ml - 1];
        pad[0] = 0x01;
        // For 32 data bytes in a 255-byte block, indices 1 to 221 are 0xFF, index 222 is 0x00 and
        // the data fills 223 to 254.
        for (int i = 1; i != pad.length - dl - 1; i++)
        {
            pad[i] = (byte) 0xff;
        }

        pad[pad.length - dl - 1] = 0x00;

        System.arraycopy(data, 0, pad, pad.length - dl, dl);

        return pad;
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
