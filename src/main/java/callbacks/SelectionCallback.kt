package callbacks

/** Answers from the checkout dialogs. */
interface SelectionCallback {
    /** The dialog's main button (OK / continue) was pressed. */
    fun onSelected()

    /** The user confirmed leaving the payment. */
    fun onConfirm()

    /** Back was pressed on a full-screen dialog. */
    fun onBack()

    /** The dialog was cancelled (e.g. back on the bank page). */
    fun onCancel()
}
