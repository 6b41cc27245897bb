/*
 * Keeps one RSA key pair in the Android keystore under a fixed alias and uses it to turn strings
 * into Base64 ciphertext and back. createKey generates the pair once, with a spec chosen by API
 * level, then runs a round-trip self-test through encryptString and decryptString. decryptString
 * is also the recovery path: depending on the keystore exception, it asks the user to unlock the
 * device, regenerates the key, or wipes the session, preferences and local database before
 * regenerating. All state is static: the cached KeyStore and the retry flag, plus the
 * keystore-failed and keystore-enabled flags held in GlobalPreferences.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Base64;

import com.joshdholtz.sentry.Sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.DatabaseHelper;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.settings.InstanceSettings;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.MainMenuFragment;
import net.caldetra.mea.view.fragments.SplashscreenGlobalFragment;

/**
 * Static-only helper; encryptString and decryptString return an empty string until a key exists
 * under the alias, which createKey provides.
 */
public class KeyStoreHelper {

    private static final String TAG = "KeyStoreHelper";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String MEA_ALIAS = "MeaCredentials";
    private static final int KEYSIZE = 4096;
    /**
     * 30 * 24 * 60 * 60 = 2,592,000 seconds, the window after a device unlock during which the key
     * stays usable when user authentication is required.
     */
    private static final int LAST_UNLOCK_DURATION = 30 * 24 * 60 * 60;//30 days

    /**
     * Static, so it persists across calls for the life of the process; decryptString reads it to
     * choose between prompting for device credentials and regenerating the key.
     */
    private static boolean SECOND_TRY = false;

    /**
     * Shared by the methods and created lazily; load(null) is repeated before each use because the
     * AndroidKeyStore provider requires a load before any lookup.
     */
    private static KeyStore mKeyStore;

    /**
     * Generates the pair only when the alias is absent, so repeated calls keep the existing key;
     * exceptions are printed and swallowed, and in that case the keystore-enabled flag is not set.
     */
    public static void createKey() {

        try {
            mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            mKeyStore.load(null);

            if(!mKeyStore.containsAlias(MEA_ALIAS)) {


                Calendar start = GregorianCalendar.getInstance();
                Calendar end = GregorianCalendar.getInstance();
                // Validity runs from one day before now to ten years ahead; a key created today is
                // valid from yesterday through the same date ten years on.
                start.add(Calendar.DATE, -1);
                end.add(Calendar.YEAR, 10);

                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", ANDROID_KEYSTORE);

                KeyguardManager manager = (KeyguardManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.KEYGUARD_SERVICE);

                // Before Android 6 the legacy KeyPairGeneratorSpec is used, and the cipher paired
                // with this key on those versions in encryptString and decryptString is PKCS#1
                // v1.5.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M){

                    KeyPairGeneratorSpec.Builder builder = new KeyPairGeneratorSpec.Builder(Controller.getInstance().getCurrentApplication());
                    builder.setAlias(MEA_ALIAS)
                            .setSubject(new X500Principal("CN=Example Corp, O=Mobile Event App")) //CN=Common Name(Also Hostname for TLS), O=Organisation
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime());

                    // Key encryption at rest is requested only when the keyguard manager exists
                    // and a secure lock screen is set.
                    if(manager != null && manager.isKeyguardSecure()){
                        builder.setEncryptionRequired();
                    }

                    keyPairGenerator.initialize(builder.build());
                }else{//Android 6 and greater

                    // With a 4096-bit key and OAEP over SHA-256, one RSA block holds at most 512 -
                    // 2*32 - 2 = 446 plaintext bytes, which bounds what encryptString can encrypt
                    // on these versions.
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(MEA_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setCertificateSubject(new X500Principal("CN=Example Corp, O=Mobile Event App"))
                            .setCertificateSerialNumber(BigInteger.ONE)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                            .setKeyValidityStart(start.getTime())
                            .setKeyValidityEnd(end.getTime())
                            .setKeySize(KEYSIZE)
                            .setRandomizedEncryptionRequired(true)
                            ;

                    // Once the keystore has been marked failed, by a repeated authentication
                    // failure or an InvalidKeyException in decryptString, the key is regenerated
                    // without any user-authentication requirement.
                    if(!GlobalPreferences.getInstance().isKeystoreFailed()) {
                        // On a device without a secure lock screen the argument is false, so
                        // authentication is not required; with one, the key is usable for
                        // LAST_UNLOCK_DURATION after each unlock.
                        builder.setUserAuthenticationRequired(manager.isDeviceSecure())
                                .setUserAuthenticationValidityDurationSeconds(LAST_UNLOCK_DURATION);
                    }

                    keyPairGenerator.initialize(builder.build());
                }

                // Stores the new pair under MEA_ALIAS; the returned KeyPair is not kept because
                // later calls look the entry up by alias.
                keyPairGenerator.generateKeyPair();

                // Runs only for freshly generated keys; its decryptString call can itself enter
                // the recovery branches there, including a nested deleteKey and createKey.
                checkKeystoreFunctionality();
            }
            // Also reached when the key already existed, so every call that completes without an
            // exception sets the flag.
            GlobalPreferences.getInstance().setKeystoreEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypts with the certificate's public key, so it needs no user authentication; returns
     * Base64 text, or an empty string for empty input or any failure, including a missing key
     * entry, so an empty result does not tell these cases apart.
     */
    public static String encryptString(String textToEncrypt){

        try {
            if (null == mKeyStore) {
                mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            }

            mKeyStore.load(null);
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(MEA_ALIAS, null);

            OAEPParameterSpec spec = null;
            Cipher inputCipher;
            if (textToEncrypt.isEmpty()) {
                Log.e(TAG, "Error: textToEncrypt is empty");
                return "";
            } else {
                // The transformation must match the one decryptString picks for the same API
                // level.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                    inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                } else {
                    inputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                    // OAEP with SHA-256 as the main digest and SHA-1 for MGF1; decryptString
                    // builds the identical spec, and both sides must agree or decryption fails.
                    spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                }
            }
            if (spec != null) {
                inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey(), spec);
            } else {
                inputCipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(outputStream, inputCipher);
            cipherOutputStream.write(textToEncrypt.getBytes("UTF-8"));
            // close() triggers the cipher's final step; RSA emits its single output block only
            // then, so reading the buffer before closing would yield no ciphertext.
            cipherOutputStream.close();

            byte[] vals = outputStream.toByteArray();
            // Base64.DEFAULT inserts line breaks; decryptString decodes with the same flag.
            return Base64.encodeToString(vals, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Reverses encryptString with the private key and returns the UTF-8 text, or an empty string
     * when the entry is missing or any exception occurs; exceptions also go through the recovery
     * logic below and are recorded as a Sentry breadcrumb.
     */
    public static String decryptString(String textToDecrypt){

        try {
            if (null == mKeyStore) {
                mKeyStore = KeyStore.getInstance(ANDROID_KEYSTORE);
            }

            mKeyStore.load(null);
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) mKeyStore.getEntry(MEA_ALIAS, null);
            OAEPParameterSpec spec = null;
            Cipher outputCipher;

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            } else {
                outputCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
            }


            // A missing entry returns an empty string without touching the retry flag or the
            // recovery paths.
            if (privateKeyEntry != null) {
                if (spec != null) {
                    outputCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey(), spec);
                } else {
                    outputCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                }
                // Decrypting uses the private key, so on Android 6 and later with authentication
                // required, this step can throw UserNotAuthenticatedException once the unlock
                // window has passed.
                CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(textToDecrypt, Base64.DEFAULT)), outputCipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;

                // Reads one byte at a time into a list of boxed bytes, then copies them into a
                // byte array for the UTF-8 decode.
                while ((nextByte = cipherInputStream.read()) != -1) {
                    values.add((byte) nextByte);
                }

                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = values.get(i).byteValue();
                }

                String finalText = new String(bytes, 0, bytes.length, "UTF-8");
                // A successful decryption ends any pending retry, so the next authentication
                // failure prompts the user again instead of regenerating the key.
                SECOND_TRY = false;
                return finalText;
            }else{
                return "";
            }
        } catch (Exception e) {
            // UserNotAuthenticatedException and KeyPermanentlyInvalidatedException both extend
            // InvalidKeyException, so they must be tested before the general InvalidKeyException
            // branch or that branch would take them.
            if(e instanceof UserNotAuthenticatedException){
                Log.e(TAG, "UserNotAuthenticatedException: " + e.getMessage());
                // The first authentication failure asks the user to confirm device credentials.
                // The static flag is reset only by a successful decryption, so a failure before
                // that goes to the regeneration branch.
                if(!SECOND_TRY){
                    KeyguardManager km = (KeyguardManager) Controller.getInstance().getCurrentApplication().getSystemService(Context.KEYGUARD_SERVICE);
                    Intent i = km.createConfirmDeviceCredentialIntent(null, null);
                    // The prompt is started from whichever activity is currently unpaused, and its
                    // result arrives under REQUEST_USER_ENCRYPTION_CODE while this call still
                    // returns an empty string; if no activity is found, the prompt is skipped but
                    // the flag is still set.
                    Activity activity = getActivity();
                    if(activity != null){
                        activity.startActivityForResult(i, Const.REQUEST_USER_ENCRYPTION_CODE);
                    }
                    SECOND_TRY = true;
                }else{//Authentication has failed again, so recreate the key without user authentication.
                    // Setting the failed flag before createKey makes the new key skip the
                    // authentication requirement; anything encrypted with the deleted key can no
                    // longer be decrypted.
                    GlobalPreferences.getInstance().setKeystoreFailed(true);
                    deleteKey();
                    createKey();
                }
            }else if(e instanceof KeyPermanentlyInvalidatedException){
                //Recreate the Certificate
                deleteKey();
                // The key can no longer be used, for example after the lock screen changes, so
                // everything tied to it is discarded: sync state, the selected convention, the
                // login, localization, stored versions and the database file, before a new key is
                // made and the database reinitialized.
                GlobalPreferences.getInstance().resetNewsSync();
                // Convention state is cleared only when a convention is selected, and the menu is
                // reset only if its fragment has been initialized.
                if (!GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()) {
                    MainMenuFragment.clearMenuNotifiers();
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        GlobalPreferences.getInstance().setNeedProfileDBSync(true);
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                    }

                    GlobalPreferences.getInstance().clearConventionHistory();
                    GlobalPreferences.getInstance().setCurrentConvention("");
                }
                UserManager.INSTANCE.logout();
                UserPreferences.INSTANCE.setStayLogged(false);
                L.resetLocalization();
                GlobalPreferences.getInstance().resetAllVersions();

                Activity mainActivity = Controller.getInstance().getCurrentActivity();

                if(mainActivity != null){
                    // The file is deleted only when an activity is available to resolve the
                    // database path.
                    File oldDb = mainActivity.getDatabasePath("mea-cipher-db");
                    if(oldDb.exists()){
                        oldDb.delete();
                        Log.e(TAG, "Old mea db deleted");
                    }
                }
                // The new key exists before DatabaseHelper.init runs, and isContainerUpdate is
                // cleared first.
                createKey();
                DatabaseHelper.isContainerUpdate = false;
                DatabaseHelper.init(Controller.getInstance().getCurrentApplication());

                // Restart sync from splash
                if(ViewController.isInitialized() && !InstanceSettings.INSTANCE.getCurrentInstance().isEmpty()) {
                    ViewController.getInstance().clearBackStack();
                    ViewController.getInstance().changeFragment(new SplashscreenGlobalFragment(), false, false);
                }
            }else if(e instanceof InvalidKeyException ) {
                // Handled once: after the failed flag is set, later InvalidKeyExceptions only
                // reach the Sentry breadcrumb, so the key is not regenerated on every call.
                if(!GlobalPreferences.getInstance().isKeystoreFailed()) {
                    Log.e(TAG, "InvalidKeyException: " + e.getMessage());
                    GlobalPreferences.getInstance().setKeystoreFailed(true);
                    deleteKey();
                    createKey();
                }
            }

            // Reached for every caught exception, including those matched by no branch above.
            Sentry.addBreadcrumb("KeyStore", e.getMessage());
        }

        return "";
    }

    /**
     * Finds the resumed activity through reflection on the framework's internal ActivityThread,
     * walking its mActivities map and returning the activity of the first record whose paused
     * field is false; returns null if the map is null, every record is paused, or a reflective
     * lookup fails.
     */
    public static Activity getActivity() {
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Object> activities = (Map<Object, Object>) activitiesField.get(activityThread);
            if(activities == null)
                return null;
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // If several records are unpaused, the map's iteration order decides which is
                // returned.
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }


        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Switches the app user to "standardUser" before removing the alias, so the switch happens
     * even if the keystore deletion fails; deletion failures are only logged.
     */
    public static void deleteKey(){
        UserManager.INSTANCE.switchUser("standardUser");
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance(ANDROID_KEYSTORE);
            ks.load(null);
            ks.deleteEntry(MEA_ALIAS);
        } catch (Exception e) {
            Log.e(TAG, "delete Key failed");
            e.printStackTrace();
        }
    }

    /**
     * Encrypts and decrypts a fixed string to confirm the new key works; the outcome is only
     * logged and does not change the enabled flag.
     */
    private static void checkKeystoreFunctionality(){
        Log.d(TAG, "checkKeystoreFunctionality(): MeaCredentials");
        String test = "MobileEventApp";
        String crypted = encryptString(test);
        String decrypted = decryptString(crypted);
        if (decrypted.equals(test)) {
            Log.d(TAG, "--> passed");
        } else {
            Log.e(TAG, "--> failed");
        }

    }

}
