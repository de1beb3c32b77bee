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
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts

/**
 * Dialog showing a title, a message and one button; pressing the button closes the dialog and then
 * notifies the callback. The texts are kept in the arguments, so the system can recreate it with
 * the no-argument constructor; the callback is not kept, so the button there only closes it.
 */
class MessageDialogFragment(
    private val callback: SelectionCallback? = null,
    title: String = "",
    message: String = "",
   dismissible : Boolean = true) : DialogFragment() {

    init {
        arguments = Bundle().apply {
            putString(ARG_TITLE, title)
            putString(ARG_MESSAGE, message)
        }
        // Whether back or a tap outside may close the dialog; the fragment's saved state keeps it.
        isCancelable = dismissible
    }

    private val title: String get() = arguments?.getString(ARG_TITLE).orEmpty()
    private val message: String get() = arguments?.getString(ARG_MESSAGE).orEmpty()

    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var okButton: Button? = null

    private fun bindViews(view: View) {
        titleView = view.findViewById(Ids.titleText)
        messageView = view.findViewById(Ids.messageText)
        okButton = view.findViewById(Ids.okButton)
    }

    private fun populateViews() {
        okButton?.setOnClickListener { v: View? -> onButtonClicked() }
        titleView?.text = title
        messageView?.text = message
    }

    /**
     * Dismissal happens before the callback runs, so the callback may show another dialog without
     * this one still on top.
     */
    private fun onButtonClicked() {
        dismiss()
        callback?.onSelected()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false; the fragment attaches the returned view itself.
        val view = inflater.inflate(Layouts.dialogMessage, container, false)
        bindViews(view)
        // Must follow bindViews, since the listener and texts are set through the bound fields.
        populateViews()

        return view
    }


    override fun onStart() {
        super.onStart()
        // Sizing is done in onStart because the dialog window exists only after the dialog has
        // been created.
        val window = dialog?.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"

        fun create(callback: SelectionCallback, title: String, message: String,dismissible : Boolean): MessageDialogFragment {

            return MessageDialogFragment(callback, title, message,dismissible)
        }
    }
}
