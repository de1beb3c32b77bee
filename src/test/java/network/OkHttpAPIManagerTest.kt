/*
 * Tests OkHttpAPIManager, taken from DependencyContainer, against a local MockWebServer. The
 * listener stores each answer as "ok …" or "fail code …" and adds " off main" when it is not
 * called on the main looper. await(n) waits on a Host that has no request log until n answers have
 * arrived.
 */
package network

import android.os.Looper
import android.util.Base64
import org.robolectric.RuntimeEnvironment
import di.DependencyContainer
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import testsupport.Host
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class OkHttpAPIManagerTest {
    // A literal address: the tests' hosts file has no localhost.
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * The container is built on Robolectric's application, so the manager gets the same wiring as
     * the app.
     */
    private val manager = DependencyContainer.ContainerBuilder(RuntimeEnvironment.getApplication()).build()
        .get(OkHttpAPIManager::class.java)
    private val answers = mutableListOf<String>()
    private val listener = object : ApiListener {
        override fun onSuccess(response: String?) = answer("ok $response")
        override fun onFailure(error: String?, code: Int) = answer("fail $code $error")
        fun answer(s: String) {
            answers += s + if (Looper.myLooper() == Looper.getMainLooper()) "" else " off main"
        }
    }

    @After
    fun close() = server.shutdown()

    /**
     * Host().until keeps running the looper, so answers posted to the main thread get delivered.
     */
    private fun await(n: Int) = Host().until { answers.size >= n }

    @Test
    fun postSendsHeadersAndBodyWithTheDecodedRequestAndAnswersOnMain() {
        server.enqueue(MockResponse().setBody("done"))
        // NO_WRAP keeps newlines out of the base64 text, so the JSON below stays valid.
        val request = Base64.encodeToString("""{"order":"O1"}""".toByteArray(), Base64.NO_WRAP)
        manager.post(server.url("/pay").toString(), mapOf("X-Token" to "t1"), """{"a":1,"request":"$request"}""", listener)
        await(1)
        assertEquals(listOf("ok done"), answers)
        val sent = server.takeRequest()
        assertEquals("POST /pay t1", "${sent.method} ${sent.path} ${sent.getHeader("X-Token")}")
        val body = JSONObject(sent.body.readUtf8())
        assertEquals(1, body.getInt("a"))
        assertEquals(request, body.getString("request"))
        // Besides the body as given, the sent JSON carries the request field decoded into
        // "xSPNVdecodedRequest".
        assertEquals("O1", body.getJSONObject("xSPNVdecodedRequest").getString("order"))
        // The call must also be logged by LogInterceptor.
        assertTrue(ShadowLog.getLogsForTag("LogInterceptor").any { it.msg.startsWith("--> POST") })
    }

    @Test
    fun get2FailuresGiveTheHttpCodeOrMinusOne() {
        server.enqueue(MockResponse().setResponseCode(404).setBody("missing"))
        manager.get2(server.url("/status").toString(), mapOf("X-Token" to "t2"), listener)
        await(1)
        val sent = server.takeRequest()
        assertEquals("GET /status t2", "${sent.method} ${sent.path} ${sent.getHeader("X-Token")}")
        // Nothing listens on port 1, so this request fails before any HTTP answer arrives.
        manager.get2("http://127.0.0.1:1/status", emptyMap(), listener)
        await(2)
        // An HTTP error reports its status code and body; a failed connection reports -1, and both
        // must arrive on the main thread.
        assertEquals("fail 404 missing", answers[0])
        assertTrue(answers[1], answers[1].startsWith("fail -1 ") && !answers[1].endsWith("off main"))
    }
}
