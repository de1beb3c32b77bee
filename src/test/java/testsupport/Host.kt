package testsupport

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/**
 * Plays the Android system's part under Robolectric: starts the activities the program asks for,
 * hands their results back to the caller, and answers intents meant for other apps through
 * [outside] (intent → result code and data, or null when no app takes it). [events] lists what the
 * app showed, with the stand-ins' [requests] in between.
 */
class Host(val outside: (Intent) -> Pair<Int, Intent?>? = { null }, val requests: List<() -> List<String>> = emptyList()) {
    private class Running(val controller: ActivityController<out Activity>, val caller: Activity?, val request: Intent?, val code: Int)

    private val running = mutableListOf<Running>()
    private var toastsSeen = 0
    private var dialogsSeen = 0
    private val requestsSeen = IntArray(requests.size)
    val events = mutableListOf<String>()

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        running += Running(controller, null, null, -1)
        return controller.get()
    }

    fun top(): Activity? = running.lastOrNull { !it.controller.get().isFinishing }?.controller?.get()

    /** Runs the main looper and the host's part until [millis] have passed with nothing left to do. */
    fun pump(millis: Long = 300) {
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < millis) {
            ShadowLooper.idleMainLooper()
            if (step()) quietSince = System.currentTimeMillis() else Thread.sleep(20)
        }
    }

    /** Pumps until [done] holds, failing after [timeout] ms. */
    fun until(timeout: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeout
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out; seen: $events" }
            ShadowLooper.idleMainLooper()
            if (!step()) Thread.sleep(20)
        }
    }

    private fun step(): Boolean {
        var acted = record()
        val caller = top() ?: return acted
        val started = shadowOf(caller).nextStartedActivityForResult
        if (started != null) {
            acted = true
            val component = started.intent.component
            if (component != null) {
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(component.className) as Class<out Activity>
                events += "screen ${cls.simpleName}"
                running += Running(Robolectric.buildActivity(cls, started.intent).setup(), caller, started.intent, started.requestCode)
            } else {
                val answer = outside(started.intent)
                events += "outside ${started.intent.data ?: started.intent.action} -> ${answer?.first}"
                if (answer != null && started.requestCode >= 0) shadowOf(caller).receiveResult(started.intent, answer.first, answer.second)
            }
        }
        for (r in running.toList()) {
            val activity = r.controller.get()
            if (!activity.isFinishing) continue
            acted = true
            running.remove(r)
            val shadow = shadowOf(activity)
            if (r.caller != null && r.code >= 0) shadowOf(r.caller).receiveResult(r.request, shadow.resultCode, shadow.resultIntent)
            r.controller.pause().stop().destroy()
            events += "closed ${activity.javaClass.simpleName} result ${shadow.resultCode}"
        }
        return acted
    }

    private fun record(): Boolean {
        var acted = false
        if (toastsSeen < ShadowToast.shownToastCount()) {
            toastsSeen = ShadowToast.shownToastCount()
            events += "toast ${ShadowToast.getTextOfLatestToast()}"
            acted = true
        }
        requests.forEachIndexed { i, source ->
            val asked = source()
            while (requestsSeen[i] < asked.size) {
                events += "request ${asked[requestsSeen[i]++]}"
                acted = true
            }
        }
        val dialogs = ShadowDialog.getShownDialogs()
        while (dialogsSeen < dialogs.size) {
            events += "dialog ${describe(dialogs[dialogsSeen++])}"
            acted = true
        }
        return acted
    }

    private fun describe(dialog: Dialog): String {
        val owner = running.mapNotNull { (it.controller.get() as? FragmentActivity)?.supportFragmentManager }
            .flatMap { it.fragments }.filterIsInstance<DialogFragment>().firstOrNull { it.dialog === dialog }
        if (owner != null) return owner.javaClass.simpleName
        val alert = dialog as? android.app.AlertDialog
        return if (alert != null) shadowOf(alert).let { "${it.title}: ${it.message}" } else dialog.javaClass.simpleName
    }
}
