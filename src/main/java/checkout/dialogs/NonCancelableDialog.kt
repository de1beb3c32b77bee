package checkout.dialogs

import android.app.Dialog
import androidx.fragment.app.FragmentActivity

/**
 * Dialog that ignores the back button entirely.
 */
class NonCancelableDialog(activity: FragmentActivity, theme: Int) : Dialog(activity, theme) {

    /**
     * Not calling super keeps the default back handling, which would dismiss the dialog, from
     * running.
     */
    override fun onBackPressed() {
        // Disable back button press
        // This will prevent the dialog from closing
    }
}
