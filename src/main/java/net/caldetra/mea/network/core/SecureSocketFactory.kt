/*
 * Wraps an SSLSocketFactory so that every method forwards to the delegate. Each created socket
 * that is an SSLSocket has its enabled protocols set to TLSv1.1 and TLSv1.2 before it is returned.
 * Other sockets pass through unchanged, and cipher suite lists come unchanged from the delegate.
 */
package net.caldetra.mea.network.core

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

class SecureSocketFactory(internal val delegate: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket? {
        val ss = delegate.createSocket(s, host, port, autoClose)
        return patch(ss)
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket? {
        val ss = delegate.createSocket(host, port)
        return patch(ss)
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket? {
        val ss = delegate.createSocket(host, port, localHost, localPort)
        return patch(ss)
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket? {
        val ss = delegate.createSocket(host, port)
        return patch(ss)
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket? {
        val ss = delegate.createSocket(address, port, localAddress, localPort)
        return patch(ss)
    }

    /**
     * Setting enabledProtocols replaces the socket's whole list. Sockets are returned before their
     * handshake starts, so the restriction applies to it. A protocol the socket does not support
     * makes the setter throw IllegalArgumentException.
     */
    private fun patch(s: Socket): Socket? {
        if (s is SSLSocket) {
            s.enabledProtocols = TLS_ONLY
        }
        return s
    }

    companion object {

        private val TLS_ONLY = arrayOf("TLSv1.1", "TLSv1.2")
    }
}
