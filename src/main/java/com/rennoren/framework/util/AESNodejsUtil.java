/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and no IV, returning lowercase hex,
 * and decrypts that hex back. Both directions derive the 16-byte AES-128 key as the MD5 digest of
 * the KEY constant's UTF-8 bytes, so both must use the same KEY.
 */
package com.rennoren.framework.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 跟node.js的加解密方案对应
 * 该类没有初始向量
 */
public class AESNodejsUtil {

    public static final String DEFAULT_CODING = "utf-8";
    private static final String KEY = "YOUR_AES_KEY";

    /**
     * Round-trip demo: prints the hex ciphertext, then the decrypted text.
     */
    public static void main(String[] args) throws Exception {
        String s = encrypt("1#00000003#张三#高一三班");
        System.out.println(s);
        System.out.println(decrypt(s));
    }


    public static String encrypt(String clear) throws Exception {
        byte[] textBytes = clear.getBytes(DEFAULT_CODING);
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(KEY.getBytes(DEFAULT_CODING));
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, newKey);
        // Sized by getOutputSize to hold the padded output; for example 20 input bytes pad to 32
        // bytes.
        byte[] results = new byte[cipher.getOutputSize(textBytes.length)];
        int ctLength = cipher.update(textBytes, 0, textBytes.length, results, 0);
        cipher.doFinal(results, ctLength);
        return parseByte2HexStr(results);
    }

    public static String decrypt(String encryptedBytes) throws Exception {
        byte[] keyBytes = KEY.getBytes(DEFAULT_CODING);
        keyBytes = MessageDigest.getInstance("MD5").digest(keyBytes);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
        // The bare "AES" transformation takes the provider default, which must match the ECB/PKCS5
        // setup used by encrypt for decryption to succeed.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, newKey);
        byte[] raw = toByte(encryptedBytes);
        byte[] original = cipher.doFinal(raw);
        // Decodes with the platform default charset rather than DEFAULT_CODING.
        return new String(original);
    }

    /**
     * Two hex digits per byte, with any odd trailing digit dropped; "ff" parses to 255 and
     * byteValue turns it into -1.
     */
    private static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        return result;
    }

    /**
     * Each byte is masked to 0..255 and zero-padded to two lowercase digits, so 10 becomes "0a".
     */
    private static String parseByte2HexStr(byte buf[]) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
