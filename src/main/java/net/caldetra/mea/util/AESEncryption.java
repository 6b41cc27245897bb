/*
 * A single shared instance holds one SecureRandom, which supplies both new keys and every IV.
 * Callers get a key from generateAESKey, keep the text, and pass it back to encodeString and
 * decodeString, which rebuild the key through secretKey on each call. Failures are logged and
 * return "", so an empty decode can mean an error or an empty plain text.
 */
package net.caldetra.mea.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of short texts with a key kept as Base64 text. A text is encrypted with
 * AES/CBC/PKCS5Padding under a fresh random IV; the result is Base64 of IV followed by cipher
 * text. Decoding with another key, or a damaged text, gives "".
 */
public class AESEncryption {

    private static final String TAG = "AESEncryption";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_BITS = 256;
    private static final int IV_BYTES = 16;

    private static AESEncryption sInstance;

    private final SecureRandom mRandom = new SecureRandom();

    /**
     * Synchronized so that two threads calling it first cannot create two instances.
     */
    public static synchronized AESEncryption getInstance() {
        if (sInstance == null) {
            sInstance = new AESEncryption();
        }
        return sInstance;
    }

    private AESEncryption() {
    }

    /** A new random AES key as Base64 text. */
    public String generateAESKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(KEY_BITS, mRandom);
            SecretKey key = generator.generateKey();
            return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // If the provider rejects the generator or its size, 32 random bytes (256 / 8) become
            // the key directly.
            byte[] key = new byte[KEY_BITS / 8];
            mRandom.nextBytes(key);
            return Base64.encodeToString(key, Base64.NO_WRAP);
        }
    }

    public String encodeString(String plainText, String key) {
        try {
            // A new IV on each call makes the same text under the same key encode differently each
            // time.
            byte[] iv = new byte[IV_BYTES];
            mRandom.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // Example: a 5-byte text pads to one 16-byte block, so combined holds 32 bytes and the
            // Base64 output has 44 characters.
            byte[] combined = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
            return Base64.encodeToString(combined, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "encode failed: " + e.getMessage());
            return "";
        }
    }

    public String decodeString(String encodedText, String key) {
        try {
            byte[] combined = Base64.decode(encodedText, Base64.NO_WRAP);
            // Padding always adds at least one block, so 16 bytes or fewer cannot hold any cipher
            // text.
            if (combined.length <= IV_BYTES) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(combined, 0, IV_BYTES));
            byte[] plain = cipher.doFinal(combined, IV_BYTES, combined.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decode failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The decoded length sets the AES size, and a length AES does not accept fails in cipher.init,
     * which both callers catch.
     */
    private static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }
}
