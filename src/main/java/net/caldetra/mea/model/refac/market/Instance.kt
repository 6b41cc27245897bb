/*
 * Maps an instance record from JSON through Gson and turns it into an Instances object with
 * createDbEntity, which copies each field across.
 */
package net.caldetra.mea.model.refac.market

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.caldetra.mea.model.marketDao.Instances

data class Instance(
        @Expose
        @SerializedName("id")
        val id: Long = 0,
        @Expose
        @SerializedName("icon")
        val icon: String? = null,
        @Expose
        @SerializedName("code")
        val code: String? = null,
        @Expose
        @SerializedName("public")
        val public: String? = null,
        @Expose
        @SerializedName("name")
        val name: String? = null,
        @Expose
        @SerializedName("description")
        val description: String? = null,
        @Expose
        @SerializedName("url")
        val url: String? = null

) {
    /**
     * Builds the Instances object from id first, then assigns the remaining fields one by one.
     */
    fun createDbEntity(): Instances {
        val instances = Instances(id)

        instances.icon = icon
        instances.code = code
        // Only the exact string "yes" gives true, so "Yes", "no" or null all give false.
        instances.publicAccess = public == "yes"
        instances.name = name
        instances.desc = description
        instances.url = url

        return instances
    }
}
