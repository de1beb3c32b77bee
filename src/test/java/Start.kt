import com.bralemex.fanline11.MainActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Host
import testsupport.Payer
import testsupport.StandIns

/** The start: MainActivity under Robolectric, the Dart side sending triggerPayment with the payer data from the arguments. */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // JUnitCore runs the test class in this process, so a system property is how the arguments
        // reach it.
        System.setProperty("start.args", args.joinToString(" "))
        val result = JUnitCore.runClasses(Run::class.java)
        result.failures.forEach { println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    class Run {
        @Test
        fun run() {
            // Only words containing '=' are kept, split at the first '=': "name=Asha x" gives
            // {name=Asha}; a repeated key keeps its last value.
            val payer = System.getProperty("start.args", "").split(" ").filter { "=" in it }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            StandIns().use { servers ->
                val host = Host(requests = servers.requests)
                val main = host.launch(MainActivity::class.java)
                println("screen MainActivity; Dart sends triggerPayment ${Payer.defaults + payer}")
                Payer.trigger(main, payer)
                host.pump(3000)
                host.events.forEach(::println)
                val top = host.top()
                val fragments = (top as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName }
                println("in front: ${top?.javaClass?.simpleName} ${fragments ?: ""}")
            }
        }
    }
}
