/*
 * Presents a pair of credit and debit tabs and a three-column grid of card types drawn from
 * FinalCheckOutPageActivity.cardTypes, and turns the user's taps into a
 * DebitCreditCardInfoResponse. Tab taps go through selectPaymentTab, which sets paymentType and
 * restyles both tabs. Grid taps go through onCardTypeClicked, which moves the adapter's selection
 * and sets cardType. Both values start as "NA" and are read only when Pay Now is pressed, so
 * whatever is selected at that moment is what gets sent. The views and the adapter are bound in
 * onCreateView.
 */
package checkout.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapter.CardTypeAdapter
import callback.PaymentCallback
import com.sabpaisa.gateway.android.sdk.Colors
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.activity.FinalCheckOutPageActivity
import com.sabpaisa.gateway.android.sdk.models.DebitCreditCardInfoResponse
import app.util.Validators
import widget.FontUtils

/**
 * Lets the user choose credit or debit and a card type, then hands the choice to the callback on
 * Pay Now. The system recreates it with the no-argument constructor, without a callback, so Pay Now
 * there only closes it.
 */
class CardSelectionDialog(
    private val cardNumber: String = "",
    val callback: PaymentCallback? = null
) : DialogFragment() {

    /**
     * These views are found in onCreateView and stay null until then; while they are null, the ?.
     * calls in selectPaymentTab do nothing.
     */
    private var ccLabel: TextView? = null
    private var dcLabel: TextView? = null
    private var dcCheckIcon: ImageView? = null
    private var ccCheckIcon: ImageView? = null
    private var ccOption: TextView? = null
    private var dcOption: TextView? = null
    private var creditTab: View? = null
    private var debitTab: View? = null
    private var selectedIndex = -1
    /**
     * Set to "CC" or "DC" by selectPaymentTab; it stays "NA" if Pay Now is pressed before either
     * tab is tapped.
     */
    private var paymentType: String = "NA"
    private var issuer: String = "NA"
    /**
     * Readable from outside but written only by onCardTypeClicked; it stays "NA" until a grid item
     * is tapped.
     */
    var cardType: String = "NA"
        private set

    companion object {
        fun create(cardNumber: String, callback: PaymentCallback): CardSelectionDialog {
            return CardSelectionDialog(cardNumber, callback)
        }

        /**
         * Takes the tapped position from the clicked view's tag, which must hold an Int or the
         * cast throws. On the first pick, when the selected index is -1, the whole grid is
         * redrawn. Later picks redraw only the old and new cells; for example, moving from 2 to 5
         * refreshes items 2 and 5. The card type is read from the same cardTypes list the adapter
         * was built with, so the position must fall inside it.
         */
        private fun onCardTypeClicked(dialog: CardSelectionDialog, view: View) {
            val position = view.tag as Int
            val firstTime = dialog.adapter?.getSelectedIndex() == -1
            if (firstTime) {
                dialog.adapter?.setSelectedIndex(position)
                dialog.adapter?.notifyDataSetChanged()
            } else {
                val previousIndex = dialog.adapter?.getSelectedIndex()
                dialog.adapter?.setSelectedIndex(position)
                dialog.adapter?.notifyItemChanged(previousIndex!!)
                dialog.adapter?.notifyItemChanged(position)
            }

            dialog.cardType =
                FinalCheckOutPageActivity.cardTypes
                    .get(position).cardType
        }

        /**
         * Index 1 means credit; onDcTabClicked passes 2, which selectPaymentTab treats as debit.
         */
        private fun onCcTabClicked(dialog: CardSelectionDialog, view: View) {
            dialog.selectPaymentTab(1)
        }

        private fun onDcTabClicked(dialog: CardSelectionDialog, view: View) {
            dialog.selectPaymentTab(2)
        }
    }

    private fun populateCardTypes() {
        adapter?.updateItems(FinalCheckOutPageActivity.cardTypes)
    }

    private var adapter: CardTypeAdapter? = null

    /**
     * Any index other than 1 selects debit. Each branch sets paymentType and styles both tabs
     * together (background, check icon, typeface and text colour), so afterwards one tab is shown
     * as selected and the other as unselected. It calls requireContext and requireActivity, so it
     * must only run while the fragment is attached.
     */
    private fun selectPaymentTab(index: Int) {
        if (index == 1) {
            paymentType = "CC"
            creditTab?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    Colors.tab_selected_background
                )
            )
            debitTab?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.transparent
                )
            )
            ccCheckIcon?.visibility = View.VISIBLE
            dcCheckIcon?.visibility = View.INVISIBLE
            ccLabel?.typeface = FontUtils.getBoldTypeface(context)
                ccLabel?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        Colors.text_selected
                    )
                )
            dcLabel?.typeface = FontUtils.getRegularTypeface(context)
            dcLabel?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                dcLabel?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        Colors.text_unselected
                    )
                )
        } else {
            paymentType = "DC"
            debitTab?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    Colors.tab_selected_background
                )
            )
            creditTab?.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.transparent
                )
            )
            ccCheckIcon?.visibility = View.INVISIBLE
            dcCheckIcon?.visibility = View.VISIBLE
            ccLabel?.typeface = FontUtils.getRegularTypeface(context)
                ccLabel?.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        Colors.text_unselected
                    )
                )
            dcLabel?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    Colors.text_selected
                )
            )
            dcLabel?.typeface = FontUtils.getBoldTypeface(context)
        }

        selectedIndex = index
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(Layouts.dialog_card_selection, container, false)

        populateCardTypes()
        val closeCross = view.findViewById<ImageView>(Ids.close_cross_button)
        Validators.setOnSafeClickListener(closeCross) { dismiss() }

        val grid: RecyclerView = view.findViewById(Ids.recycler_view)
        val payNowButton: Button = view.findViewById(Ids.pay_now)
        // The grid has three columns; for example, five card types fill one row of 3 and one row
        // of 2.
        val gridLayoutManager = GridLayoutManager(activity, 3)
        grid.layoutManager = gridLayoutManager

        // Click handling is routed through the companion with this dialog passed in, so
        // onCardTypeClicked updates this instance's adapter and cardType; view!! assumes the
        // listener always receives the clicked view.
        adapter = CardTypeAdapter(
            FinalCheckOutPageActivity.cardTypes,
            View.OnClickListener { view: View? ->
                onCardTypeClicked(
                    this@CardSelectionDialog,
                    view!!
                )
            })

        ccLabel = view.findViewById(Ids.credit_card_label)
        dcLabel = view.findViewById(Ids.debit_card_label)
        dcCheckIcon = view.findViewById(Ids.debit_card_check)
        ccCheckIcon = view.findViewById(Ids.credit_card_check)
        ccOption = view.findViewById(Ids.credit_card_option)
        dcOption = view.findViewById(Ids.debit_card_option)
        creditTab = view.findViewById(Ids.credit_card_tab)
        debitTab = view.findViewById(Ids.debit_card_tab)

        grid.adapter = adapter
        // Tab clicks are taken on the option views, while the colour change is applied to the
        // separate tab container views.
        ccOption?.setOnClickListener { v: View? -> onCcTabClicked(this@CardSelectionDialog, v!!) }
        dcOption?.setOnClickListener(View.OnClickListener { v: View? ->
            onDcTabClicked(
                this@CardSelectionDialog, v!!
            )
        })

        // Builds the result from the current paymentType and cardType, so a dialog the user never
        // touched sends "NA" for both.
        Validators.setOnSafeClickListener(payNowButton) {
            val cardChoice = DebitCreditCardInfoResponse(
                paymentType = paymentType,
                cardType = cardType
            )
            callback?.onCardBinResolved(cardChoice)
            dismiss()
        }
        return view
    }

    /**
     * Sizing runs after super.onStart, when the dialog's window exists: full screen width, with
     * the height fitted to the content.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * NonCancelableDialog ignores the back button, so back does not close this dialog; the close
     * cross and Pay Now both dismiss it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return NonCancelableDialog(requireActivity(), theme)
    }

}
