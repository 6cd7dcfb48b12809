/*
 * Wraps one AES key stored under a fixed alias in the Android KeyStore. The key needs user
 * authentication for every use, and the class builds CBC/PKCS7 ciphers from it for
 * FingerprintManager or BiometricPrompt. createCipher calls getOrCreateKey, which generates the
 * key on first use, and then initializes the cipher. Encryption lets the cipher choose the IV,
 * while decryption needs the IV saved from that encryption.
 */
package com.belrazo.mepwl.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

public class FingerprintKeyHelper {
    private static final String KEYSTORE_KEY_NAME = "se_key_name";
    /**
     * The keystore object is created when the field is initialized, but the constructor must load
     * it before any entry can be looked up.
     */
    final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

    public FingerprintKeyHelper() throws Exception {
        keyStore.load(null);
    }

    /**
     * The order here is mode then IV, whereas createBiometricPromptCrypto takes IV then mode.
     */
    public FingerprintManager.CryptoObject createFingerprintCrypto(int mode,
                                                                   byte[] iv) throws Exception {
        Cipher cipher = createCipher(mode, iv);
        return new FingerprintManager.CryptoObject(cipher);
    }

    public Cipher createCipher(int mode,
                               byte[] iv) throws Exception {
        Key key = getOrCreateKey();
        Cipher cipher = Cipher.getInstance(
                KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        try {
            // In encrypt mode the cipher generates an IV, which can be read from cipher.getIV()
            // afterwards. Any other mode needs the IV used for encryption, and a null iv makes
            // IvParameterSpec throw.
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // this key is invalid, must be deleted
            keyStore.deleteEntry(KEYSTORE_KEY_NAME);
            // Once the entry is deleted, the next getOrCreateKey generates a new key, so data
            // encrypted under the old key can no longer be decrypted.
            throw e;
        }
        return cipher;
    }

    public BiometricPrompt.CryptoObject createBiometricPromptCrypto(
            byte[] iv, int mode) throws Exception {
        Cipher cipher = createCipher(mode, iv);
        return new BiometricPrompt.CryptoObject(cipher);
    }

    void createKey() throws Exception {
        KeyGenerator keyGenerator;
        keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore");

        // Set the alias of the entry in Android KeyStore where the key
        // will appear
        // and the constrains (purposes) in the constructor of the Builder
        KeyGenParameterSpec keyGenParameterSpec =
                new KeyGenParameterSpec.Builder(KEYSTORE_KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
                        KeyProperties.BLOCK_MODE_CBC)
                        // Require the user to authenticate with a
                        // biometric to authorize every use of the key
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build();
        keyGenerator.init(keyGenParameterSpec);
        keyGenerator.generateKey();
    }

    /**
     * Reuses the stored key when it exists, so repeated calls share one key. It is read with a
     * null password.
     */
    Key getOrCreateKey() throws Exception {
        boolean hasKey = keyStore.isKeyEntry(KEYSTORE_KEY_NAME);
        if (!hasKey) {// create it
            createKey();
        }
        return keyStore.getKey(KEYSTORE_KEY_NAME, null);

    }
}
