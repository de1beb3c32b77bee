/*
 * These Robolectric tests cover this package's ResultReceiver as another component would receive
 * it, rebuilt from a Parcel. The first shows that a send from the copy on another thread is not
 * delivered at once but posted to the original's main-looper handler. The second shows that
 * without a handler each send runs on the sending thread, and that a copy built from a foreign
 * binder still reaches the original.
 */
package app.resultreceiver

import android.os.Binder
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ResultReceiverTest {
    private class Receiver(handler: Handler?) : ResultReceiver(handler) {
        val got = mutableListOf<String>()
        /**
         * Records code, bundle value and delivering thread, e.g. "7 v main", so each test can
         * check where delivery ran.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            got += "$resultCode ${resultData?.getString("k")} ${Thread.currentThread().name}"
        }
    }

    private fun parcelled(write: (Parcel) -> Unit): ResultReceiver {
        val p = Parcel.obtain()
        write(p)
        // Rewinds before reading, or the read would start past the written data.
        p.setDataPosition(0)
        return ResultReceiver.CREATOR.createFromParcel(p).also { p.recycle() }
    }

    private fun binderOf(r: ResultReceiver): IBinder {
        val p = Parcel.obtain()
        r.writeToParcel(p, 0)
        p.setDataPosition(0)
        // The strong binder read back here is the object the receiver put in the parcel.
        return p.readStrongBinder().also { p.recycle() }
    }

    private fun bundle() = Bundle().apply { putString("k", "v") }

    @Test
    fun resultThroughAParcelledCopyReachesTheOriginalOnItsHandler() {
        val original = Receiver(Handler(Looper.getMainLooper()))
        val copy = parcelled { original.writeToParcel(it, 0) }
        thread(name = "sender") { copy.send(7, bundle()) }.join()
        // Nothing has arrived yet: the send was only posted to the main looper.
        assertEquals(emptyList<String>(), original.got)
        // Running the paused main looper's queue delivers the posted result.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("7 v ${Looper.getMainLooper().thread.name}"), original.got)
    }

    @Test
    fun withoutHandlerTheSenderDeliversAndAnotherProcessGoesThroughTheBinder() {
        val original = Receiver(null)
        val copy = parcelled { original.writeToParcel(it, 0) }
        thread(name = "sender") { copy.send(1, bundle()) }.join()
        // A direct send on the original also runs inline, on the test thread.
        original.send(2, null)
        // A copy in another process holds a proxy: its binder is not the receiver's own object.
        val local = binderOf(original)
        // Wrapping the binder makes the rebuilt copy see a different object, as a copy in another
        // process would, while each transaction is forwarded to the real one.
        val remote = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = local.transact(code, data, reply, flags)
        }
        parcelled { it.writeStrongBinder(remote) }.send(3, bundle())
        val main = Thread.currentThread().name
        // The proxied send lands on the test thread because the forwarding transact is a direct
        // call here.
        assertEquals(listOf("1 v sender", "2 null $main", "3 v $main"), original.got)
    }
}
