/*
 * Passes OkHttp's background callbacks to an ApiListener on the main thread. The body is read on
 * the callback thread, then a MainScope coroutine delivers the result and closes the response on
 * the IO dispatcher.
 */
package network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class ResponseCallback(val listener: ApiListener) : Callback {
    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            val value = response.body?.string()
            MainScope().launch {
                listener.onSuccess(value)
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        } else {
            // Uses the HTTP status message when there is no body.
            val errorResponse = response.body?.string() ?: response.message
            MainScope().launch {
                listener.onFailure(errorResponse, response.code)
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        }
    }


    override fun onFailure(call: Call, e: IOException) {
        Logger.log("OkHttpAPIManager", "onFailure " + e.localizedMessage)
        MainScope().launch {
            // -1 stands for a transport failure with no HTTP status, such as a timeout or a pin
            // mismatch.
            listener.onFailure(e.message, -1)
        }
    }
}
