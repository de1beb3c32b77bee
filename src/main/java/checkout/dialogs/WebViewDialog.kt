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
 * Holds the URL and callback as constructor fields, so both are lost if the system recreates this
 * fragment with its no-argument constructor.
 */
class WebViewDialog(
    private val url: String,
    val param: SelectionCallback
) : DialogFragment() {

    private var webView: WebView? = null

    companion object {
        fun create(url: String, param: SelectionCallback): WebViewDialog {
            return WebViewDialog(url, param)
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

        // The cast is nullable, so a layout without this id leaves webView null and every later
        // step on it is skipped.
        webView = view.findViewById(Ids.web_view) as WebView?

        webView?.let {
            // Enable JavaScript
            val webSettings: WebSettings? = it.getSettings()
            webSettings?.let {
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

                // Pop-up windows opened by page scripts are allowed, but only the first page is
                // shown here since no chrome client handles them.
                it.setSupportMultipleWindows(true)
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
                param.onCancel()
            }
        }
    }
}
