package network

/** Receives an OkHttpAPIManager answer on the main thread; code is -1 for transport failures. */
interface ApiListener {
    fun onSuccess(response: String?)

    fun onFailure(error: String?, code: Int)
}
