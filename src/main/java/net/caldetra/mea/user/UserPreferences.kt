/*
 * Keeps per-user settings in a SharedPreferences file named after the user id, while a separate
 * shared file records which id is current. The init block opens that file before any property is
 * read, and initUserPreferences or clearUser later swap it. The refresh token and session
 * identifier are stored encrypted, either through KeyStoreHelper or with AESEncryption and a key
 * kept in the same file, depending on the global keystore flag. The profile is stored as a
 * serialised string, and legacy login data is moved into it on first read.
 */
package net.caldetra.mea.user

import android.content.Context
import android.content.SharedPreferences

import com.joshdholtz.sentry.Sentry


import net.caldetra.mea.controll.Controller
import net.caldetra.mea.database.customQueries.UserQueries
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.profile.ProfileResponse
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.util.AESEncryption
import net.caldetra.mea.util.KeyStoreHelper
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Utils

object UserPreferences {
    private val TAG = UserPreferences::class.java.simpleName
    private const val CURRENT_USER = "currentUser"
    private const val PREFS = "userManagerPreferences"
    private const val USER_REFRESHTOKEN = "refreshToken"
    private const val USER_KEY = "user_key"
    @Deprecated(message = "Deprecated since 2.29")
    private var USER_EMAIL = "userEmail"
    @Deprecated(message = "Deprecated since 2.29")
    private var USER_PASSWORD = "userPassword"
    private const val SESSION_IDENTIFIER = "sessionIdentifier"
    private const val STAY_LOGGED = "stayLogged"
    private const val AGENDA_DAY = "agendaDayLong"
    @Deprecated(message = "Deprecated since 2.36")
    private const val LOGIN_DATA = "loginData"
    private const val PROFILE = "profileData"
    /**
     * Assigned only by initUserPreferences; every accessor works on the file of the user opened
     * last.
     */
    private lateinit var mCurrentUserPreferences: SharedPreferences
    /**
     * An empty value means the keystore branch of sessionIdentifier has not cached a decrypted
     * value yet.
     */
    private var mEncryptedRuntimeSession = ""


    /**
     * An empty stored id means no user was recorded yet, so the shared "standardUser" file is
     * opened instead.
     */
    init {
        var id = getCurrentUserId()
        if (id == "") {
            id = "standardUser"
            initUserPreferences(id)
        } else {
            initUserPreferences(id)
        }
    }

    /**
     * Points every accessor at the file named userID, records it as current and drops the cached
     * session. A file without USER_KEY gets a freshly generated AES key, so the non-keystore
     * branches find a key after this call.
     */
    fun initUserPreferences(userID: String) {
        mCurrentUserPreferences = Controller.getInstance().getCurrentApplication().getSharedPreferences(userID, Context.MODE_PRIVATE)
        mEncryptedRuntimeSession = ""
        setCurrentUserId(userID)
        var prefKey = mCurrentUserPreferences.getString(USER_KEY, "")
        if (prefKey == "") {
            prefKey = AESEncryption.getInstance().generateAESKey()
            mCurrentUserPreferences.edit().putString(USER_KEY, prefKey).apply()
        }
    }

    /**
     * Deletes the database user data and wipes the current file, including its AES key and
     * encrypted secrets. It then reopens "standardUser", which generates a key there if that file
     * has none.
     */
    fun clearUser() {
        Log.e(TAG, "clearUser")
        Sentry.addBreadcrumb("User", " clear user data")
        UserQueries.getInstance().deleteAllUserData()

        val editor = mCurrentUserPreferences.edit()
        editor.clear()
        editor.apply()

        initUserPreferences("standardUser")
    }

    /**
     * An empty stored value returns empty without decrypting. The branch follows the keystore flag
     * at read time, so it must match the mode that wrote the value; switchToKeyStore re-encrypts
     * the value when the mode changes.
     */
    var refreshToken: String
        get() {
            var encodedRefreshToken = mCurrentUserPreferences.getString(USER_REFRESHTOKEN, "")
            if (GlobalPreferences.getInstance().isKeystoreEnabled()) {
                var refreshToken = ""
                if (encodedRefreshToken != "") {
                    refreshToken = KeyStoreHelper.decryptString(encodedRefreshToken)
                }
                return refreshToken
            } else {
                val saveKey = mCurrentUserPreferences.getString(USER_KEY, "")
                var refreshToken = ""
                if (encodedRefreshToken != "") {
                    refreshToken = AESEncryption.getInstance().decodeString(encodedRefreshToken, saveKey)
                }
                return refreshToken
            }
        }
        set(refreshToken) {
            var encodedRefreshToken = ""
            if (GlobalPreferences.getInstance().isKeystoreEnabled()) {
                encodedRefreshToken = KeyStoreHelper.encryptString(refreshToken)
            } else {
                val saveKey = mCurrentUserPreferences.getString(USER_KEY, "")
                encodedRefreshToken = AESEncryption.getInstance().encodeString(refreshToken, saveKey)
            }
            mCurrentUserPreferences.edit().putString(USER_REFRESHTOKEN, encodedRefreshToken).apply()
        }

    var sessionIdentifier: String
        get() {
            val encryptedSession = mCurrentUserPreferences.getString(SESSION_IDENTIFIER, "")
            if (GlobalPreferences.getInstance().isKeystoreEnabled()) {
                if (encryptedSession == "") {
                    return ""
                } else {
                    // The keystore-decrypted session is kept in memory after the first read, so
                    // later reads skip decryption. The setter refreshes this copy, and opening a
                    // user file resets it.
                    if (mEncryptedRuntimeSession == "") {
                        mEncryptedRuntimeSession = KeyStoreHelper.decryptString(encryptedSession)
                    }
                    return mEncryptedRuntimeSession
                }
            } else {
                val saveKey = mCurrentUserPreferences.getString(USER_KEY, "")
                var sessionIdentifier = ""
                if (encryptedSession != "") {
                    sessionIdentifier = AESEncryption.getInstance().decodeString(encryptedSession, saveKey)
                }
                return sessionIdentifier
            }


        }
        set(sessionIdentifier) {
            mEncryptedRuntimeSession = sessionIdentifier
            var encryptedSession: String
            if (GlobalPreferences.getInstance().isKeystoreEnabled()) {
                encryptedSession = KeyStoreHelper.encryptString(sessionIdentifier)
            } else {
                val saveKey = mCurrentUserPreferences.getString(USER_KEY, "")
                encryptedSession = AESEncryption.getInstance().encodeString(sessionIdentifier, saveKey)
            }
            mCurrentUserPreferences.edit().putString(SESSION_IDENTIFIER, encryptedSession).apply()
        }

    /**
     * Reads false when the flag was never written.
     */
    var stayLogged: Boolean
        get() = mCurrentUserPreferences.getBoolean(STAY_LOGGED, false)
        set(stayLogged) = mCurrentUserPreferences.edit().putBoolean(STAY_LOGGED, stayLogged).apply()

    /**
     * Reads LOGIN_DATA as a serialised ProfileResponse, stores its profile under PROFILE, then
     * removes LOGIN_DATA so the migration runs once. The cast and !! throw if the object has
     * another type or no profile.
     */
    private fun migrateLoginDataToProfileData() {
        val loginObject = mCurrentUserPreferences.getString(LOGIN_DATA, "")
        if (!loginObject.isNullOrEmpty()) {
            val loginDataProfile = Utils.deSerialiseFromString(mCurrentUserPreferences.getString(LOGIN_DATA, "")) as ProfileResponse

            setProfile(loginDataProfile.profile!!)
            mCurrentUserPreferences.edit().remove(LOGIN_DATA).apply()
        }
    }

    /**
     * Runs the migration whenever legacy data exists, so callers only ever see PROFILE. Returns
     * null when nothing is stored; otherwise it deserialises the string written by setProfile.
     */
    fun getProfile(): Profile? {
        if (mCurrentUserPreferences.contains(LOGIN_DATA)) {
            migrateLoginDataToProfileData()
        }
        val profileObject = mCurrentUserPreferences.getString(PROFILE, "")
        return if (profileObject != "")
            Utils.deSerialiseFromString(profileObject) as Profile
        else
            null
    }

    fun setProfile(profileData: Profile) {
        mCurrentUserPreferences.edit().putString(PROFILE, Utils.serialiseToString(profileData)).apply()
    }

    // Kotlin callers also read and write the profile as a property.
    var profile: Profile?
        @JvmName("profileProperty") get() = getProfile()
        /**
         * Assigning null throws, because setProfile needs a non-null value.
         */
        @JvmName("profilePropertySet") set(value) = setProfile(value!!)

    /**
     * The key gets the current convention string appended, so each convention keeps its own day;
     * for a convention string "x" the key is "agendaDayLongx". A value of -1 means no day was
     * stored.
     */
    var agendaDay: Long
        get() = mCurrentUserPreferences.getLong(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), -1)
        set(dayID) = mCurrentUserPreferences.edit().putLong(AGENDA_DAY + GlobalPreferences.getInstance().getCurrentConventionString(), dayID).apply()

    /**
     * Reads from the shared PREFS file, not the per-user file; empty means no user id was
     * recorded.
     */
    fun getCurrentUserId(): String {
        return Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(CURRENT_USER, "")
    }

    private fun setCurrentUserId(id: String) {
        Controller.getInstance().getCurrentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(CURRENT_USER, id).apply()
    }

    /**
     * Turns the flag off so the getters decrypt both secrets with the AES key, then turns it on so
     * the setters re-encrypt them with KeyStoreHelper. Reading after enabling the flag would
     * attempt keystore decryption on AES data. The legacy email and password entries are then
     * removed.
     */
    fun switchToKeyStore() {
        GlobalPreferences.getInstance().setKeystoreEnabled(false)

        val sessionIdentifier = this.sessionIdentifier
        val refreshToken = this.refreshToken
        GlobalPreferences.getInstance().setKeystoreEnabled(true)

        this.sessionIdentifier = sessionIdentifier
        this.refreshToken = refreshToken

        mCurrentUserPreferences.edit().remove(USER_EMAIL).apply()
        mCurrentUserPreferences.edit().remove(USER_PASSWORD).apply()
    }


}
