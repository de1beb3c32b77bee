package app.upi

import android.os.Looper
import android.widget.EditText
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MerchantAccount
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns
import testsupport.screen
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PaymentInfoFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    private fun field(id: Int): EditText = host.screen<PaymentInfoFragment>()!!.requireView().findViewById(id)

    private fun pay() = host.screen<PaymentInfoFragment>()!!.requireView().findViewById<android.view.View>(Ids.pay_button).performClick()

    @Test
    fun missingPayerFieldsAreEnteredAndHandedOn() {
        Payer.trigger(main, mapOf("email" to "", "mobileNo" to ""))
        host.until { host.screen<PaymentInfoFragment>() != null }
        assertEquals(listOf("STDIN01", "INR 150.0"), listOf(field(Ids.client_code_field).text.toString(), field(Ids.amount_field).text.toString()))
        assertEquals(listOf(false, true, true), listOf(Ids.name_field, Ids.email_field, Ids.mobile_field).map { field(it).isEnabled })
        field(Ids.email_field).setText("asha@example.com")
        field(Ids.mobile_field).setText("9876543210")
        pay()
        host.until { host.screen<PaymentInfoFragment2>() != null }
        val details = host.screen<PaymentInfoFragment2>()!!.requireArguments().getParcelable<PaymentDetailsModel>("client_details")!!
        assertEquals(listOf("Asha unknown", "asha@example.com", "9876543210", "StandIn Store"),
            listOf(details.payerName, details.payerEmail, details.payerMobNumber, details.clientName))
        assertEquals("POST /SabPaisa/sabPaisaInit", servers.gateway.requests().first())
    }

    /** Every payer field "NA": each is validated as typed, Pay shakes the invalid ones and stays. */
    @Test
    fun naFieldsAreValidatedAndInvalidOnesShake() {
        SabPaisaGateway.initUrlSabpaisa = "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1"
        SabPaisaGateway.endPointBaseUrlSabpaisa = "https://securepay.sabpaisa.in"
        SabPaisaGateway.txnEnquiryEndpointSabpaisa = "https://txnenquiry.sabpaisa.in"
        SabPaisaGateway.builder().setAmount(150.0).setClientCode(MerchantAccount.CLIENT_CODE)
            .setTransUserPassword(MerchantAccount.TRANS_USER_PASSWORD).setAesApiKey(MerchantAccount.AES_API_KEY)
            .setAesApiIv(MerchantAccount.AES_API_IV).build().init(main, main)
        host.until { host.screen<PaymentInfoFragment>() != null }
        assertEquals(listOf(true, true, true), listOf(Ids.name_field, Ids.email_field, Ids.mobile_field).map { field(it).isEnabled })
        field(Ids.email_field).setText("asha@example.com")
        field(Ids.mobile_field).setText("98765")
        field(Ids.name_field).setText("Abcd")
        pay()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(listOf(false, true, true), listOf(Ids.email_field, Ids.mobile_field, Ids.name_field).map { field(it).translationX != 0f })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        field(Ids.mobile_field).setText("9876543210")
        field(Ids.name_field).setText("Abcde")
        host.pump()
        assertEquals(null, host.screen<PaymentInfoFragment2>())
        pay()
        host.until { host.screen<PaymentInfoFragment2>() != null }
        val details = (host.top() as CheckoutPaymentInformationActivity).supportFragmentManager.fragments
            .filterIsInstance<PaymentInfoFragment2>().single().requireArguments().getParcelable<PaymentDetailsModel>("client_details")!!
        assertEquals(listOf("Abcde", "asha@example.com", "9876543210"), listOf(details.payerName, details.payerEmail, details.payerMobNumber))
    }
}
