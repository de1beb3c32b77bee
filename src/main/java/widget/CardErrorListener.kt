package widget

/**
 * Told by the card number field when its digits change.
 */
interface CardErrorListener {
    /** The field holds no digits any more. */
    fun onCardCleared()

    /** The digits typed so far, without the grouping spaces. */
    fun onCardLengthChanged(card: String)
}
