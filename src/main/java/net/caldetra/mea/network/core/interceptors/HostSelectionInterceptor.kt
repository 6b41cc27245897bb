/*
 * Passes each request on unchanged, throwing NullPointerException if the chain gives no request;
 * with a null chain it returns null.
 */
package net.caldetra.mea.network.core.interceptors

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HostSelectionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): Response? {
        val request = chain?.request()
        return chain?.proceed(request ?: throw NullPointerException())
    }
}
