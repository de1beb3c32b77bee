/*
 * Full-screen dialog that plays a failure animation once and passes the OK press on to the
 * callback. The fragment never dismisses itself, so closing it is left to the callback. The
 * callback exists only as a constructor field. When the single play ends, FailureAnimatorListener
 * moves the animation to 0.70 progress.
 */
package checkout.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import callbacks.SelectionCallback
import com.airbnb.lottie.LottieAnimationView
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Styles

class FailureDialogFragment(
    private val callback: SelectionCallback
) : DialogFragment() {

    private var okButton: Button? = null

    private fun onOkClicked() {
        callback.onSelected()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setStyle only takes effect before the dialog is created, and that happens after
        // onCreate, so the style is set first.
        setStyle(STYLE_NORMAL, Styles.dialogStyle)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(Layouts.dialogFailure, container, false)

        okButton = view.findViewById(Ids.failureButton)
        okButton?.setOnClickListener { v: View? -> onOkClicked() }

        // lottie animation
        val animationView = view.findViewById<LottieAnimationView>(Ids.lottieView)
        animationView.setAnimation("faliure_lottie.json")
        // A repeatCount of 0 plays the animation once, so onAnimationEnd fires after that single
        // pass.
        animationView.repeatCount = 0
        animationView.speed = 1f
        animationView.playAnimation()
        animationView.addAnimatorListener(FailureAnimatorListener(animationView))
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // The window is stretched to full width and height each time the fragment starts.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
    }




    companion object {
        fun create(callback: SelectionCallback): FailureDialogFragment {
            return FailureDialogFragment(callback)
        }
    }
}
