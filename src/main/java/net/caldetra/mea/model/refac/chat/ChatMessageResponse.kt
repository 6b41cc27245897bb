/*
 * Gson model for a chat message reply, carrying an optional status string and message id.
 */
package net.caldetra.mea.model.refac.chat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChatMessageResponse(
        @field:Expose
        @field:SerializedName("status")
        val status: String? = null,
        @field:Expose
        @field:SerializedName("id")
        val id: String? = null)
