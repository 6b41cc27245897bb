/*
 * Keeps the current instance, its URL and a JSON-array string of instance codes in a private
 * SharedPreferences file, writing each change synchronously. A migration moves these three values
 * out of GlobalPreferences, and addInstanceCode appends codes to the stored array.
 */
package net.caldetra.mea.settings

import android.content.Context
import android.content.SharedPreferences
import net.caldetra.mea.Main
import org.json.JSONArray
import org.json.JSONException

object InstanceSettings {

    private val PREFS_INSTANCE = "prefsInstance"
    private val CURRENT_INSTANCE = "currentInstance"
    private val INSTANCE_CODE_LIST = "instanceCodeList"
    private val INSTANCE_URL = "instaceUrl"

    /**
     * Opened when the object is first touched, so Main.getContext() must already be usable then.
     */
    var settings: SharedPreferences = Main.getContext().getSharedPreferences(PREFS_INSTANCE, Context.MODE_PRIVATE)

    var currentInstanceUrl: String?
        get() = settings.getString(INSTANCE_URL, null)
        set(value) {
            // commit() writes synchronously and blocks until stored; its success flag is ignored.
            settings.edit().putString(INSTANCE_URL, value).commit()
        }

    var currentInstance: String
        get() = settings.getString(CURRENT_INSTANCE, "")
        set(value) {
            settings.edit().putString(CURRENT_INSTANCE, value).commit()
        }

    var instanceCodeList: String
        get() = settings.getString(INSTANCE_CODE_LIST, "")
        set(value) {
            settings.edit().putString(INSTANCE_CODE_LIST, value).commit()
        }


    /**
     * Reads all three old values before clearing them, then writes them here. It acts only when
     * the old current instance is non-blank, so once that value has been cleared later calls leave
     * both stores unchanged.
     */
    fun migrateFrom_2_38() {
        val urlForInstance = GlobalPreferences.getInstance().getString(INSTANCE_URL, null, true)

        val currentInstance = GlobalPreferences.getInstance().getString(CURRENT_INSTANCE, "", false)

        val instanceCodeList = GlobalPreferences.getInstance().getString(INSTANCE_CODE_LIST, "", true)

        if (currentInstance.isNotBlank()) {
            GlobalPreferences.getInstance().setString(INSTANCE_URL, null, true)
            GlobalPreferences.getInstance().setString(CURRENT_INSTANCE, "", false)
            GlobalPreferences.getInstance().setString(INSTANCE_CODE_LIST, "", true)

            InstanceSettings.currentInstanceUrl = urlForInstance
            InstanceSettings.currentInstance = currentInstance
            InstanceSettings.instanceCodeList = instanceCodeList
        }

    }


    /**
     * Appends without checking for duplicates: stored ["A"] plus "A" gives ["A","A"]. If the
     * stored string is not valid JSON, the stack trace is printed and a new empty array is used,
     * so the old content is replaced by a one-element array.
     */
    fun addInstanceCode(code: String) {
        val codeList = instanceCodeList
        var codeListJson: JSONArray = JSONArray()

        if (!codeList.isNullOrEmpty()) {
            try {
                codeListJson = JSONArray(codeList)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        codeListJson.put(code)
        // Writes the key directly rather than through the instanceCodeList setter; the effect is
        // the same.
        settings.edit().putString(INSTANCE_CODE_LIST, codeListJson.toString()).commit()
    }
}
