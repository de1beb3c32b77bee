package testsupport

import com.bralemex.fanline11.MainActivity

/** The Dart side: payer data sent with triggerPayment on the app's method channel. */
object Payer {
    val defaults = linkedMapOf(
        "firstName" to "Asha", "lastName" to "Rao", "email" to "asha@example.com", "mobileNo" to "9876543210",
        "userId" to "u1", "amount" to "150", "orderId" to "ORD1", "userToken" to "token1")

    /** Sends the call and returns what the platform answered so far ("success", "error", "notImplemented" or null). */
    fun trigger(activity: MainActivity, overrides: Map<String, String> = emptyMap()): String? {
        val answer = Answer()
        activity.flutterEngine.dartExecutor.invokeFromDart("Alpha/EventBus", "triggerPayment", defaults + overrides, answer)
        return answer.kind
    }

    private class Answer : io.flutter.plugin.common.MethodChannel.Result {
        var kind: String? = null
        override fun success(result: Any?) { kind = "success" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { kind = "error" }
        override fun notImplemented() { kind = "notImplemented" }
    }
}
