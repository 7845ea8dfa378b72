/*
 * Replacement server for the outside hosts the app names, which can't be reached here: the
 * QuranEnc tafsir API (quranenc.com), the everyayah recitation files (everyayah.com) and the
 * update manifest and APK (updates.example). It is a plain HTTPS file server on port 443 that
 * answers GET with the file at <root>/<host>/<path>, made beforehand by the run or the test, and
 * 404 when there is none.
 *
 * It binds to the address that the JVM hosts file (-Djdk.net.hosts.file, made by prepare.sh)
 * gives for those hosts, and presents the self-signed certificate from -Dstub.tls.keystore, which
 * the client JVM trusts through -Djavax.net.ssl.trustStore. The app's own https and host checks
 * run unchanged.
 */
package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer private constructor(private val server: HttpsServer, val root: File) : Closeable {

    /** Where a file for [host] and [path] must be put to be served. */
    fun fileFor(host: String, path: String): File = File(File(root, host), path.trimStart('/'))

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
            val hostRoot = File(root, host).canonicalFile
            val file = File(hostRoot, exchange.requestURI.path.trimStart('/')).canonicalFile
            val servable = exchange.requestMethod == "GET" && host in HOSTS &&
                file.path.startsWith(hostRoot.path + File.separator) && file.isFile
            if (!servable) {
                exchange.sendResponseHeaders(404, -1)
                return
            }
            exchange.responseHeaders.add("Content-Type", contentType(file.name))
            exchange.sendResponseHeaders(200, file.length())
            file.inputStream().use { it.copyTo(exchange.responseBody) }
        }
    }

    companion object {
        val HOSTS = listOf("quranenc.com", "everyayah.com", "updates.example")

        /** Starts serving the files under [root]; close() stops it. */
        fun start(root: File): StubServer {
            val address = InetAddress.getByName(HOSTS.first())
            check(address.isLoopbackAddress) { "The hosts setting must point ${HOSTS.first()} at this machine" }
            val server = HttpsServer.create(InetSocketAddress(address, 443), 0)
            server.httpsConfigurator = HttpsConfigurator(sslContext())
            server.executor = Executors.newCachedThreadPool { runnable -> Thread(runnable, "stub-server").apply { isDaemon = true } }
            val stub = StubServer(server, root)
            server.createContext("/") { exchange -> stub.handle(exchange) }
            server.start()
            return stub
        }

        private fun sslContext(): SSLContext {
            val path = System.getProperty("stub.tls.keystore") ?: error("stub.tls.keystore is not set")
            val password = System.getProperty("stub.tls.password").orEmpty().toCharArray()
            val keyStore = KeyStore.getInstance("PKCS12").apply { FileInputStream(path).use { load(it, password) } }
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                .apply { init(keyStore, password) }.keyManagers
            return SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) }
        }

        private fun contentType(name: String): String = when (name.substringAfterLast('.', "")) {
            "json" -> "application/json"
            "mp3" -> "audio/mpeg"
            "apk" -> "application/vnd.android.package-archive"
            else -> "application/octet-stream"
        }

        /**
         * A small valid MP3 of silence: an empty ID3v2 tag, then [frames] MPEG-1 Layer III frames
         * (128 kbit/s, 44.1 kHz, 417 bytes each).
         */
        fun silentMp3(frames: Int = 4): ByteArray {
            val id3 = byteArrayOf('I'.code.toByte(), 'D'.code.toByte(), '3'.code.toByte(), 4, 0, 0, 0, 0, 0, 0)
            val frame = ByteArray(417).also {
                it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0x64
            }
            return id3 + (1..frames).fold(ByteArray(0)) { acc, _ -> acc + frame }
        }
    }
}
