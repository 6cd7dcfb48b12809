/*
 * Computes HMAC digests and encodes them as Base64 strings. Both hmac methods build the key from
 * the key string's bytes and hash the message's bytes, both in the platform default charset. If
 * the algorithm or key is rejected, they print the stack trace and return null. SHA-1 output keeps
 * Android's default line wrapping, while SHA-256 output goes through the URL-safe path, which
 * strips newlines and one '='.
 */
package com.belrazo.isdk.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Base64Hmac {

    public static String toBase64(byte[] bytes) {
        return bytes != null ? Base64.encodeToString(bytes, Base64.DEFAULT) : null;
    }

    public static String toUrlSafeBase64(byte[] bytes) {
        return bytes != null ? stripBase64Padding(Base64.encodeToString(bytes, Base64.URL_SAFE)) : null;
    }

    // Removes line breaks and a single trailing '=' padding character.
    public static String stripBase64Padding(String str) {
        if (StringUtil.isNullOrEmpty(str)) {
            return str;
        }

        // Newlines are removed first because Android's wrapping encoder ends its output with one,
        // which would hide a trailing '=' from the check below.
        String result = str.replaceAll("\n", "");
        // Only one '=' is dropped. For example, a 32-byte SHA-256 digest encodes to 44 characters
        // ending in one '=', which leaves 43. Input ending in '==' keeps one '='.
        if (result.endsWith("=")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;

    }

    public static String hmacSha256Base64(String str, String str_key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(str_key.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            return toUrlSafeBase64(mac.doFinal(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String hmacSha1Base64(String str, String str_key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(str_key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            return toBase64(mac.doFinal(str.getBytes()));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return null;
    }
}
