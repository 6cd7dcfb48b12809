/*
 * Encrypts strings with AES in CBC mode and converts the ciphertext to lowercase hex and back.
 * Because the cipher is requested without padding, encrypt pads the text with trailing spaces to a
 * 16-byte boundary, and callers such as ConfigHolder trim the decrypted text to remove them.
 * decrypt expects the hex that bytesToHex produces. One Cipher object per instance is
 * re-initialised on every call, so an instance should not be shared by concurrent callers.
 */
package com.belrazo.meetsdk.proxy;

import com.belrazo.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String TAG = "a";
    private SecretKeySpec keySpec;
    private IvParameterSpec iv;
    private String key;
    private Cipher cipher;

    /**
     * 构造函数中，初始化AES函数的key及偏移地址
     */
    public AesCipher(final String key, final String iv) throws Exception {
        if (key == null || iv == null) {
            throw new Exception("Key is null");
        } else {
            // Key and IV bytes come from getBytes() in the default charset; AES accepts only 16,
            // 24 or 32 key bytes and CBC a 16-byte IV, so other lengths only fail later, when
            // encrypt or decrypt calls init.
            this.iv = new IvParameterSpec(iv.getBytes());
        }

        this.key = key;
        keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
        try {
            // If the transformation is unavailable the exception is only logged and cipher stays
            // null, so each later encrypt or decrypt fails inside its try block and is rethrown
            // with its prefix.
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (GeneralSecurityException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * 16进制字符串转换为字节数组
     */
    public static byte[] hexToBytes(final String hex) {
        if (hex == null) {
            return null;
        }
        if (hex.length() < 2) {
            return null;
        } else {
            // Odd-length input drops the last character: "abc" gives one byte from "ab". A non-hex
            // pair makes parseInt throw NumberFormatException.
            final int len = hex.length() / 2;
            final byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    /**
     * Always adds 1 to 16 spaces, so input already on a block boundary gains a full block: 5 chars
     * become 16, and 16 become 32. Counting is by bytes in the default charset, so the byte
     * length is always a multiple of 16.
     */
    private static String padToBlock(final String src) {
        // 补空格
        final int modulo = src.getBytes().length % 16;
        final int spaceNumber = 16 - modulo;
        String newStr = src;
        for (int i = 0; i < spaceNumber; i++) {
            newStr = newStr + " ";
        }
        return newStr;
    }

    /**
     * 解密
     *
     * @param src :待解密的16进制字符串。
     * @return :解密后字节数组
     */
    public byte[] decrypt(final String src) throws Exception {
        if (src == null || src.length() == 0) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // With no padding, the decoded byte count must be a multiple of 16 or doFinal throws.
            // The result still ends in the spaces added by padToBlock.
            return cipher.doFinal(hexToBytes(src));
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    /**
     * 加密
     *
     * @param src :待加密字符串。
     * @return 加密后字节数组
     */
    public byte[] encrypt(final String src) throws Exception {
        if (src == null || src.length() == 0) {
            throw new Exception("Empty string");
        }
        // padToBlock counts bytes with the same default-charset getBytes used here, so the bytes
        // passed to doFinal line up with the 16-byte blocks the unpadded cipher requires.
        try {
            // 设置加密模式
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            // pad to block size;
            return cipher.doFinal(padToBlock(src).getBytes());
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    /**
     * 字节数组转换成16进制字符串
     *
     * @param src : 字节数组
     */
    public static String bytesToHex(final byte[] src) {
        if (src == null) {
            return null;
        } else {
            String stmp;
            String sout = "";
            for (int n = 0, len = src.length; n < len; n++) {
                // Masking with 0xFF maps negative bytes into 0..255, so -1 becomes "ff" rather
                // than "ffffffff".
                stmp = Integer.toHexString(src[n] & 0xFF);
                // Single-digit values get a leading zero so every byte takes two characters: 10
                // becomes "0a", which keeps the output readable by hexToBytes.
                if (stmp.length() < 2) {
                    sout = sout + "0" + Integer.toHexString(src[n] & 0xFF);
                } else {
                    sout = sout + Integer.toHexString(src[n] & 0xFF);
                }
            }
            return sout;
        }
    }
}
