/*
 * Minimal HTTP contract: post and get2 answer through an ApiListener.
 */
package network

interface NetworkApi {
    fun post(endPoint: String, headers: Map<String, String>, body: String, listener: ApiListener)

    fun get2(endPoint: String, headers: Map<String, String>, listener: ApiListener)
}
