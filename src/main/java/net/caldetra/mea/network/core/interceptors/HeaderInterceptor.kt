/*
 * Adds language and version headers to every outgoing OkHttp request and rewrites a placeholder
 * token in its URL. The token becomes the stored session identifier when one exists, otherwise the
 * device uuid from GlobalPreferences.
 */
package net.caldetra.mea.network.core.interceptors

import net.caldetra.mea.controll.Controller
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserPreferences
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    private val X_LANGUAGE = "X-LANGUAGE"
    private val X_VERSION: String = "X-VERSION"

    override fun intercept(chain: Interceptor.Chain?): Response? {
        // The builder copies the original request, so headers and the URL are set on a new request
        // while the chain's request stays as it was.
        var headerRequest: Request.Builder? = chain?.request()?.newBuilder()

        // addHeader keeps any header of the same name already on the request, so both values are
        // sent.
        headerRequest?.addHeader(X_LANGUAGE, GlobalPreferences.getInstance().currentLanguage)
        headerRequest?.addHeader(X_VERSION, Controller.getInstance().majorAppVersion)

        val curSession = UserPreferences.sessionIdentifier
        val request = chain?.request()

        // Needs a non-blank session and the token in the URL; a blank session falls to the uuid
        // branch, and URLs without the token keep their original address.
        if(curSession.isNotBlank() && request?.url().toString().contains("aAaAsessionaAaA")) {
            headerRequest?.url(request!!.url().toString().replace("aAaAsessionaAaA", curSession))
        } else if (request?.url().toString().contains("aAaAsessionaAaA")) {
            //this part is for anonymous users/first entry rest calls
            headerRequest?.url(request!!.url().toString().replace("aAaAsessionaAaA", GlobalPreferences.getInstance().uuid))
        }

        // With a null chain the interceptor returns null instead of proceeding.
        return chain?.proceed(headerRequest?.build())
    }

}
