/*
 * Encrypts and decrypts byte arrays with a Keyczar Crypter held in a static field and built lazily
 * on first use. The key set is either generated fresh or rebuilt from JSON saved in
 * GlobalPreferences; in both cases readerFromKeyczar writes it back to preferences and returns an
 * in-memory reader that the Crypter is built on. On Android 4.3 and later, the aesKeyString inside
 * the saved JSON is wrapped with KeyStoreHelper, encrypted before saving and decrypted on load, so
 * this class depends on that keystore key.
 */
package net.caldetra.mea.util;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import net.caldetra.mea.settings.GlobalPreferences;

import org.json.JSONException;
import org.json.JSONObject;
import org.keyczar.Crypter;
import org.keyczar.DefaultKeyType;
import org.keyczar.GenericKeyczar;
import org.keyczar.KeyMetadata;
import org.keyczar.KeyVersion;
import org.keyczar.KeyczarKey;
import org.keyczar.enums.KeyPurpose;
import org.keyczar.enums.KeyStatus;
import org.keyczar.enums.RsaPadding;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.KeyczarReader;
import org.keyczar.keyparams.RsaKeyParameters;

public class KeyczarHelper {
    private static final int DEFAULT_KEY_LENGTH = 256;

    /**
     * Built by createKey and reused; both public operations create it when it is null.
     */
    private static Crypter mCrypter;
    /**
     * True on API 18 and above; gates the keystore wrapping of aesKeyString in both saving and
     * loading.
     */
    private static final boolean isKeyStoreSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Loads or generates the key set and re-saves it to preferences as a side effect; once a key
     * is saved, later calls load that same key instead of generating a new one.
     */
    public static void createKey() throws KeyczarException {
        mCrypter = new Crypter(generateKeyczarReader(DefaultKeyType.AES, KeyPurpose.DECRYPT_AND_ENCRYPT, DEFAULT_KEY_LENGTH));
    }

    public static byte[] getEncryptedByteArray(byte[] initialActByteArray) throws KeyczarException {
        if (mCrypter == null)
            createKey();

        return mCrypter.encrypt(initialActByteArray);
    }

    public static byte[] getDecryptedByteArray(byte[] encryptedByteArray) throws KeyczarException {
        if (mCrypter == null)
            createKey();

        return mCrypter.decrypt(encryptedByteArray);
    }

    /**
     * Returns a fresh key set when no key is saved, or one parsed from the saved JSON; it returns
     * null if that JSON cannot be parsed, in which case readerFromKeyczar throws a
     * NullPointerException.
     */
    private static GenericKeyczar createKey(DefaultKeyType keyType, KeyPurpose purpose, final int size)  throws KeyczarException{
        KeyMetadata mKeyMetadata = new KeyMetadata("Key", purpose, keyType);

        if(GlobalPreferences.getInstance().getKeyczarKey().isEmpty()){//KeyczarKey is not available -> Create new one.
            // The new set starts with a reader holding only metadata and a null key map; the
            // primary version is added below.
            MemoryKeyReader mMemoryKeyReader = new MemoryKeyReader(mKeyMetadata, null);
            final GenericKeyczar mGenericKeyczar = new GenericKeyczar(mMemoryKeyReader);

            // The anonymous parameters report OAEP padding and the requested size, which is 256
            // when called from createKey.
            mGenericKeyczar.addVersion(KeyStatus.PRIMARY, new RsaKeyParameters(){
                @Override
                public RsaPadding getRsaPadding() throws KeyczarException {
                    return RsaPadding.OAEP;
                }

                @Override
                public int getKeySize() throws KeyczarException{
                    return size;
                }
            });

            return mGenericKeyczar;

        }else{//keyczarKey is available.
            try {
                JSONObject jsonObject = new JSONObject(GlobalPreferences.getInstance().getKeyczarKey());
                if(isKeyStoreSupported) {
                    String aesKeyString = jsonObject.getJSONObject("Key").getString("aesKeyString");
                    // The stored value is the Base64 RSA ciphertext written by readerFromKeyczar;
                    // it is replaced with its plaintext before the reader parses the JSON.
                    aesKeyString = KeyStoreHelper.decryptString(aesKeyString);
                    jsonObject.getJSONObject("Key").put("aesKeyString", aesKeyString);
                }

                DBJsonReader reader = new DBJsonReader(jsonObject.toString());

                return new GenericKeyczar(reader);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static KeyczarReader generateKeyczarReader(DefaultKeyType keyType, KeyPurpose purpose, final int size) throws KeyczarException {
        GenericKeyczar mKeyczar = createKey(keyType, purpose, size);

        return KeyczarHelper.readerFromKeyczar(mKeyczar);
    }

    /**
     * Serializes the key set as JSON with a "Key" entry per version followed by "MetaData", saves
     * it, and returns a reader over the plaintext keys kept in memory; a JSON error skips saving
     * but still returns the reader.
     */
    private static KeyczarReader readerFromKeyczar(GenericKeyczar keyczar) {
        Map<Integer, KeyczarKey> keys = new HashMap<Integer, KeyczarKey>();
        String finalJsonObjectString = "{";

        for (KeyVersion v : keyczar.getVersions()) {
            keys.put(v.getVersionNumber(), keyczar.getKey(v));

            // With a single primary version the string becomes {"Key":<key
            // JSON>,"MetaData":<metadata JSON>}.
            finalJsonObjectString += "\"Key\":" + keyczar.getKey(v) + ",";
        }

        finalJsonObjectString += "\"MetaData\":" + keyczar.getMetadata().toString() + "}";

        try {
            JSONObject jsonObject = new JSONObject(finalJsonObjectString);

            if(isKeyStoreSupported) {
                String aesKeyString = jsonObject.getJSONObject("Key").getString("aesKeyString");
                // Only this field is wrapped; if KeyStoreHelper cannot encrypt it, an empty string
                // is stored in its place.
                aesKeyString = KeyStoreHelper.encryptString(aesKeyString);
                jsonObject.getJSONObject("Key").put("aesKeyString", aesKeyString);
            }

            GlobalPreferences.getInstance().setKeyczarKey(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MemoryKeyReader(keyczar.getMetadata(), keys);
    }

    /**
     * Serves metadata and keys from memory; getKey() looks up the primary version's number, and a
     * version missing from the map raises a NullPointerException.
     */
    private static final class MemoryKeyReader implements KeyczarReader {
        private final KeyMetadata metadata;
        private final Map<Integer, KeyczarKey> keys;
        private MemoryKeyReader(KeyMetadata metadata, Map<Integer, KeyczarKey> keys) {
            this.metadata = metadata;
            this.keys = keys;
        }
        @Override
        public String getKey(int version) throws KeyczarException {
            return keys.get(version).toString();
        }
        @Override
        public String getKey() throws KeyczarException {
            return keys.get(metadata.getPrimaryVersion().getVersionNumber()).toString();
        }
        @Override
        public String getMetadata() throws KeyczarException {
            return metadata.toString();
        }
    }
}
