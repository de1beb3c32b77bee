package testsupport

import com.bralemex.fanline11.MainActivity

/** The Dart side: payer data sent with triggerPayment on the app's method channel. */
object Payer {
    val defaults = linkedMapOf(
        "firstName" to "Asha", "lastName" to "Rao", "email" to "asha@example.com", "mobileNo" to "9876543210",
        "userId" to "u1", "amount" to "150", "orderId" to "ORD1", "userToken" to "token1")

    fun trigger(activity: MainActivity, overrides: Map<String, String> = emptyMap()) {
        activity.flutterEngine.dartExecutor.invokeFromDart("Alpha/EventBus", "triggerPayment", defaults + overrides, NoAnswer)
    }

    private object NoAnswer : io.flutter.plugin.common.MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }
}
