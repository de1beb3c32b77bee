/*
 * Shows a Lottie loading animation in a dialog pinned to the top of the screen at full width, with
 * the height fitted to the animation's layout.
 */
package checkout.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts

class LottieLoadingDialog : DialogFragment() {

    companion object {
        fun create(): LottieLoadingDialog {
            return LottieLoadingDialog()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val view = inflater.inflate(Layouts.dialog_lottie_loading, container, false)

        // Set up Lottie animation
        val lottieView: LottieAnimationView = view.findViewById(Ids.lottie_animation)
        // The file name is looked up in the app's assets folder.
        lottieView.setAnimation("load_lottie.json")
        // Repeats 100 times after the first play, so it runs 101 cycles and then stops rather than
        // looping forever.
        lottieView.setRepeatCount(100)
        lottieView.setSpeed(1f)
        lottieView.playAnimation()

        return view
    }

    override fun onStart() {
        super.onStart()
        // Gravity TOP moves the window to the top edge instead of the default centre.
        dialog?.let { dialog ->
            dialog.getWindow()?.setGravity(Gravity.TOP);
            dialog.getWindow()?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }
}
