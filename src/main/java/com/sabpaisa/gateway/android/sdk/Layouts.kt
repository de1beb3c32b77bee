/*
 * Keeps layout resource ids as plain properties of one object, so screens inflate
 * Layouts.cardEntry instead of R.layout.card_entry; each value is read from R once, when the
 * object is first used.
 */
package com.sabpaisa.gateway.android.sdk

/** The SDK's layouts; layout file names are lowercase, so each name maps to its file. */
object Layouts {
    val u = R.layout.u
    /**
     * The camelCase properties here and below point at snake_case files, as cardEntry does at
     * card_entry.
     */
    val cardEntry = R.layout.card_entry
    val paymentFragment = R.layout.payment_fragment
    val fragmentQrPayment = R.layout.fragment_qr_payment
    val fragment_payment_info = R.layout.fragment_payment_info
    val fragment_payment_mode = R.layout.fragment_payment_mode
    val fragment_payment_option = R.layout.fragment_payment_option
    val fragment_pay_mode_grid = R.layout.fragment_pay_mode_grid
    val bank_search = R.layout.bank_search
    val new_app_mapping_view = R.layout.new_app_mapping_view

    /**
     * Layouts whose names end in _item, used as rows of lists.
     */
    val wallet_item = R.layout.wallet_item
    val net_banking_item = R.layout.net_banking_item
    val card_type_item = R.layout.card_type_item
    val cash_mode_item = R.layout.cash_mode_item
    val donation_item = R.layout.donation_item

    /**
     * Layouts of the SDK's dialogs, from result screens to the web view.
     */
    val dialogSuccess = R.layout.dialog_success
    val dialogFailure = R.layout.dialog_failure
    val dialogImage = R.layout.dialog_image
    val dialogLoading = R.layout.dialog_loading
    val dialogMessage = R.layout.dialog_message
    val dialogPaymentProgress = R.layout.dialog_payment_progress
    val dialog_card_selection = R.layout.dialog_card_selection
    val dialog_centered_dismiss = R.layout.dialog_centered_dismiss
    val dialog_confirm_selection = R.layout.dialog_confirm_selection
    val dialog_dismiss = R.layout.dialog_dismiss
    val dialog_lottie_loading = R.layout.dialog_lottie_loading
    val dialog_web_view = R.layout.dialog_web_view
}
