/*
 * Pairs username and password for a JSON login body; both are non-null and have no defaults.
 */
package net.caldetra.mea.model.refac.general.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserLogin(@Expose
                @SerializedName("username")
                val username: String,
                @Expose
                @SerializedName("password")
                val password: String)
