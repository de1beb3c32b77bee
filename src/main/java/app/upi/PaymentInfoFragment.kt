/*
 * Shows a payer's payment details, lets the user fill in the email, mobile and name only where
 * they arrived as "NA", and hands the details to the hosting checkout activity when Pay is tapped.
 * create() stores the details in the arguments, onCreate reads them back, and onCreateView
 * inflates the layout. onCreateView then calls bindViews to find the views and wire the toggles
 * and Pay, and after that calls bindDetails to fill the fields and attach validators. Each
 * validator writes its latest result into the shared valid map, and the Pay handler reads that map
 * to decide between submitting and shaking the bad fields.
 */
package app.upi

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import app.payment.PaymentApiClient

import com.sabpaisa.gateway.android.sdk.Dimens
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel

import app.util.PaymentTracker
import app.util.Validators

class PaymentInfoFragment : Fragment() {

    private var viewModel: PaymentApiClient? = null
    /**
     * Read from the arguments in onCreate and null without them; the Pay handler writes edited
     * values into it before submitting.
     */
    private var details: PaymentDetailsModel? = null

    /**
     * These four form a show/hide toggle; expandLabel being GONE means the panel is open.
     */
    private var expandLabel: TextView? = null
    private var collapseLabel: TextView? = null
    private var expandPanel: ConstraintLayout? = null
    private var expandIcon: ImageView? = null

    /**
     * A second toggle pair, driven by editLabel and doneLabel, that works the same way.
     */
    private var editIcon: ImageView? = null
    private var editLabel: TextView? = null

    private var doneLabel: TextView? = null
    private var editPanel: ConstraintLayout? = null

    /**
     * All view references stay null until bindViews runs.
     */
    private var clientCodeField: EditText? = null
    private var nameField: EditText? = null
    private var amountField: EditText? = null
    private var emailField: EditText? = null
    private var mobileField: EditText? = null

    private var amountLabel: TextView? = null
    private var statusLabel: TextView? = null
    private var payButton: Button? = null

    // Result of the most recent validation of each editable field
    private val valid = HashMap<String, Boolean>()

    /**
     * Email and mobile become editable only on an exact "NA", while name is trimmed and compared
     * ignoring case, so " na " counts. An editable field is enabled, given a hint, validated once
     * and watched; any other value is just displayed.
     */
    private fun bindDetails(paymentDetails: PaymentDetailsModel?) {
        // Null details or a null client code shows the text "null", since toString is called on
        // the nullable result.
        clientCodeField?.setText(paymentDetails?.clientCode.toString())
        // Type and amount are joined by a space, for example "INR" and 100 become "INR 100".
        amountField?.setText("${paymentDetails?.amountType} ${paymentDetails?.requestAmount}")

        if (
            paymentDetails?.payerEmail.equals("NA")
        ) {
            emailField?.isEnabled = true
            emailField?.setHint(getString(Strings.email_hint))
            // Validating right away styles an empty field as an error and records its result before
            // the user types anything.
            validateEmail(emailField?.text)
            emailField?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Typing into the field while the details panel is open closes it by clicking
                    // collapseLabel, whose listener restores the collapsed state.
                    if (expandLabel?.visibility == View.GONE) {
                        collapseLabel?.performClick()
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    validateEmail(s)
                }
            })
        } else {
            emailField?.setText(paymentDetails?.payerEmail)
        }

        if (
            paymentDetails?.payerMobNumber.equals("NA")
        ) {
            mobileField?.isEnabled = true
            mobileField?.setHint(getString(Strings.mobile_hint))
            validateMobile(mobileField?.text)
            // Same pattern as email: each edit re-validates, and the first keystroke closes an
            // open panel.
            mobileField?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    if (expandLabel?.visibility == View.GONE) {
                        collapseLabel?.performClick()
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    validateMobile(s)
                }
            })
        } else {
            mobileField?.setText(paymentDetails?.payerMobNumber)
        }

        if (
            paymentDetails?.payerName?.trim().equals("NA", true)
        ) {
            nameField?.isEnabled = true
            nameField?.setHint(getString(Strings.name_hint))
            validateName(nameField?.text)
            nameField?.addTextChangedListener(object : TextWatcher {
                // Unlike email and mobile, typing a name leaves the expand panel as it is.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    validateName(s)
                }
            })
        } else {
            nameField?.setText(paymentDetails?.payerName)
        }
        // Shows the bare amount, without the type prefix used in amountField.
        amountLabel?.text = paymentDetails?.requestAmount.toString()
    }

    /**
     * The padding is reapplied on all four sides after the background swap, because a new
     * background drawable can bring its own padding.
     */
    private fun setErrorStyle(text: EditText?) {
        text?.setBackgroundResource(Drawables.edit_text_error_background)
        context?.resources?.let {
            val size = it.getDimension(Dimens.field_padding).toInt()
            text?.setPadding(size, size, size, size)
        }
    }

    /**
     * Mirrors setErrorStyle so both states keep the same padding.
     */
    private fun setNormalStyle(text: EditText?) {
        text?.setBackgroundResource(Drawables.edit_text_background)
        context?.resources?.let {
            val size = it.getDimension(Dimens.field_padding).toInt()
            text?.setPadding(size, size, size, size)
        }
    }

    /**
     * Results are stored under the "email" key; a key only exists for a field that arrived as "NA"
     * and was validated.
     */
    private fun validateEmail(e: Editable?) {
        if (!Validators.isValidEmail(e)) {
            valid["email"] = false
            setErrorStyle(emailField)
        } else {
            valid["email"] = true
            setNormalStyle(emailField)
        }
    }

    private fun validateName(e: Editable?) {
        // A name needs at least five characters: "abcd" fails and "abcde" passes.
        if (e?.toString()?.length!! < 5) {
            valid["name"] = false
            setErrorStyle(nameField)
        } else {
            valid["name"] = true
            setNormalStyle(nameField)
        }
    }

    private fun validateMobile(e: Editable?) {
        if (!Validators.isValidMobile(e)) {
            valid["mobile"] = false
            setErrorStyle(mobileField)
        } else {
            valid["mobile"] = true
            setNormalStyle(mobileField)
        }
    }

    /**
     * Each call starts a fresh animator on the field's horizontal offset, so overlapping taps run
     * overlapping animations.
     */
    private fun shakeView(text: EditText?) {
        // The values swing left and right twice over 500 ms and end at 0, which puts the field
        // back in place.
        val shakeAnimator = ValueAnimator.ofFloat(-20f, 0f, 20f, 0f, -20f, 0f, 20f, 0f).apply {
            addUpdateListener { animator ->
                text?.translationX = animator.animatedValue as Float
            }
            duration = 500
            interpolator = AccelerateDecelerateInterpolator()
        }
        shakeAnimator.start()
    }

    /**
     * Must run before bindDetails, which relies on the field references set here.
     */
    private fun bindViews(view: View) {
        expandLabel = view.findViewById(Ids.expand_label)
        expandPanel = view.findViewById(Ids.expand_panel)
        collapseLabel = view.findViewById(Ids.collapse_label)

        expandIcon = view.findViewById(Ids.expand_icon)

        editIcon = view.findViewById(Ids.edit_icon)
        editLabel = view.findViewById(Ids.edit_label)

        doneLabel = view.findViewById(Ids.done_label)
        editPanel = view.findViewById(Ids.edit_panel)

        payButton = view.findViewById(Ids.pay_button)

        clientCodeField = view.findViewById(Ids.client_code_field)
        nameField = view.findViewById(Ids.name_field)
        amountField = view.findViewById(Ids.amount_field)
        amountLabel = view.findViewById(Ids.amount_label)
        statusLabel = view.findViewById(Ids.status_label)
        emailField = view.findViewById(Ids.email_field)
        mobileField = view.findViewById(Ids.mobile_field)

        // The expand and collapse handlers undo each other: opening hides the label and icon, and
        // closing shows them again.
        expandLabel?.setOnClickListener {
            it.visibility = View.GONE
            expandPanel?.visibility = View.VISIBLE
            expandIcon?.visibility = View.GONE
        }
        collapseLabel?.setOnClickListener {
            expandLabel?.visibility = View.VISIBLE
            expandPanel?.visibility = View.GONE
            expandIcon?.visibility = View.VISIBLE
        }

        // The edit and done handlers work like the expand pair, but act on editPanel.
        editLabel?.setOnClickListener {
            it.visibility = View.GONE
            editPanel?.visibility = View.VISIBLE
            editIcon?.visibility = View.GONE
        }
        doneLabel?.setOnClickListener {
            editLabel?.visibility = View.VISIBLE
            editPanel?.visibility = View.GONE
            editIcon?.visibility = View.VISIBLE
        }
        payButton?.setOnClickListener {
            // Typed values are copied back only for fields that arrived as "NA" (the editable ones),
            // on every tap, so a field corrected after a shake is handed on as corrected.
            if (emailField?.isEnabled == true) {
                details?.payerEmail = emailField?.text.toString()
            }
            if (mobileField?.isEnabled == true) {
                details?.payerMobNumber = mobileField?.text.toString()
            }
            if (nameField?.isEnabled == true) {
                details?.payerName = nameField?.text.toString()
            }

            // Pay goes on only when every editable field passed its latest validation. Otherwise each
            // field is checked again on its own so only the failing fields shake.
            if (valid.values.all { it }) {
                (activity as CheckoutPaymentInformationActivity).submitPaymentDetails(details)
            } else {
                // The rules here match validateEmail, validateMobile and validateName, so each
                // shake lines up with a field's error styling.
                if (!Validators.isValidEmail(emailField?.text.toString())) {
                    shakeView(emailField)
                }
                if (!Validators.isValidMobile(mobileField?.text.toString())) {
                    shakeView(mobileField)
                }
                if (nameField?.text.toString().length < 5) {
                    shakeView(nameField)
                }
            }
        }
    }
    /**
     * Reads the "client_details" key written by create().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            details = it.getParcelable("client_details")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(Layouts.fragment_payment_info, container, false)

        viewModel = ViewModelProvider(this).get(PaymentApiClient::class.java)

        bindViews(view)
        // bindDetails runs after bindViews so that its initial validation can style views that
        // already exist.
        bindDetails(details)

        (activity as CheckoutPaymentInformationActivity).apply {
            // The activity sets up its own UI only after the fragment has finished binding its
            // views and data.
            initUI(view)
            onPaymentInfoViewCreated()
        }

        PaymentTracker.track(
            context,
            view,
            details
        )

        return view
    }
    companion object Factory {
        /**
         * Puts the details under the same "client_details" key that onCreate reads; a null value
         * leaves details null.
         */
        fun create(paymentDetails: PaymentDetailsModel?): PaymentInfoFragment {
            return PaymentInfoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("client_details", paymentDetails)
                }
            }
        }
    }
}
