/*
 * Shows a confirm button that reports the tap through SelectionCallback.onConfirm, sized to full
 * screen width with the height fitted to its content.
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

class ConfirmSelectionDialog(private val callback: SelectionCallback): DialogFragment() {

    private var confirmButton: Button? = null

    companion object {
        fun create(selectionCallback: SelectionCallback): ConfirmSelectionDialog {
            return ConfirmSelectionDialog(selectionCallback)
        }

        /**
         * Only notifies the callback; it does not dismiss the dialog.
         */
        private fun onConfirmClicked(dialog: ConfirmSelectionDialog) {
            dialog.callback.onConfirm()
        }
    }

    private fun bindViews(view: View) {
        confirmButton = view.findViewById(Ids.confirm_button)
    }

    private fun setupClickListener() {
        confirmButton?.setOnClickListener {
            onConfirmClicked(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(Layouts.dialog_confirm_selection, container, false)
        // bindViews must run before setupClickListener; otherwise confirmButton is still null and
        // the ?. call leaves the button with no listener.
        bindViews(view)
        setupClickListener()
        return view
    }

    override fun onStart() {
        super.onStart()
        // The window is sized after super.onStart, when the dialog and its window exist; the
        // height follows the content.
        dialog?.let { dialog ->
            // Make the dialog full width
            dialog.getWindow()?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

}
