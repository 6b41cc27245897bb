/*
 * Pairs one block id with an action for the update body; unset values are written as -1 and an
 * empty string.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UserDataUpdateBlocks (

    @Expose
    @SerializedName("block_id")
    var blockId: Long = -1,

    @Expose
    @SerializedName("action")
    var action: String = ""

) {

}
