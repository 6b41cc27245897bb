/*
 * Wraps one block identifier, read from or written to the block_id key.
 */
package net.caldetra.mea.model.refac.booking

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BookingBlock(
        @Expose
        @SerializedName("block_id")
        val blockId: String
)
