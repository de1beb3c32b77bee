/*
 * Shows a layout whose close button dismisses the dialog, drawn centred on screen at full width
 * over a transparent window background.
 */
package checkout.dialogs

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import androidx.fragment.app.DialogFragment
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts

class CenteredDismissDialog : DialogFragment() {

    companion object {
        fun create(): CenteredDismissDialog {
            return CenteredDismissDialog()
        }

        private fun onCloseClicked(dialog: CenteredDismissDialog) {
            dialog.dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(Layouts.dialog_centered_dismiss, container, false)
        // findViewById is not null-checked here, so a layout without close_button throws rather
        // than silently skipping the listener.
        view.findViewById<Button>(Ids.close_button)
            .setOnClickListener { onCloseClicked(this) }

        return view
    }

    override fun onStart() {
        super.onStart()
        // The transparent background means only the inflated layout is drawn. Gravity and size are
        // applied after super.onStart, when the dialog's window is available.
        dialog?.let { dialog ->
            dialog.getWindow()?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setGravity(Gravity.CENTER)
                window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }
}
