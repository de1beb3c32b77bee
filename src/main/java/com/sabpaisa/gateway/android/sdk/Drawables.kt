/*
 * Keeps drawable resource ids as plain properties of one object, so screens write Drawables.visa
 * instead of R.drawable.visa; each value is read from R once, when the object is first used.
 * PaymentTracker's UPI icon helper picks its four app logos from here.
 */
package com.sabpaisa.gateway.android.sdk

/** The SDK's drawables; drawable file names are lowercase, so each name maps to its file. */
object Drawables {
    // payment option tile icons and the unavailable-mode background
    val M = R.drawable.m
    val f = R.drawable.f
    val j = R.drawable.j
    val n = R.drawable.n
    val o = R.drawable.o
    val q = R.drawable.q
    val s = R.drawable.s

    // card brand logos
    val visa = R.drawable.visa
    val mastercard = R.drawable.mastercard
    val rupay = R.drawable.rupay
    val amex = R.drawable.amex
    val maestro = R.drawable.maestro
    val discover = R.drawable.discover
    val unionpay = R.drawable.unionpay
    val jcb = R.drawable.jcb
    val star = R.drawable.star

    // UPI app icons
    val ic_google_pay = R.drawable.ic_google_pay
    val ic_phonepe = R.drawable.ic_phonepe
    val ic_paytm = R.drawable.ic_paytm
    val ic_bhim = R.drawable.ic_bhim

    /**
     * Three states of the card type choice: nothing chosen yet, chosen and not chosen.
     */
    val ic_card_type_none_selected = R.drawable.ic_card_type_none_selected
    val ic_card_type_selected = R.drawable.ic_card_type_selected
    val ic_card_type_unselected = R.drawable.ic_card_type_unselected

    /**
     * Cash, NEFT, RTGS and IMPS each have a selected and an unselected icon.
     */
    val ic_cash_selected = R.drawable.ic_cash_selected
    val ic_cash_unselected = R.drawable.ic_cash_unselected
    val ic_neft_selected = R.drawable.ic_neft_selected
    val ic_neft_unselected = R.drawable.ic_neft_unselected
    val ic_rtgs_selected = R.drawable.ic_rtgs_selected
    val ic_rtgs_unselected = R.drawable.ic_rtgs_unselected
    val ic_imps_selected = R.drawable.ic_imps_selected
    val ic_imps_unselected = R.drawable.ic_imps_unselected

    // field and button backgrounds, tab mark
    val edit_text_background = R.drawable.edit_text_background
    val edit_text_error_background = R.drawable.edit_text_error_background
    /**
     * These two camelCase properties point at the snake_case files input_normal and input_error,
     * so a property name is not always its file name.
     */
    val inputNormal = R.drawable.input_normal
    val inputError = R.drawable.input_error
    val selectedButtonBackground = R.drawable.selected_button_background
    val tabSelected = R.drawable.tab_selected
}
