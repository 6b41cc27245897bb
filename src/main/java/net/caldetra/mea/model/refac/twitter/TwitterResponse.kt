/*
 * Gson model for a Twitter feed reply: the event ID, the hashtag and the list of tweets.
 */
package net.caldetra.mea.model.refac.twitter

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * When a key is missing, the default is kept, so messages is never null, and eventId is -1.
 */
data class TwitterResponse(
	@Expose
	@SerializedName("event")
	val eventId: Long = -1,

	@Expose
	@SerializedName("messages")
	val messages: List<TwitterMessages> = emptyList(),

	@Expose
	@SerializedName("hashtag")
	val hashtag: String = ""
)
