/*
 * Gson model for one tweet in a Twitter feed response, with its text, author and two forms of
 * time.
 */
package net.caldetra.mea.model.refac.twitter

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When a key is missing, the default value is kept, because Kotlin gives Gson a no-argument
 * constructor when every parameter has a default.
 */
data class TwitterMessages(
	@Expose
	@SerializedName("timestamp")
	val timestamp: String = "",

	@Expose
	@SerializedName("unix_ts")
	val unixTimestamp: Long = -1,

	@Expose
	@SerializedName("user")
	val user: TwitterUser = TwitterUser(),

	@Expose
	@SerializedName("text")
	val text: String = ""
)
