package widget

/**
 * Told by the expiry field once a full "MM/YY" value has been typed.
 */
interface ExpiryCompleteListener {
    /**
     * Carries no value; read the expiry field itself.
     */
    fun onExpiryComplete()
}
