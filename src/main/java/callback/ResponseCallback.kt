package callback

/** Result of one API call: the parsed answer, or an error message and/or the failure. */
interface ResponseCallback<T> {
    fun onSuccess(response: T)
    /**
     * Both arguments are nullable, so a handler must cope with a message alone or a throwable
     * alone.
     */
    fun onError(message: String?, throwable: Throwable?)
}
