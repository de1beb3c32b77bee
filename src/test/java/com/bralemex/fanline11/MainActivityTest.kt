package com.bralemex.fanline11

import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    @Test
    fun triggerPaymentAsksTheBackendAndOpensTheCheckout() {
        Payer.trigger(main, mapOf("firstName" to ""))
        host.pump()
        assertEquals("First name cannot be empty", ShadowToast.getTextOfLatestToast())
        assertTrue(servers.backend.checksumRequests().isEmpty())

        Payer.trigger(main)
        host.until { host.top() is CheckoutPaymentInformationActivity }
        assertEquals(listOf(mapOf("user_id" to "u1", "amount" to "150", "order_id" to "ORD1")), servers.backend.checksumRequests())
        assertEquals(listOf("usertoken", "usertoken"), main.flutterEngine.dartExecutor.receivedMessages("test.astera.com/flutter_channel", io.flutter.plugin.common.StringCodec.INSTANCE))
    }

    @Test
    fun anotherChecksumStatusIsToasted() {
        Payer.trigger(main, mapOf("amount" to ""))
        host.until { ShadowToast.getTextOfLatestToast() == "Server or JSON type issue" }
        assertTrue(host.events.none { it.startsWith("screen") })
    }
}
