package checkout.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import callbacks.SelectionCallback
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Styles

/**
 * Keeps the URL in its arguments, so the system can recreate this fragment with its no-argument
 * constructor; the callback is not kept, so back on a recreated dialog does nothing.
 */
class WebViewDialog(
    url: String = "",
    val callback: SelectionCallback? = null
) : DialogFragment() {

    init {
        arguments = Bundle().apply { putString(ARG_URL, url) }
    }

    private val url: String get() = arguments?.getString(ARG_URL).orEmpty()

    private var webView: WebView? = null

    companion object {
        private const val ARG_URL = "url"

        fun create(url: String, callback: SelectionCallback): WebViewDialog {
            return WebViewDialog(url, callback)
        }

        private fun onCloseClicked(dialog: WebViewDialog) {
            dialog.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before super.onCreate so the dialog is built with this theme.
        setStyle(DialogFragment.STYLE_NORMAL, Styles.dialog_theme)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(Layouts.dialog_web_view, container, false)

        webView = view.findViewById(Ids.web_view)

        webView?.let {
            // Enable JavaScript
            it.settings.let {
                it.javaScriptEnabled = true
                it.builtInZoomControls = true
                it.loadsImagesAutomatically = true
                it.setSupportZoom(true)
                it.domStorageEnabled = true

                // Fit wide pages to the screen
                it.loadWithOverviewMode = true
                it.useWideViewPort = true

                // Pages are always fetched from the network, never from the WebView cache.
                it.cacheMode = WebSettings.LOAD_NO_CACHE

                // Pages that page scripts or links open in a new window load in this same view,
                // since no chrome client creates other windows.
                it.setSupportMultipleWindows(false)
                it.javaScriptCanOpenWindowsAutomatically = true
            }
        }

        // Load the URL into the web view
        webView?.loadUrl(url)

        view.findViewById<ImageView>(Ids.web_view_close).setOnClickListener {
            onCloseClicked(this)
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // Runs after the window exists, so the layout and background set here override the theme's
        // defaults.
        dialog?.let { dialog ->
            // Make the dialog fullscreen
            dialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.getWindow()?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireActivity(), theme) {
            /**
             * Back does not dismiss; it only reports cancellation to the callback, which decides
             * whether to close.
             */
            override fun onBackPressed() {
                callback?.onCancel()
            }
        }
    }
}
