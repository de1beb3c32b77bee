package checkout.dialogs

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import callbacks.SelectionCallback
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Styles

/**
 * Full-screen dialog that decodes a Base64 image and shows it, with its own back button and a time
 * given in minutes and seconds. The image is kept in the arguments, so the system can recreate it
 * with the no-argument constructor; the callback is not kept, so the back key there does nothing.
 */
class Base64ImageDialogFragment(
    base64Image: String = "",
    private var minutes: Int = 0,
    private var seconds: Int = 0,
    private val callback: SelectionCallback? = null,
) : DialogFragment() {

    init {
        arguments = Bundle().apply { putString(ARG_IMAGE, base64Image) }
    }

    private val base64Image: String get() = arguments?.getString(ARG_IMAGE).orEmpty()

    private var imageView: ImageView? = null
    private var backButton: ImageView? = null

    private var titleView: TextView? = null

    private fun showBase64Image(imageView : ImageView, base64String: String) {

        // An empty string leaves the ImageView unchanged. Malformed Base64 makes Base64.decode
        // throw, and bytes that are not an image make decodeByteArray return null.
        if (base64String.isNotEmpty()) {
            val imageAsBytes = Base64.decode(base64String, Base64.DEFAULT)
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size))
        }
    }
    /**
     * Set when the object is constructed, from the constructor values; for example, 2 minutes and
     * 30 seconds give 150.
     */
    private var totalSeconds : Int  = minutes*60+seconds

    fun getCallback(): SelectionCallback?
    {
        return callback
    }

    /**
     * The on-screen back button goes to the activity's back handling, not to the callback.
     */
    private fun onBackClicked() {
        activity?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(STYLE_NORMAL, Styles.dialogStyle)
        super.onCreate(savedInstanceState)
    }

    // The system back key is handed to the callback instead of closing the dialog
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme is the style set in onCreate, so the custom Dialog keeps dialogStyle.
        return object : Dialog(requireActivity(), theme) {
            override fun onBackPressed() {
                getCallback()?.onBack()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(Layouts.dialogImage, container, false)

        titleView = view.findViewById(Ids.imageTitleText)
        imageView = view.findViewById(Ids.imageView)
        backButton = view.findViewById(Ids.backButton)

        backButton?.setOnClickListener { v: View? -> onBackClicked() }
        // Fails if the layout has no view with Ids.imageView.
        showBase64Image(imageView!!,base64Image)
        return view
    }


    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

    }

    companion object {
        private const val ARG_IMAGE = "base64_image"

        fun create(base64Image: String,minutes: Int,seconds: Int, callback: SelectionCallback): Base64ImageDialogFragment {
            return Base64ImageDialogFragment(
                base64Image,
                minutes,
                seconds,
                callback
            )
        }
    }

}
