/*
 * Gson model that carries one required message text, serialized under text.
 */
package net.caldetra.mea.model.refac.chat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TextMessage(
        @field:Expose
        @field:SerializedName("text")
        val text: String)
