/*
 * Supplies Keyczar with key data from one JSON string, parsed once at construction, returning its
 * "MetaData" and "Key" objects as JSON text.
 */
package net.caldetra.mea.util

import org.json.JSONObject
import org.keyczar.KeyMetadata
import org.keyczar.interfaces.KeyczarReader

class DBJsonReader(mJsonString: String) : KeyczarReader {

    private var mJson: JSONObject = JSONObject(mJsonString)

    override fun getMetadata(): String {
        return mJson.optJSONObject("MetaData").toString()
    }

    /**
     * The version argument is ignored; every version maps to the one "Key" object.
     */
    override fun getKey(version: Int): String {
        return mJson.optJSONObject("Key").toString()
    }

    override fun getKey(): String {
        val fetchedMeta = KeyMetadata.read(getMetadata())
        return getKey(fetchedMeta.primaryVersion.versionNumber)
    }
}
