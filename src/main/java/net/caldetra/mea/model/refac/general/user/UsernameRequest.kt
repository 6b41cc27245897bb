/*
 * Gson body holding one username, serialized under the JSON key username.
 */
package net.caldetra.mea.model.refac.general.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UsernameRequest (
		@Expose
        @SerializedName("username")
		val username: String
        )
