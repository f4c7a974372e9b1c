/*
 * Encrypts and decrypts message text with AES, deriving the key from a string and carrying
 * ciphertext as unwrapped Base64. keySpec builds the 16-byte key used in both directions, so both
 * sides must pass the same key string.
 */
package com.elviro.annetconsultation.util2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与医院接口约定的报文加解密：AES/ECB/PKCS5Padding，密钥取 key 的 UTF-8 字节补零或截断到 16 字节，密文以 Base64 传输。
 * 出错时返回空字符串。
 */
public class CryptoUtil {

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = new byte[16];
        byte[] given = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        // At most 16 bytes are copied. A longer key keeps only its first 16 bytes, and a shorter
        // one leaves the rest of raw at zero.
        System.arraycopy(given, 0, raw, 0, Math.min(given.length, raw.length));
        return new SecretKeySpec(raw, "AES");
    }

    public static String encrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            // A null data throws here; the exception is caught and "" is returned.
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return "";
        }
    }

    public static String decrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
            // Input that is not valid Base64, or not a whole number of cipher blocks, fails here
            // and also returns "".
            byte[] decrypted = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return "";
        }
    }
}
