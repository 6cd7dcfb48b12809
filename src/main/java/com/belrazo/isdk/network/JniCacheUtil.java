/*
 * Static HMAC helpers that delegate to Base64Hmac: the SHA-1 result is standard Base64, while the
 * SHA-256 result is URL-safe with newlines and one trailing '=' removed.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.util.Base64Hmac;

public class JniCacheUtil {
    public static String hmac_sha1_base64(String str, String str_key){
        return Base64Hmac.hmacSha1Base64(str, str_key);
    }

    public static String hmac_sha256_base64(String str, String str_key){
        return Base64Hmac.hmacSha256Base64(str, str_key);
    }
}
