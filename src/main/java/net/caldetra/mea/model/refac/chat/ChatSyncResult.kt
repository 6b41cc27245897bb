/*
 * Gson model for a chat sync reply: a status enum that defaults to UNKNOWN, and the unread
 * conversation count as a string.
 */
package net.caldetra.mea.model.refac.chat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.eStatus

data class ChatSyncResult(
        @field:Expose
        @field:SerializedName("status")
        val status: eStatus? = eStatus.UNKNOWN,
        @field:Expose
        @field:SerializedName("unread_conversation_count")
        val unreadConversationCount: String? = null)
