/*
 * Holds the device-bound cryptography of the package. Local strings are SM4-encrypted under a key
 * built from the device key and a stored seed, cached in a static field on first use, so
 * encryptLocal and decryptLocal round-trip only while both see the same device key and seed.
 * storeAndHash and deriveKey both go through hashConcat, a SHA1 over the device key, a stored
 * value and a secret. sealData and signData pass deriveKey's result, together with a public key
 * from a certificate in CertStore, to the sealers. Byte values cross the API as Base64 text
 * through HexUtil.
 */
package app.pin.ui;

import android.content.Context;
import android.os.Handler;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import app.ui.error.SignetException;
import app.auth.store.CertStore;
import app.security.sdk.crypto.core.algorithm.CodecUtil;
import app.security.sdk.crypto.core.algorithm.DigestUtil;
import app.security.sdk.crypto.core.algorithm.RandomUtil;
import app.security.sdk.crypto.core.algorithm.RsaSealer;
import app.security.sdk.crypto.core.algorithm.SmCrypto;
import app.security.sdk.crypto.jce.provider.impl.SecurityProvider;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil
{
    static
    {
        // Registers the extra JCE provider when the class loads; the Cipher and CertificateFactory
        // lookups below ask for provider "MSSP" by name and throw NoSuchProviderException when no
        // provider of that name is registered.
        Security.addProvider(new SecurityProvider());
    }

    /**
     * Fixed 16-byte IV shared by encryptLocal and decryptLocal; decryption succeeds only with the
     * IV used to encrypt.
     */
    private static byte[] iv = new byte[]{15, 14, 13, 12, 11, 10, 9, 8, 7, 6,
            5, 4, 3, 2, 1, 0};

    /**
     * Cached 16-byte SM4 key, set by initKey on the first encrypt or decrypt call and kept for the
     * life of the process, so a later change to SEED_RANDOM has no effect on it.
     */
    private static byte[] sm4Key;

    public static String randomHex(int length)
    {
        // length counts random bytes and the result is their Base64 text, so 16 bytes give a
        // 24-character string.
        return HexUtil.toText(RandomUtil.randomBytes(length));
    }

    public static String encryptLocal(Context context, String data)
            throws SignetException
    {
        if (sm4Key == null)
        {
            initKey(context);
        }

        // Null or empty input maps to the empty string without touching the cipher, and
        // decryptLocal maps it back the same way.
        if (HexUtil.isBlank(data))
        {
            return "";
        }

        try
        {
            final Cipher instance = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");

            Key sm4key = new SecretKeySpec(sm4Key, "SM4");
            IvParameterSpec sm4IV = new IvParameterSpec(iv);
            instance.init(Cipher.ENCRYPT_MODE, sm4key, sm4IV);

            // getBytes uses the platform default charset; decryptLocal rebuilds the text with the
            // same default.
            byte[] cipherText = instance.doFinal(data.getBytes());

            return HexUtil.toText(cipherText);
        }
        catch (Exception ne)
        {
            throw new SignetException(ne.getMessage());
        }
    }

    public static String storeAndHash(final Context context, String cstName,
                                      String codeAlg, String code)
            throws SignetException
    {
        // Computes SHA1(device key, salt, code) with a fresh 32-byte random salt and stores the
        // salt so the same hash can be recomputed later; the 20-byte digest is returned as Base64.
        final String deviceId = DeviceInfo.getDeviceKey(context);

        final byte[] salt = HexUtil.toBytes(
                HexUtil.toText(RandomUtil.randomBytes(32)));

        final byte[] did = deviceId.getBytes();
        final byte[] pwd = code.getBytes();

        // The salt is stored as Base64 under cstName and codeAlg; a later check must read it back
        // from there.
        CertStore.getInstance(context).putValue(cstName, codeAlg,
                HexUtil.toText(salt));

        return HexUtil.toText(
                hashConcat(did, salt, pwd));
    }

    public static String sealData(final Context context,
                                  String cstName,
                                  String sndKey,
                                  String hashAlg,
                                  String cipAlg,
                                  String sndData,
                                  String aAd,
                                  String aAID,
                                  String sealNonce) throws SignetException
    {
        try
        {
            // The stored certificate for this application ID; the SM2 branch decodes it with
            // HexUtil.toBytes and the RSA branch with CodecUtil.decode.
            String certHex = CertStore.getInstance(context).getValue(aAID, cstName);

            byte[] sealKey = RandomUtil.randomBytes(32);

            //calc hash
            byte[] calcHash = null;
            // With CLEAR_DATA, sndData holds the raw message and is hashed here; otherwise sndData
            // already holds the hash bytes. Under CLEAR_DATA a hashAlg naming neither RSA nor SM2
            // leaves calcHash null.
            if (cipAlg.equalsIgnoreCase("CLEAR_DATA"))
            {
                sealKey = RandomUtil.randomBytes(32);
                if (hashAlg.toUpperCase()
                        .trim()
                        .contains("RSA"))
                {
                    // The digest name is hashAlg uppercased with WITH and RSA removed, e.g.
                    // "sha256WithRSA" becomes "SHA256".
                    calcHash = DigestUtil.digest(hashAlg.toUpperCase()
                                    .trim()
                                    .replace("WITH", "")
                                    .replace("RSA", "")
                                    .trim(),
                            HexUtil.toBytes(sndData));
                }
                else if (hashAlg.toUpperCase()
                        .trim()
                        .contains("SM2"))
                {
                    Certificate cert =
                            CertificateFactory.getInstance(
                                    "X509",
                                    "MSSP")
                                    .generateCertificate(
                                            new ByteArrayInputStream(
                                                    HexUtil.toBytes(certHex)));

                    // For SM2 the hash function takes the certificate's public key as an input
                    // along with the data.
                    calcHash = SmCrypto.hashWithPublicKey(cert.getPublicKey(),
                            HexUtil.toBytes(sndData));

                }
            }
            else
            {
                calcHash = HexUtil.toBytes(sndData);
            }

            // RSA names seal with the certificate's public key and return one encoded value; every
            // other name, including SM2, takes the SM path and returns three parts.
            if (hashAlg.toUpperCase()
                    .trim()
                    .contains("RSA"))
            {
                byte[] bcerts = CodecUtil.decode(certHex);

                X509Certificate cert =
                        (X509Certificate) CertificateFactory.getInstance("X.509",
                                "MSSP")
                                .generateCertificate(
                                        new ByteArrayInputStream(bcerts));

                // The key material comes from deriveKey, so it depends on the device key, the
                // value stored under sndKey and sealNonce.
                byte[] randon = deriveKey(context,
                        aAID,
                        sealNonce,
                        sndKey);

                // Keeps only the trailing digest-sized bytes of calcHash, 20 for SHA1 and 32 for
                // SHA256; with SHA256 a 51-byte input keeps bytes 19 to 50. An input shorter than
                // that makes arraycopy throw, which the catch turns into a SignetException.
                if (hashAlg.toUpperCase()
                        .trim()
                        .contains("SHA1"))
                {
                    byte[] sourceData = calcHash;
                    calcHash = new byte[20];
                    if (sourceData == null)
                    {
                        throw new SignetException("0x12200000",
                                "hash calculate error");
                    }
                    System.arraycopy(sourceData,
                            sourceData.length - calcHash.length,
                            calcHash,
                            0,
                            calcHash.length);
                }
                else if (hashAlg.toUpperCase()
                        .trim()
                        .contains("SHA256"))
                {
                    byte[] sourceData = calcHash;
                    calcHash = new byte[32];
                    if (sourceData == null)
                    {
                        throw new SignetException("0x12200000",
                                "hash calculate error");
                    }
                    System.arraycopy(sourceData,
                            sourceData.length - calcHash.length,
                            calcHash,
                            0,
                            calcHash.length);
                }
                else
                {
                    // other digests pass no hash
                    calcHash = null;
                }

                // RsaSealer receives the lowercased algorithm name, the 20-byte derived key
                // material and the encoded public key.
                byte[] sealedKey = RsaSealer.seal(hashAlg.toLowerCase()
                                .trim(),
                        randon,
                        cert.getPublicKey()
                                .getEncoded(),
                        calcHash);

                return CodecUtil.encode(sealedKey);
            }
            else
            {
                SmCrypto.prepare(sealKey);

                byte[] randon = deriveKey(context,
                        aAID,
                        sealNonce,
                        sndKey);

                byte[][] sealRet = SmCrypto.seal(CodecUtil.decode(
                        aAd),
                        randon,
                        calcHash);

                CodecUtil.encode(randon);

                // The three arrays from SmCrypto.seal are each encoded with CodecUtil and joined
                // by ';' in the order they are returned.
                return CodecUtil.encode(sealRet[0])
                        + ';'
                        + CodecUtil.encode(sealRet[1])
                        + ';'
                        + CodecUtil.encode(sealRet[2]);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including the SignetException thrown above, is rewrapped carrying only
            // its message.
            throw new SignetException(ex.getMessage());
        }
    }

    /**
     * Base64-decodes the input, XORs it with the repeating bytes of the fixed key and returns the
     * result as a default-charset string; any failure prints the stack trace and yields null
     * instead of throwing.
     */
    public static String xorDecode(String ciphertext)
    {
        String jmyKey = "XOR_KEY_PLACEHOLDER";
        try
        {
            byte[] cipherbytes = Base64.decode(ciphertext);
            String clean = new String(xorBytes(cipherbytes,
                    jmyKey.getBytes()));

            return clean;
        }
        catch (Exception ne)
        {
            ne.printStackTrace();
        }
        return null;
    }

    // SM4 key: first 16 bytes of SHA1(deviceKey + "#" + stored seed)
    private static void initKey(Context context)
    {
        // The seed comes from ConfigStore; text encrypted under one seed does not decrypt once the
        // seed has changed.
        String srad = ConfigStore.readConfig(context, "SEED_RANDOM");

        String did = DeviceInfo.getDeviceKey(context);

        String id = did + "#" + srad;

        byte[] diddata = id.getBytes();

        // SHA1 gives 20 bytes and SM4 takes 16, so the last 4 are dropped.
        byte[] hashKey = DigestUtil.digest("SHA1", diddata);

        sm4Key = new byte[16];

        System.arraycopy(hashKey, 0, sm4Key, 0, sm4Key.length);
    }

    /**
     * Creates an AES key inside the Android keystore under an alias built from did, for CBC with
     * PKCS7 padding and usable without user authentication; failures go to the handler through
     * AuthResults instead of being thrown.
     */
    public static void generateKey(Handler mHandler, final String did)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyStore.load(null);

            String keyAlias = "mytestkey" + did;
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT
                            | KeyProperties.PURPOSE_DECRYPT);
            builder.setUserAuthenticationRequired(false);

            builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC);

            builder.setEncryptionPaddings(
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build());

            keyGenerator.generateKey();
        }
        catch (Exception e)
        {
            AuthResults.sendError(new SignetException(e.getMessage()), mHandler);
        }
    }

    public static byte[] signData(Context context, String alg, String dataText,
                                  String sealNonce, String aAID)
            throws SignetException
    {
        // alg must name RSA or SM2, one of SHA1, SHA256 or SM3, and contain WITH, compared
        // case-insensitively; otherwise a SignetException carries the rejected name.
        if (!alg.toUpperCase()
                .trim()
                .contains("RSA")
                && !alg.toUpperCase()
                .trim()
                .contains("SM2"))
        {
            throw new SignetException("参数异常 :" + alg);
        }
        if (!alg.toUpperCase()
                .trim()
                .contains("SHA1")
                && !alg.toUpperCase()
                .trim()
                .contains("SHA256")
                && !alg.toUpperCase()
                .trim()
                .contains("SM3"))
        {
            throw new SignetException("参数异常 :" + alg);
        }
        if (!alg.toUpperCase()
                .trim()
                .contains("WITH"))
        {
            throw new SignetException("参数异常 :" + alg);
        }
        // Names given key-first are reordered digest-first and uppercased, e.g. "RSAwithSHA256"
        // becomes "SHA256WITHRSA"; digest-first names stay as given.
        if (alg.toUpperCase()
                .trim()
                .startsWith("RSA")
                || alg.toUpperCase()
                .trim()
                .startsWith("SM2"))
        {
            String[] split = alg.toUpperCase()
                    .trim()
                    .split("WITH");
            alg = split[1] + "WITH" + split[0];
        }
        String certHex;
        // RSA names read the RSA signing certificate and random value; every other name, which
        // after the checks above means SM2, reads the SM2 ones.
        if (alg.toUpperCase()
                .trim()
                .contains("RSA"))
        {
            certHex = CertStore.getInstance(context).getValue(aAID,
                    "_RSA_SIGN_CERT");
        }
        else
        {
            certHex = CertStore.getInstance(context).getValue(aAID,
                    "_SM2_SIGN_CERT");
        }

        String nonceKey;
        if (alg.toUpperCase()
                .trim()
                .contains("RSA"))
        {
            nonceKey = "_RSA_SIGN_RANDOM";
        }
        else
        {
            nonceKey = "_SM2_SIGN_RANDOM";
        }

        // dataText is Base64 text; an empty dataText becomes an empty array, which then fails the
        // trailing-byte copy for SHA1 or SHA256.
        byte[] calcHash = HexUtil.toBytes(dataText);
        try
        {
            byte[] bcerts = CodecUtil.decode(certHex);

            X509Certificate cert =
                    (X509Certificate) CertificateFactory.getInstance("X.509")
                            .generateCertificate(new ByteArrayInputStream(
                                    bcerts));

            byte[] randon = deriveKey(context, aAID, sealNonce,
                    nonceKey);

            // As in sealData, only the trailing 20 (SHA1) or 32 (SHA256) bytes are kept, and a
            // shorter input throws inside the try.
            if (alg.toUpperCase()
                    .trim()
                    .contains("SHA1"))
            {
                byte[] sourceData = calcHash;
                calcHash = new byte[20];
                System.arraycopy(sourceData,
                        sourceData.length - calcHash.length, calcHash, 0,
                        calcHash.length);
            }
            else if (alg.toUpperCase()
                    .trim()
                    .contains("SHA256"))
            {
                byte[] sourceData = calcHash;
                calcHash = new byte[32];
                System.arraycopy(sourceData,
                        sourceData.length - calcHash.length, calcHash, 0,
                        calcHash.length);
            }
            else
            {
                // other digests pass no hash
                calcHash = null;
            }

            byte[] sealedKey = RsaSealer.seal(alg.toLowerCase()
                            .trim(),
                    randon,
                    cert.getPublicKey()
                            .getEncoded(),
                    calcHash);

            // The sealed bytes are returned raw, whereas sealData returns them encoded.
            return sealedKey;
        }
        catch (Exception ex)
        {
            throw new SignetException(ex.getMessage());
        }
    }

    // Repeating-key XOR; the key index is advanced before its first use
    private static byte[] xorBytes(byte[] cipherbytes, byte[] keybytes)
    {
        int j = 0;
        byte[] ret = new byte[cipherbytes.length];
        for (int i = 0; i < cipherbytes.length; i++)
        {
            j++;
            if (j == keybytes.length)
            {
                j = 0;
            }

            ret[i] = (byte) (cipherbytes[i] ^ keybytes[j]);
        }

        return ret;
    }

    /**
     * Hashes did, salt and code laid end to end, so 16 + 32 + 6 input bytes form a 54-byte buffer
     * whose SHA1 digest is 20 bytes. Callers pass the device key first, the salt or stored random
     * second, then the code or nonce.
     */
    private static byte[] hashConcat(byte[] did, byte[] salt, byte[] code)
    {
        byte[] concat = new byte[did.length + salt.length + code.length];

        System.arraycopy(did, 0, concat, 0, did.length);

        System.arraycopy(salt, 0, concat, did.length, salt.length);

        System.arraycopy(code, 0, concat, did.length + salt.length,
                code.length);

        return DigestUtil.digest("SHA1", concat);
    }

    /**
     * Reverses encryptLocal by decoding the Base64 text and decrypting with the cached key and
     * shared IV. If the device key or seed differ from those used to encrypt, doFinal fails or
     * yields other text; failures surface as SignetException.
     */
    public static String decryptLocal(Context context, String data)
            throws SignetException
    {
        if (sm4Key == null)
        {
            initKey(context);
        }

        if (HexUtil.isBlank(data))
        {
            return "";
        }

        byte[] ret;

        try
        {
            final Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", "MSSP");

            Key sm4key = new SecretKeySpec(sm4Key, "SM4");

            IvParameterSpec sm4IV = new IvParameterSpec(iv);

            cipher.init(Cipher.DECRYPT_MODE, sm4key, sm4IV);

            ret = cipher.doFinal(HexUtil.toBytes(data));

            // Decodes with the platform default charset, matching getBytes in encryptLocal.
            return new String(ret);
        }
        catch (Exception ne)
        {
            throw new SignetException(ne.getMessage());
        }
    }

    // SHA1 over the device key, the stored random value and the nonce
    public static byte[] deriveKey(Context context,
                                   String aAID,
                                   String sealNonce,
                                   String sndKey) throws SignetException
    {
        // The value stored under sndKey is Base64 text; the 20-byte result changes if the device
        // key, that value or sealNonce changes.
        String nonce2 = CertStore.getInstance(context).getValue(aAID,
                sndKey);
        return hashConcat(DeviceInfo.getDeviceKey(context)
                        .getBytes(),
                HexUtil.toBytes(nonce2),
                sealNonce.getBytes());
    }
}
