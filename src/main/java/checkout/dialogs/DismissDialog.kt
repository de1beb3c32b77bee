/*
 * Shows a single button that dismisses the dialog, at full screen width with the height fitted to
 * its content.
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
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts

class DismissDialog : DialogFragment() {

    private var closeButton: Button? = null

    companion object {
        fun create(selectionCallback: SelectionCallback): DismissDialog {
            return DismissDialog()
        }

        private fun onCloseClicked(dialog: DismissDialog) {
            dialog.dismiss()
        }
    }

    private fun bindViews(view: View) {
        closeButton = view.findViewById(Ids.dismiss_button)
    }

    private fun setupClickListener() {
        closeButton?.setOnClickListener {
            onCloseClicked(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(Layouts.dialog_dismiss, container, false)
        // bindViews must run before setupClickListener; otherwise closeButton is still null and
        // the ?. call leaves the button with no listener.
        bindViews(view)
        setupClickListener()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window is sized after super.onStart, when the dialog and its window exist.
        dialog?.let { dialog ->
            // Make the dialog full width
            dialog.getWindow()?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

}
