// Stand-in for the account service and the photos service, which are not available here: one local
// HTTP process on the loopback address that serves both (the photos routes under /photos).
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** A running pair of stand-in servers; the app reaches them through AppConfig's system properties. */
class StubServers private constructor(private val server: HttpServer) {
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"
    val accountBaseUrl: String get() = baseUrl
    val photosBaseUrl: String get() = "$baseUrl/photos"

    fun stop() = server.stop(0)

    companion object {
        /** Starts both stand-ins on [port] of the loopback address (0 picks a free port). */
        fun start(port: Int = 0): StubServers {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val accounts = AccountStub()
            val photos = PhotosStub(accounts::accountIdFor)
            server.createContext("/photos", route(photos::handle))
            server.createContext("/", route(accounts::handle))
            server.executor = Executors.newCachedThreadPool()
            server.start()
            return StubServers(server)
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val servers = start(args.firstOrNull()?.toInt() ?: 8080)
            println("Stand-in account and photos servers at ${servers.baseUrl}")
            println("Run the app with -Dphotos.accountBaseUrl=${servers.accountBaseUrl} -Dphotos.photosBaseUrl=${servers.photosBaseUrl}")
        }
    }
}
