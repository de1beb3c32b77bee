package testsupport

import standin.StandInTls
import standin.backend.BackendServer
import standin.gateway.GatewayServer
import java.net.InetAddress

/** The backend and gateway stand-ins, on the loopback addresses that the hosts file gives their names. */
class StandIns : AutoCloseable {
    val backend: BackendServer = BackendServer.start(InetAddress.getByName("backend.example"), 443, StandInTls.serverContext())
    val gateway: GatewayServer = GatewayServer.start(InetAddress.getByName("securepay.sabpaisa.in"), 443, StandInTls.serverContext())

    /** The requests each stand-in took, in order. */
    val requests = listOf({ backend.checksumRequests().map { "POST checksum $it" } }, { backend.notifyRecords().map { "POST notify $it" } }, { gateway.requests() })

    override fun close() {
        backend.stop()
        gateway.stop()
    }
}
