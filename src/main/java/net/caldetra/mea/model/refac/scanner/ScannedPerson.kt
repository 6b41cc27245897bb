/*
 * Maps a single required string to the JSON key scanned_person.
 */
package net.caldetra.mea.model.refac.scanner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScannedPerson(@SerializedName("scanned_person")
                         @Expose
                         val scannedPerson: String)
