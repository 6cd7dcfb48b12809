/*
 * Encrypts database passwords per alias with AES/CBC/PKCS7Padding and stores each one in a private
 * preferences file as "a=<module version>,b=<Base64 IV>,c=<Base64 ciphertext>". Writes use the
 * module chosen at construction: on API 23+ it is the AndroidKeyStore module ("200") unless that
 * fails to open, otherwise the module that derives a key from the package name and alias ("100").
 * Reads and removals rebuild the module from the stored version, so each entry is handled by the
 * kind of module that wrote it. Failures never throw to the caller; they return an empty string or
 * false and log the alias.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.isdk.core.KeyChainStore;
import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores database passwords encrypted in shared preferences.
 */

public class DbPassKeyChain implements KeyChainStore {

    private static final String TAG = "f";

    private final Context               context;
    private final SharedPreferences     prefs;
    private final DbPassKeyChain.CipherModule cipherModule;

    public DbPassKeyChain(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("isdk_lock", 0);
        DbPassKeyChain.CipherModule cipherModule = null;
        // If opening the keystore throws, the legacy module is used instead.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                cipherModule = new DbPassKeyChain.KeyStoreCipherModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cipherModule == null) {
            cipherModule = new DbPassKeyChain.LegacyCipherModule(context);
        }

        this.cipherModule = cipherModule;
    }

    /**
     * Uses the same Base64 flags as encodeBase64, so stored values decode back exactly.
     */
    private static byte[] decodeBase64(String value) {
        return Base64.decode(value, 3);
    }

    /**
     * Splits on commas, then on '='. Any piece that does not give exactly two parts is dropped,
     * and null or empty input gives an empty map. For example, "a=200,b=X,c=Y," gives {a=200, b=X,
     * c=Y}.
     */
    private static Map<String, String> parseParams(String paramAsString) {
        Map<String, String> params = new android.support.v4.util.ArrayMap<>();
        String[] paramSet;
        if (!TextUtils.isEmpty(paramAsString)
                && (paramSet = paramAsString.split(",")).length != 0) {
            for (String param : paramSet) {
                String[] kv = param.split("=");
                if (kv.length == 2) {
                    params.put(kv[0], kv[1]);
                }
            }
        }
        return params;
    }

    /**
     * Every pair is followed by a comma, including the last one. parseParams accepts this because
     * String.split drops trailing empty strings.
     */
    private static String joinParams(Map<String, String> params) {
        StringBuilder paramAsString = new StringBuilder();
        for (String key : params.keySet()) {
            paramAsString.append(key).append("=").append(params.get(key)).append(",");
        }
        return paramAsString.toString();
    }

    private static String encodeBase64(byte[] value) {
        return Base64.encodeToString(value, 3);
    }

    /**
     * A null or unknown version, or "200" below API 23, returns null; callers treat that as
     * failure.
     */
    private DbPassKeyChain.CipherModule createCipherModule(String moduleVersion) {
        if ("100".equals(moduleVersion)) {
            try {
                return new DbPassKeyChain.LegacyCipherModule(this.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("200".equals(moduleVersion) && Build.VERSION.SDK_INT >= 23) {
            try {
                return new DbPassKeyChain.KeyStoreCipherModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public boolean setDbPass(String key, String plainText) {
        boolean success = false;
        if (!TextUtils.isEmpty(plainText)) {
            SecretKey k = this.cipherModule.get(key);
            if (k != null) {
                android.support.v4.util.ArrayMap<String, String> params = new android.support.v4.util.ArrayMap<>();
                params.put("a", this.cipherModule.getVersion());
                try {
                    Cipher e = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // The cipher generates a random IV at init; it is read afterwards and stored
                    // next to the ciphertext.
                    e.init(1, k);
                    params.put("b", encodeBase64(e.getIV()));
                    byte[] cipherData = e.doFinal(plainText.getBytes("UTF-8"));
                    params.put("c", encodeBase64(cipherData));
                    // apply() writes asynchronously, so success means the edit was committed to
                    // memory, not to disk.
                    this.prefs.edit().putString(key, joinParams(params)).apply();
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only the alias and the outcome are logged.
        Log.d(TAG, "SetDBPassToKeyChain(alias={}): {}", new Object[]{key, success});
        return success;
    }

    @Override
    public String getDbPass(String key) {
        String plainText = "";
        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", new Object[]{key});
        } else {
            String encryptedMsgAsString = this.prefs.getString(key, null);
            if (TextUtils.isEmpty(encryptedMsgAsString)) {
                Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", new Object[]{key});
            } else {
                Map<String, String> encryptedMsg = parseParams(encryptedMsgAsString);
                String moduleVersion = encryptedMsg.get("a");
                DbPassKeyChain.CipherModule cipherModule = this.createCipherModule(moduleVersion);
                if (cipherModule == null) {
                    Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", new Object[]{key});
                } else {
                    String ivAsString = encryptedMsg.get("b");
                    if (TextUtils.isEmpty(ivAsString)) {
                        Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", new Object[]{key});
                    } else {
                        String cipherAsString = encryptedMsg.get("c");
                        if (TextUtils.isEmpty(cipherAsString)) {
                            Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", new Object[]{key});
                        } else {
                            // If the keystore entry is gone, get() makes a fresh key. That key
                            // cannot be the one the value was encrypted with.
                            SecretKey k = cipherModule.get(key);
                            if (k == null) {
                                Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", new Object[]{key});
                            } else {
                                try {
                                    Cipher e = Cipher.getInstance("AES/CBC/PKCS7Padding");
                                    // The cipher is initialised for decryption with the IV that
                                    // setDbPass stored.
                                    e.init(2, k, new IvParameterSpec(decodeBase64(ivAsString)));
                                    byte[] decodedBytes = e.doFinal(decodeBase64(cipherAsString));
                                    plainText = new String(decodedBytes, "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): {}", new Object[]{key, !TextUtils.isEmpty(plainText)});
        return plainText;
    }

    @Override
    public boolean removeDbPass(String key) {
        boolean success;
        if (TextUtils.isEmpty(key)) {
            success = false;
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", new Object[]{key});
        } else {
            String encryptedMsgAsString = this.prefs.getString(key, null);
            Map<String, String> encryptedMsg = parseParams(encryptedMsgAsString);
            String moduleVersion = encryptedMsg.get("a");
            DbPassKeyChain.CipherModule cipherModule = this.createCipherModule(moduleVersion);
            if (cipherModule != null) {
                this.prefs.edit().remove(key).apply();
                success = cipherModule.remove(key);
            } else {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", new Object[]{key});
                success = false;
            }
        }

        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", new Object[]{key, success});
        return success;
    }

    /**
     * Keeps AES keys in AndroidKeyStore under the alias. get() returns the existing key or
     * generates one, so it returns null only if generation also fails.
     */
    private static class KeyStoreCipherModule implements CipherModule {
        private final KeyStore keyStore;

        KeyStoreCipherModule() throws Exception {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
            this.keyStore.load(null);
        }

        private SecretKey generateKey(String alias) {
            SecretKey key = null;

            try {
                KeyGenerator e = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // The block mode and padding must match the AES/CBC/PKCS7Padding transformation
                // used by setDbPass and getDbPass; otherwise cipher init fails.
                e.init((new KeyGenParameterSpec.Builder(alias, 3).setBlockModes(new String[]{"CBC"})).setEncryptionPaddings(new String[]{"PKCS7Padding"}).build());
                key = e.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return key;
        }

        @Override
        public SecretKey get(String alias) {
            SecretKey secretKey = null;
            try {
                // Any exception, including an entry of another type failing the cast, falls
                // through to generating a new key under the same alias.
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) this.keyStore.getEntry(alias, null);
                if (secretKeyEntry != null) {
                    secretKey = secretKeyEntry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (secretKey == null) {
                secretKey = this.generateKey(alias);
            }

            return secretKey;
        }

        @Override
        public boolean remove(String alias) {
            // Returns false only if deleteEntry throws.
            boolean success = true;

            try {
                this.keyStore.deleteEntry(alias);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        public String getVersion() {
            return "200";
        }
    }

    /**
     * Derives the key from the package name and the alias, so the same inputs always give the same
     * key and there is nothing to store or delete.
     */
    private static class LegacyCipherModule implements CipherModule {
        private final String packageName;

        LegacyCipherModule(Context context) {
            this.packageName = context.getPackageName();
        }

        @Override
        public SecretKey get(String key) {
            String encryptKey;
            // The string is doubled until it is at least 16 characters long. For example, "com.x"
            // + "db" = "com.xdb" (7) becomes 14, then 28 characters, and the first 16 are
            // "com.xdbcom.xdbco".
            for (encryptKey = this.packageName + key; encryptKey.length() < 16; encryptKey = encryptKey + encryptKey) ;

            // getBytes() uses the platform default charset. Sixteen bytes give an AES-128 key.
            return new SecretKeySpec(encryptKey.substring(0, 16).getBytes(), "AES");
        }

        @Override
        public boolean remove(String key) {
            return true;
        }

        @Override
        public String getVersion() {
            return "100";
        }
    }

    /**
     * getVersion supplies the tag stored under "a", which createCipherModule maps back to an
     * implementation.
     */
    private interface CipherModule {
        SecretKey get(String alias);

        boolean remove(String alias);

        String getVersion();
    }
}
