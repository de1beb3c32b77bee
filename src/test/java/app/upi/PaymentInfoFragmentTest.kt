/*
 * Tests of the payer-details screen (PaymentInfoFragment): which fields can be edited, how Pay
 * validates them, and what it passes to PaymentInfoFragment2 under "client_details". A payment is
 * started either through Payer.trigger with overridden fields or directly through
 * SabPaisaGateway.builder. The tests then type into fields and tap Pay. A field that fails
 * validation is found by its non-zero translationX, which pay() reads right after the click.
 */
package app.upi

import android.view.View
import android.widget.EditText
import com.bralemex.fanline11.MainActivity
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.SabPaisaGateway
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MerchantAccount
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns
import testsupport.screen

@RunWith(RobolectricTestRunner::class)
class PaymentInfoFragmentTest {
    private val servers = StandIns()
    private val host = Host(requests = servers.requests)
    private val main = host.launch(MainActivity::class.java)

    @After
    fun close() = servers.close()

    /**
     * Looks the field up again on every call; throws when the payer screen is no longer shown.
     */
    private fun field(id: Int): EditText = host.screen<PaymentInfoFragment>()!!.requireView().findViewById(id)

    /**
     * Order matters: isEnabled lists and pay() results come back as name, email, mobile.
     */
    private val payerFields = listOf(Ids.name_field, Ids.email_field, Ids.mobile_field)

    /** Taps Pay; which payer fields started to shake. */
    private fun pay(): List<Boolean> {
        host.screen<PaymentInfoFragment>()!!.requireView().findViewById<View>(Ids.pay_button).performClick()
        // translationX is read before pump(), while the shake is still under way. Pumping
        // afterwards lets Pay's navigation run.
        return payerFields.map { field(it).translationX != 0f }.also { host.pump() }
    }

    /**
     * Needs PaymentInfoFragment2 to be shown; gives name, email and mobile in that order.
     */
    private fun handedOn(): List<String?> = host.screen<PaymentInfoFragment2>()!!.requireArguments()
        .getParcelable<PaymentDetailsModel>("client_details")!!.let { listOf(it.payerName, it.payerEmail, it.payerMobNumber) }

    @Test
    fun missingPayerFieldsAreEnteredAndHandedOn() {
        // The blank email and mobile come through as editable fields, while the name that was
        // supplied stays locked.
        Payer.trigger(main, mapOf("email" to "", "mobileNo" to ""))
        host.until { host.screen<PaymentInfoFragment>() != null }
        assertEquals(listOf("STDIN01", "INR 150.0"), listOf(field(Ids.client_code_field).text.toString(), field(Ids.amount_field).text.toString()))
        assertEquals(listOf(false, true, true), payerFields.map { field(it).isEnabled })
        field(Ids.email_field).setText("asha@example.com")
        field(Ids.mobile_field).setText("9876543210")
        assertEquals(listOf(false, false, false), pay())
        assertEquals(listOf("Asha Rao", "asha@example.com", "9876543210"), handedOn())
        // The first gateway call is the init POST.
        assertEquals("POST /SabPaisa/sabPaisaInit", servers.gateway.requests().first())
    }

    /** Every payer field "NA": Pay shakes the invalid ones (name under 5, mobile not 10 digits) and stays. */
    @Test
    fun naFieldsAreValidatedAndInvalidOnesShake() {
        // Started without Payer and with no payer details on the builder, so all three fields
        // begin editable.
        SabPaisaGateway.initUrlSabpaisa = "https://securepay.sabpaisa.in/SabPaisa/sabPaisaInit?v=1"
        SabPaisaGateway.builder().setAmount(150.0).setClientCode(MerchantAccount.CLIENT_CODE)
            .setTransUserPassword(MerchantAccount.TRANS_USER_PASSWORD).build().init(main, main)
        host.until { host.screen<PaymentInfoFragment>() != null }
        assertEquals(listOf(true, true, true), payerFields.map { field(it).isEnabled })
        field(Ids.email_field).setText("asha@example.com")
        field(Ids.mobile_field).setText("98765")
        field(Ids.name_field).setText("Abcd")
        // "Abcd" has 4 characters and "98765" has 5 digits, so name and mobile shake while the
        // email passes. The next line shows Pay stayed on this screen.
        assertEquals(listOf(true, false, true), pay())
        assertEquals(null, host.screen<PaymentInfoFragment2>())
        field(Ids.mobile_field).setText("9876543210")
        // 5 characters and 10 digits both pass, so this Pay goes through.
        field(Ids.name_field).setText("Abcde")
        pay()
        assertEquals(listOf("Abcde", "asha@example.com", "9876543210"), handedOn())
    }

    /** Each "NA" field keeps its own result: an invalid email stops Pay though a valid mobile was typed last. */
    @Test
    fun anInvalidFieldStopsPayWhicheverWasTypedLast() {
        Payer.trigger(main, mapOf("email" to "", "mobileNo" to ""))
        host.until { host.screen<PaymentInfoFragment>() != null }
        field(Ids.email_field).setText("asha@")
        // Typing a valid mobile last does not clear the email's failed check.
        field(Ids.mobile_field).setText("9876543210")
        assertEquals(listOf(false, true, false), pay())
        assertEquals(null, host.screen<PaymentInfoFragment2>())
    }
}
