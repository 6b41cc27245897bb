/*
 * Holds one exhibitor-favorite change as a Gson-mapped payload, serialized under the keys
 * exhibitor_id and action.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both properties default to empty strings and are mutable, so an instance can be built with no
 * arguments and filled in afterwards.
 */
data class UserDataUpdateExhibitorFavorites(@Expose
                                            @SerializedName("exhibitor_id")
                                            var exhibitorId: String = "",
                                            @Expose
                                            @SerializedName("action")
                                            var action: String = "") {

}
