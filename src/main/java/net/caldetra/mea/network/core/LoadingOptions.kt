/*
 * Mutable loading settings; defaults are VIEW, 0.5 alpha, empty text, light gray. default()
 * returns a new instance each call.
 */
package net.caldetra.mea.network.core

data class LoadingOptions(
        var type: eLoadingType = eLoadingType.VIEW,
        var bgAlpha: Float = 0.5f,
        var loadingText: String = "",
        var indicatorColor: Int = android.graphics.Color.LTGRAY
) {
    companion object {
        fun default() = LoadingOptions()
    }
}
