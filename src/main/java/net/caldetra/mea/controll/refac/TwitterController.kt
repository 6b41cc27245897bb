package net.caldetra.mea.controll.refac

import net.caldetra.mea.model.refac.twitter.TwitterResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType

object TwitterController {
    fun fetchTwitter(conventionId: String, successHandler: (List<TwitterResponse>) -> Unit, errorHandler: (Int) -> Unit) {

        val pCall = PCall(NetworkController.api.fetchTwitter(conventionId))
        // Load progress is reported as a notification rather than a blocking loader.
        pCall.loadingType = eLoadingType.NOTIFICATION
        pCall.onSuccess { _, tweetResopnses -> successHandler(tweetResopnses) }
        // Only the numeric code reaches the caller; the error body and the
        // already-handled flag are dropped here.
        pCall.onError { code, _, _ -> errorHandler(code) }
        pCall.enqueue()
    }
}
