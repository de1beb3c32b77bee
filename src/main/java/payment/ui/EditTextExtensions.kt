/*
 * Adds a single-tap hook to an EditText: touch events go through a gesture detector, whose tap-up
 * calls the given action with the field.
 */
package payment.ui

import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.core.view.GestureDetectorCompat

@SuppressLint("ClickableViewAccessibility")
fun EditText.setOnSingleTapListener(doOnClick: (View) -> Unit){

    val detector = GestureDetectorCompat(this.context,object :
        GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            doOnClick(this@setOnSingleTapListener)
            return false
        }
    })
    // This replaces any touch listener already on the field.
    setOnTouchListener{ _,event-> detector.onTouchEvent(event) }
}
