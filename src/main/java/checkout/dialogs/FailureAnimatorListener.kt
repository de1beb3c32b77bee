/*
 * Listener that, once a Lottie animation ends, sets the view's progress to 0.70 so the animation
 * stays on that point instead of its last frame.
 */
package checkout.dialogs

import android.animation.Animator
import com.airbnb.lottie.LottieAnimationView

class FailureAnimatorListener(private val animationView: LottieAnimationView?) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        animationView?.progress = 0.70f
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
