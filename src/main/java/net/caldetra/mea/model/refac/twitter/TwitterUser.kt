/*
 * Gson model for the author of a tweet, with a display name and an image string.
 */
package net.caldetra.mea.model.refac.twitter

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys leave empty strings rather than nulls.
 */
data class TwitterUser(
	@Expose
	@SerializedName("name")
	val name: String = "",

	@Expose
	@SerializedName("image")
	val image: String = ""
)
