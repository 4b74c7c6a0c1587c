/*
 * Stand-in for a speed-test server: a small HTTP server on loopback for the tests and the README's
 * start. GET /ping answers at once with no body, GET /download?bytes=N sends N bytes and POST
 * /upload reads the whole body it is sent.
 */
package speedtest

import com.lorsanix.lens.ui.real.wifi.SpeedMeter
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object StubSpeedServer {
    private var address: String? = null

    /** Starts the server once, on a free loopback port, and points SpeedMeter's setting at it. */
    @Synchronized
    fun start(): String = address ?: run {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/ping") { exchange ->
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.createContext("/download") { exchange ->
            val size = exchange.requestURI.query.substringAfter("bytes=").toLong()
            exchange.sendResponseHeaders(200, size)
            exchange.responseBody.use { body ->
                val chunk = ByteArray(64 * 1024)
                var left = size
                while (left > 0) {
                    val count = minOf(left, chunk.size.toLong()).toInt()
                    body.write(chunk, 0, count)
                    left -= count
                }
            }
        }
        server.createContext("/upload") { exchange ->
            exchange.requestBody.use { it.readAllBytes() }
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        "http://${server.address.hostString}:${server.address.port}".also {
            address = it
            System.setProperty(SpeedMeter.SERVER_PROPERTY, it)
        }
    }
}
