/*
 * Full-screen dialog that shows the given text under a looping loading animation. It has no button
 * or callback, so whatever code shows it must also dismiss it. The text is kept only in the
 * constructor field.
 */
package checkout.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Styles

class LoadingDialogFragment(private  val text: String) : DialogFragment(){

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before super.onCreate so the dialog is built with it.
        setStyle(STYLE_NORMAL, Styles.dialogStyle)
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(Layouts.dialogLoading, container, false)

        view.findViewById<TextView>(Ids.loadingText).setText(text)

        // lottie animation
        val animationView = view.findViewById<LottieAnimationView>(Ids.lottieView)
        animationView.setAnimation("load_lottie.json")
        // Lottie counts repeats after the first play, so 100 gives 101 passes in all before the
        // animation stops.
        animationView.repeatCount=100
        animationView.speed = 1F
        animationView.playAnimation()
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        // The window fills the screen each time the fragment starts.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }
    companion object {
        fun create(withText: String): LoadingDialogFragment {
            return LoadingDialogFragment(withText)
        }
    }
}
