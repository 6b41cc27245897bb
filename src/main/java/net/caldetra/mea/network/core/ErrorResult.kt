/*
 * Pairs an HTTP status code, zero by default, with an optional PError.
 */
package net.caldetra.mea.network.core

import net.caldetra.mea.model.refac.PError

data class ErrorResult(
        var httpCode: Int = 0,
        var error: PError? = null
)
