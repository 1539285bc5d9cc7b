/*
 * Starts a JDK HttpServer on a free loopback port and sends RequestHandler's POST and GET helpers
 * to it. For each request it records the method, raw query, Content-Type and body, so the test can
 * check what actually went over the wire and that the response body comes back as text. The second
 * test passes bad arguments and an unreachable address, and expects null rather than an exception.
 */
package net.gartavo.sharedLib

import com.sun.net.httpserver.HttpServer
import org.apache.http.entity.mime.MultipartEntity
import org.apache.http.entity.mime.content.StringBody
import org.apache.http.message.BasicNameValuePair
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import valleVel.com.TestSupport
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RequestHandlerTest {
    @Before
    fun setUp() = TestSupport.restartProcess()

    // L11: a multipart POST and a GET with parameters arrive as sent and return the body
    @Test
    fun postAndGetReturnTheBody() {
        val received = CopyOnWriteArrayList<String>()
        // Port 0 lets the system choose a free port, read back through server.address.port;
        // backlog 0 means the system default.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            received += "${exchange.requestMethod} ${exchange.requestURI.rawQuery} ${exchange.requestHeaders.getFirst("Content-Type")}\n" +
                    exchange.requestBody.readBytes().decodeToString()
            // The "ä" makes the equality hold only if the helpers decode the response as UTF-8.
            val body = "Antwort ä".toByteArray()
            // The length is in bytes: "Antwort ä" has 9 characters but 10 UTF-8 bytes.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/api"
            assertEquals("Antwort ä", RequestHandler.performHttpPostRequest(url, MultipartEntity().apply { addPart("item", StringBody("Socks")) }))
            assertEquals("Antwort ä", RequestHandler.performHttpGetRequest(url, listOf(BasicNameValuePair("q", "a b"), BasicNameValuePair("n", "1"))))
        } finally {
            // Stopping in finally frees the port even when a request assertion fails.
            server.stop(0)
        }
        // The multipart boundary varies from run to run, so only the prefix is compared; the
        // recorded text is the failure message.
        assertTrue(received[0], received[0].startsWith("POST null multipart/form-data; boundary="))
        assertTrue(received[0], received[0].contains("Content-Disposition: form-data; name=\"item\"\r\n") && received[0].contains("\r\n\r\nSocks\r\n"))
        // "a b" must be form-encoded as "a+b", and a GET carries no Content-Type.
        assertEquals("GET q=a+b&n=1 null\n", received[1])
    }

    // L11: an empty URL, a missing entity or parameter list and an unreachable server give null
    @Test
    fun failedRequestsGiveNull() {
        assertNull(RequestHandler.performHttpPostRequest("", MultipartEntity()))
        // Port 1 on loopback is expected to have no listener; the null entity is the case under
        // test here.
        assertNull(RequestHandler.performHttpPostRequest("http://127.0.0.1:1/", null))
        assertNull(RequestHandler.performHttpGetRequest(null, emptyList()))
        assertNull(RequestHandler.performHttpGetRequest("http://127.0.0.1:1/", null))
        // Valid arguments still give null when the connection fails.
        assertNull(RequestHandler.performHttpGetRequest("http://127.0.0.1:1/", emptyList()))
    }
}
