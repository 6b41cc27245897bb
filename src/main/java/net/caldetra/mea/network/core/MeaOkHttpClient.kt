/*
 * Builds one configured OkHttp client per instance during construction. initSpecs must run first,
 * because it fills the lateinit cipher suite list and ConnectionSpec that initClient then reads.
 * initClient adds timeouts, interceptors and a cookie jar backed by the WebView CookieManager,
 * then assigns httpClient. On devices below KitKat it also installs a wrapped default socket
 * factory with the system trust manager. cancelAll acts on the finished client's dispatcher.
 */
package net.caldetra.mea.network.core

import android.content.pm.ApplicationInfo
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.joshdholtz.sentry.Sentry

import java.security.KeyStore
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import net.caldetra.mea.Main
import net.caldetra.mea.network.core.interceptors.HeaderInterceptor
import net.caldetra.mea.network.core.interceptors.HostSelectionInterceptor

import okhttp3.Cookie
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

/**
 * enableHostChanges is read only in initClient, so whether HostSelectionInterceptor is present is
 * fixed at construction.
 */
class MeaOkHttpClient(val enableHostChanges: Boolean = true) {

    private lateinit var enabledCipherSuites: Array<CipherSuite>

    private lateinit var connectionSpec: ConnectionSpec

    companion object {

        /**
         * Seconds, applied separately to the connect, write and read timeouts.
         */
        const val TIMEOUT = 30

    }

    /**
     * Assigned as the last step of initClient; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var httpClient: OkHttpClient

    init {
        initSpecs()
        initClient()
    }

    fun cancelAll() {
        // Cancels both queued and running calls made through this client's dispatcher.
        httpClient.dispatcher().cancelAll()
    }

    private fun initSpecs(){
        // Reflection over the public fields of CipherSuite; for static fields the receiver passed
        // to get is ignored.
        val allSuites = CipherSuite::class.java.fields
        val enabledSuites = ArrayList<CipherSuite>()

        allSuites.indices
                .mapNotNull {
                    try {
                        // Fields that are null or hold anything other than a CipherSuite map to
                        // null and are dropped by mapNotNull.
                        if ((allSuites[it] == null || allSuites[it].get(CipherSuite::class.java) == null) || allSuites[it].get(CipherSuite::class.java) !is CipherSuite) {
                            null
                        } else {
                            allSuites[it].get(CipherSuite::class.java) as CipherSuite
                        }
                    }catch (e: IllegalAccessException){
                        null
                    }
                }
                // keep only TLS suites without null, export, anonymous, MD5 or RC4 ciphers
                .filter {
                    // For example TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 passes this prefix check,
                    // while any SSL_ prefixed suite is removed here.
                    it.toString().startsWith("TLS_")
                }
                .filterNot {
                    it.toString().contains("NULL") || it.toString().contains("EXPORT") || it.toString().contains("anon") || it.toString().contains("MD5") || it.toString().contains("RC4")
                }
                .forEach({
                    enabledSuites.add(it)
                })

        enabledCipherSuites = enabledSuites.toTypedArray()
        // tlsVersions and cipherSuites override the earlier allEnabled calls, so the spec ends up
        // allowing TLS 1.1 and 1.2 with only the filtered suites.
        connectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .allEnabledCipherSuites()
                .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                .cipherSuites(*enabledCipherSuites)
                .supportsTlsExtensions(true)
                .build()
    }

    private fun initClient() {

        val builder = OkHttpClient.Builder()

        val logging = HttpLoggingInterceptor()

        val debuggable = (Main.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // BODY logs full headers and bodies in debuggable builds; release builds log nothing.
        logging.level = if (debuggable) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Sentry.addBreadcrumb("Network","prepare connection for pre kitkat devices")
            val trustManagerFactory: TrustManagerFactory?
            var trustManagers: Array<TrustManager>? = null
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init(null as? KeyStore)
            trustManagers = trustManagerFactory.trustManagers
            // Anything other than exactly one X509TrustManager throws here, which aborts
            // construction of the whole client.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            }

            val trustManager = trustManagers[0] as X509TrustManager

            // OkHttp requires the trust manager alongside a custom socket factory to validate
            // certificate chains.
            builder.sslSocketFactory(SecureSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory()), trustManager)

        }

        // With only this TLS spec and no cleartext spec, OkHttp rejects plain http URLs.
        builder.connectionSpecs(listOf(connectionSpec))
                .connectTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(TIMEOUT.toLong(), TimeUnit.SECONDS)

        // Application interceptors run in the order added, so logging sees the request before
        // HeaderInterceptor and HostSelectionInterceptor change it.
        builder.addInterceptor(logging)
        builder.addInterceptor(HeaderInterceptor())


        if (enableHostChanges) {
            builder.addInterceptor(HostSelectionInterceptor())
        }

        // TODO check and verify this solution
        //region share cookies with the WebView cookie store
        CookieSyncManager.createInstance(Main.getContext())
        // CookieSyncManager.createInstance must precede any getInstance call in the jar, which
        // would otherwise throw IllegalStateException.
        builder.cookieJar(object : CookieJar {
                override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                    CookieSyncManager.getInstance().startSync()
                    val cookieManager = CookieManager.getInstance()
                    for (cookie in cookies) {
                        // Each cookie is stored under the full request URL as a Set-Cookie style
                        // string.
                        cookieManager.setCookie(url.toString(), cookie.toString())
                    }
                    CookieSyncManager.getInstance().stopSync()
                }

                override fun loadForRequest(url: HttpUrl): List<Cookie> {
                    CookieSyncManager.getInstance().startSync()
                    val cookieManager = CookieManager.getInstance()
                    val cookies = ArrayList<Cookie>()
                    if (cookieManager.getCookie(url.toString()) != null) {
                        val cookiestr = cookieManager.getCookie(url.toString())
                        // Cookie strings are split on ';' and each piece is parsed on its own, so
                        // attributes of one cookie become separate name=value cookies; pieces that
                        // fail to parse are dropped.
                        val splitCookies = cookiestr.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (ck in splitCookies) {
                            // Trimming with it <= ' ' removes spaces and control characters around
                            // each piece before parsing.
                            val cookie = Cookie.parse(url, ck.trim { it <= ' ' })
                            if (cookie != null) {
                                cookies.add(cookie)
                            }
                        }
                    }
                    CookieSyncManager.getInstance().stopSync()
                    // Returns an empty list when the WebView store has no cookie for this URL.
                    return cookies
                }
            })
        //endregion

        httpClient = builder.build()
    }

}
