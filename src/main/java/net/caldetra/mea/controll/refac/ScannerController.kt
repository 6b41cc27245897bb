/*
 * Reports a scanned person id for the current convention and, when the reply includes a profile,
 * passes that profile to the gamification ranking handling.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.model.refac.scanner.ScannedPerson
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.settings.GlobalPreferences

object ScannerController {

    fun scanPerson(personId: String) {
        val scannedPerson = ScannedPerson(personId)

        val pCall = PCall(NetworkController.api.scanPerson(scannedPerson, GlobalPreferences.getInstance().currentConventionString))

        // No error handler is registered here, and a null profile skips the ranking update.
        pCall.onSuccess { _, response ->
            response.profile?.let {
                GamificationController.handleRankingProfile(it)
            }
        }

        pCall.enqueue()
    }
}
