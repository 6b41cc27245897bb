/*
 * Pairs a status with an optional RankingProfile. By default the status is eStatus.UNKNOWN and the
 * profile is null.
 */
package net.caldetra.mea.model.refac.scanner

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.model.refac.eStatus

class ScannerResponse(@SerializedName("status") @Expose val status: eStatus = eStatus.UNKNOWN,
                      @SerializedName("profile") @Expose val profile: RankingProfile? = null)
