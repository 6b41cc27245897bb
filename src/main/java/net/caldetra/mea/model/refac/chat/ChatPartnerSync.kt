/*
 * Gson model that carries one required partner id, serialized under partner_id.
 */
package net.caldetra.mea.model.refac.chat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ChatPartnerSync(
        @field:Expose
        @field:SerializedName("partner_id")
        val partnerId: String)
