/*
 * Full-screen dialog that plays a success animation once and shows the client code, amount and
 * date from the transaction response. The OK button only passes the press to the callback, so the
 * callback must close the dialog itself. Both the callback and the response are kept only as
 * constructor fields.
 */
package checkout.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import callbacks.SelectionCallback
import com.airbnb.lottie.LottieAnimationView
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.Styles
import com.sabpaisa.gateway.android.sdk.activity.GatewayActivity
import com.sabpaisa.gateway.android.sdk.models.TransactionResponsesModel

class SuccessDialogFragment(
    private val callback: SelectionCallback,
    private val response: TransactionResponsesModel?
) : DialogFragment() {

    private var okButton: Button? = null

    private fun onOkClicked() {
        callback.onSelected()
    }


    /**
     * Gives code that holds this fragment access to the callback it was built with.
     */
    fun getCallback(): SelectionCallback {
        return callback
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so the dialog is created with it.
        setStyle(STYLE_NORMAL, Styles.dialogStyle)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(Layouts.dialogSuccess, container, false)

        okButton = view.findViewById(Ids.successButton)
        okButton?.setOnClickListener { v: View? -> onOkClicked() }

        // getString fills the format resource with the client code. With a null response, the two
        // setText calls below receive null, and TextView shows null as empty text.
        view.findViewById<TextView>(Ids.clientCodeText).setText(getString(Strings.clientCodeFormat, response?.clientCode))
        view.findViewById<TextView>(Ids.transactionAmountText).setText(response?.amount)
        view.findViewById<TextView>(Ids.transactionDateText).setText(response?.transDate)

        // lottie animation
        val animationView = view.findViewById<LottieAnimationView>(Ids.lottieView)
        animationView.setAnimation("success_lottie.json")
        // The animation plays only once. When it ends, SuccessAnimatorListener moves it to 0.70
        // progress.
        animationView.repeatCount = 0
        animationView.speed = 1f
        animationView.playAnimation()
        animationView.addAnimatorListener(SuccessAnimatorListener(animationView))
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // The payment is over: its session (cached UPI intents) is cleared, each time onStart runs.
        GatewayActivity.clearPaymentSession()

    }


    companion object {
        fun create(model: TransactionResponsesModel?, callback: SelectionCallback): SuccessDialogFragment {

            // The constructor takes the callback first, while create takes the model first, so the
            // arguments are swapped here.
            return SuccessDialogFragment(callback,model)
        }
    }
}
