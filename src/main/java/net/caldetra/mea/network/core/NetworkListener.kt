/*
 * NetworkController calls this to show (true) or hide (false) a loading indicator.
 */
package net.caldetra.mea.network.core

interface NetworkListener {
    fun onLoading(options: LoadingOptions, enable: Boolean)
}
