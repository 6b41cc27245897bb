/*
 * Gson response with two Long id lists, groups and conventions; each starts empty, so a missing
 * key yields an empty list.
 */
package net.caldetra.mea.model.refac.eventCode

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class EventCodeResponse(

        @SerializedName("groups")
        @Expose
        val groups: List<Long> = ArrayList(),

        @SerializedName("conventions")
        @Expose
        val conventions: List<Long> = ArrayList()
)
