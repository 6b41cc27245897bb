/*
 * Holds one person-favorite change as a Gson-mapped payload, serialized under the keys person_id
 * and action.
 */
package net.caldetra.mea.model.refac.userdata.send

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both properties default to empty strings and are mutable, so callers may fill them in after
 * construction.
 */
data class UserDataUpdatePersonFavorites(@Expose
                                         @SerializedName("person_id")
                                         var personId: String = "",
                                         @Expose
                                         @SerializedName("action")
                                         var action: String = "") {

}
