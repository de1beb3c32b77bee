/*
 * Builds a checkout screen from a PaymentDetailsModel: one tile per payment mode group found in
 * its active mappings, an optional donation list and an expandable UPI panel. onCreate reads the
 * details from the arguments, and onCreateView binds the views. setupPaymentOptions wires the
 * tiles, which send taps through handleMappingSelection to the hosting
 * CheckoutPaymentInformationActivity. Opening the UPI panel fetches or reuses a UPI intent
 * response, cached in UpiAppFragment's companion map under requestAmount plus donationAmount, and
 * lists one row per app that the response covers. Starting an app payment sets awaitingUpiResult,
 * so onResume asks the activity for the transaction status.
 */
package app.upi

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import listener.PaymentStatusListener
import model.TransactionDetails
import model.UpiAppType
import upi.UpiPayment
import app.ui.adapter.DonationAdapter
import app.util.AnalyticsLogger
import app.util.PaymentTracker
import app.util.Validators
import com.google.gson.Gson
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.Strings
import com.sabpaisa.gateway.android.sdk.activity.CheckoutPaymentInformationActivity
import com.sabpaisa.gateway.android.sdk.activity.SabPaisaActivity
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import com.sabpaisa.gateway.android.sdk.models.FeeList
import com.sabpaisa.gateway.android.sdk.models.IntentUPIResponseModel
import com.sabpaisa.gateway.android.sdk.models.IntentUpiRequestModel
import com.sabpaisa.gateway.android.sdk.models.PaymentDetailsModel
import callback.ResponseCallback
import payment.ui.UpiAppFragment

/**
 * The host must be a CheckoutPaymentInformationActivity, because most methods cast activity to it
 * or to SabPaisaActivity with an unchecked as, which throws ClassCastException for any other host.
 * The v passed between methods is the root view inflated in onCreateView.
 */
class PaymentInfoFragment2 : Fragment() {
    /**
     * Set once in onCreate from the arguments, then changed in place by donation taps
     * (donationAmount and donationSelectedIndex), so later summaries and UPI cache keys use the
     * updated total.
     */
    private var paymentDetails: PaymentDetailsModel? = null
    /**
     * The first mapping whose paymode id is 15, found in setupPaymentOptions; when it is null,
     * setupUpiApps hides the UPI block instead of listing apps.
     */
    private var upiMapping: ActiveMapping? = null
    /**
     * True while the UPI panel has been opened through onPayClicked; showPaymentOptions clears it.
     */
    private var payPending = false
    /**
     * Set when a UPI app reports the transaction submitted; onResume consumes it to ask for the
     * status once the user is back on this screen.
     */
    private var awaitingUpiResult = false
    /**
     * True when the UPI mapping's feeForward text equals Yes, ignoring case;
     * applyFeeForwardVisibility uses it to pick which fee views to show.
     */
    private var feeForward = false

    private var donationRecycler: RecyclerView? = null
    private var donationAdapter: DonationAdapter? = null
    private var titleView: TextView? = null
    private var continueButton: Button? = null

    companion object Factory {
        /**
         * Stores the model as a Parcelable under client_details, the same key onCreate reads back.
         * Callers must pass a non-null model, since setupPaymentOptions dereferences its
         * activeMapping with !!.
         */
        fun newInstance(model: PaymentDetailsModel?): PaymentInfoFragment2 {
            val frag = PaymentInfoFragment2()
            val args = Bundle()
            args.putParcelable("client_details", model)
            frag.arguments = args
            return frag
        }
    }

    /**
     * Adds or removes the tapped donation. The row position is parsed from the tapped view's tag,
     * which must hold a decimal integer string, and the adapter item's amountAdded flag picks the
     * direction. Removing subtracts that donation's amount from donationAmount and drops its
     * donationDetailsId from donationSelectedIndex; adding does the reverse. Example:
     * donationAmount 0 and a 50 donation give 50 after the first tap and 0 after the second. The
     * UPI panel is collapsed first, since any cached UPI response is keyed by the old total.
     */
    private fun onDonationToggled(v: View, view: View) {
        showPaymentOptions(v)
        val position = view.tag.toString().toInt()
        val item = donationAdapter?.getItems()?.get(position)
        val amountAdded = item?.amountAdded ?: false
        if (amountAdded) {
            paymentDetails?.donationList?.get(position)?.let {
                // Removes the entry equal to this donation's donationDetailsId, not the entry at
                // that position.
                paymentDetails?.donationSelectedIndex?.remove(
                    Integer.valueOf(
                        it.donationDetailsId
                    )
                )
            }
            // Both amounts must be non-null here; the !! turns a missing value into a
            // NullPointerException.
            paymentDetails?.donationAmount =
                paymentDetails?.donationAmount!! - paymentDetails?.donationList?.get(position)?.donationAmount!!
            donationAdapter?.getItems()?.get(position)?.amountAdded = false
            donationAdapter?.notifyItemChanged(position)
        } else {
            paymentDetails?.donationAmount =
                paymentDetails?.donationAmount!! + paymentDetails?.donationList?.get(position)?.donationAmount!!
            // Flipping the adapter flag makes the next tap on this row take the other branch, and
            // notifyItemChanged redraws only that row.
            donationAdapter?.getItems()?.get(position)?.amountAdded = true
            paymentDetails?.donationList?.get(position)?.let {
                paymentDetails?.donationSelectedIndex?.add(
                    Integer.valueOf(
                        it.donationDetailsId
                    )
                )
            }
            donationAdapter?.notifyItemChanged(position)
        }
        if (payPending) {
            (activity as CheckoutPaymentInformationActivity).updatePaymentSummary(paymentDetails, upiMapping, v)
        } else {
            (activity as CheckoutPaymentInformationActivity).updatePaymentSummary(paymentDetails, null, v)
        }
    }

    /**
     * Fetches the mapping at index in activeMapping, logs its paymode name as an analytics event
     * and opens the option with the given code. A null entry at that index does nothing.
     */
    private fun handleMappingSelection(index: Int, optionCode: Int) {
        paymentDetails?.activeMapping?.get(index)?.let { item: ActiveMapping ->
            AnalyticsLogger.logEvent(item.paymode?.paymodeName.toString())
            setOptionCode(optionCode)
        }
    }

    /**
     * Toggles the UPI panel; Ids.b being GONE means the panel is closed. Opening uses the cache
     * key requestAmount + donationAmount, e.g. 100 + 20 gives 120. If the map is null,
     * lastUpiResponse becomes null and the panel is refreshed with no request. A tap while the
     * panel is open collapses it through showPaymentOptions.
     */
    private fun onPayClicked(v: View, view: View) {
        if (v.findViewById<LinearLayoutCompat>(Ids.b).visibility == View.GONE) {
            payPending = true
            // upiResponseMap and lastUpiResponse live in UpiAppFragment's companion, so this
            // fragment shares the cache and the current response with that class.
            val responseMap = UpiAppFragment.Companion.upiResponseMap
            // A new UPI intent is requested only when no response is cached for the current total
            if (responseMap != null && !responseMap.containsKey(
                    paymentDetails?.requestAmount!! + paymentDetails?.donationAmount!!
                )
            ) {
                startIntentUpiPayment(paymentDetails, v)
            } else {
                UpiAppFragment.Companion.lastUpiResponse = UpiAppFragment.Companion.upiResponseMap?.get(
                    paymentDetails?.requestAmount!! + paymentDetails?.donationAmount!!
                )
                refreshView(v)
            }
        } else {
            showPaymentOptions(v)
        }
    }

    /**
     * Collapses the UPI panel and its fee views, then redraws the summary with a null mapping.
     * Donation taps, a second tap on the UPI tile and an empty app list all end here.
     */
    private fun showPaymentOptions(v: View) {
        payPending = false
        v.findViewById<LinearLayoutCompat>(Ids.b).visibility = View.GONE
        v.findViewById<View>(Ids.O1).visibility = View.GONE
        hideAllPaymodeViews(v)
        (activity as CheckoutPaymentInformationActivity).updatePaymentSummary(paymentDetails, null, v)
    }

    /**
     * Binds the donation rows to the details' donationList and donationSelectedIndex, both of
     * which must be non-null here. Each row tap returns the row view, which is routed together
     * with the root view to onDonationToggled.
     */
    private fun setupDonationList(v: View) {
        val donationList = paymentDetails?.donationList!!
        val donationSelectedIndex = paymentDetails?.donationSelectedIndex!!
        donationAdapter = DonationAdapter(donationList, donationSelectedIndex, { view ->
            onDonationToggled(v, view)
        })
        donationRecycler?.layoutManager = LinearLayoutManager(activity)
        donationRecycler?.adapter = donationAdapter
    }

    /**
     * Hands the option code chosen by a tile (2, 3, 4, 6, 7 or 8) to the checkout activity's
     * openPaymentOption.
     */
    private fun setOptionCode(code: Int) {
        if (code == 2 && code != 2) {
            (activity as SabPaisaActivity).hideLoader()
        }
        (activity as CheckoutPaymentInformationActivity).openPaymentOption(code)
    }

    /**
     * Caches the title, continue button and donation list views. The donation section is set up
     * only when donationFlag is true and donationList has at least one entry; otherwise the title
     * and continue button are hidden. Payment options are set up in both cases, after the donation
     * adapter when there is one.
     */
    @SuppressLint("CutPasteId")
    private fun bindViews(v: View) {
        titleView = v.findViewById(Ids.d0)
        continueButton = v.findViewById(Ids.e0)
        donationRecycler = v.findViewById(Ids.c0)
        val donationFlag = paymentDetails?.donationFlag == true
        if (donationFlag && paymentDetails?.donationList != null && paymentDetails?.donationList?.size!! > 0) {
            setupDonationList(v)
            setupPaymentOptions(v)
        } else {
            titleView?.setVisibility(View.GONE)
            continueButton?.setVisibility(View.GONE)
            setupPaymentOptions(v)
        }
    }

    /**
     * Configures the UPI tile, then up to six option tiles in fixed order: group 2 (paymode ids 2,
     * 1, 12, 14), 6, 8, 3, 7 and group 4 (ids 4, 13, 5). Each shown tile gets its icon, label and
     * a click handler; when its paymode has performanceFlag set, it shows only the Ids.f1
     * indicator and gets no handler. A tile without a usable mapping is hidden together with its
     * divider.
     */
    private fun setupPaymentOptions(v: View) {
        hideAllPaymodeViews(v)
        // Only the first mapping with paymode id 15 is taken for UPI; if none exists, upiMapping
        // keeps its previous value.
        for (am in paymentDetails?.activeMapping!!) {
            if (am?.paymode?.paymodeId == 15) {
                upiMapping = am
                // equals on a nullable String is null-safe, so a missing feeForward value gives
                // false.
                feeForward = am?.feeForward.equals("Yes", ignoreCase = true)
                break
            }
        }
        val tvCustomerMobile = v.findViewById<TextView>(Ids.i1)
        tvCustomerMobile?.text = paymentDetails?.payerMobNumber
        val tvCustomerEmail = v.findViewById<TextView>(Ids.h0)
        tvCustomerEmail?.text = paymentDetails?.payerEmail
        val flPayThroughUpi = v.findViewById<FrameLayout>(Ids.Q1)
        if (flPayThroughUpi != null) {
            flPayThroughUpi.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.o)
            flPayThroughUpi.findViewById<TextView>(Ids.c1).text =
                this.activity?.getString(Strings.u)
            // With performanceFlag set, the UPI tile shows its Ids.f1 indicator, the Ids.R block
            // gets the Drawables.f background and no click handler is attached.
            if (upiMapping?.paymode?.performanceFlag == true) {
                flPayThroughUpi.findViewById<LinearLayoutCompat>(Ids.f1).visibility =
                    View.VISIBLE
                v.findViewById<LinearLayoutCompat>(Ids.R).setBackgroundResource(Drawables.f)
            } else {
                flPayThroughUpi.setOnClickListener { view ->
                    onPayClicked(v, view)
                }
                // This branch needs fees not forwarded and a donation list that exists but is
                // empty (a null list does not qualify). It shows the fee details at once and
                // clears the tile's clickable flag after the listener has been attached.
                if (!feeForward && paymentDetails?.donationList?.isEmpty() == true) {
                    (activity as CheckoutPaymentInformationActivity).showFeeDetails(upiMapping)
                    applyFeeForwardVisibility(v)
                    flPayThroughUpi.isClickable = false
                }
            }
        }
        // Draws the UPI app rows from whatever lastUpiResponse currently holds in UpiAppFragment's
        // companion.
        refreshViewSetup(v)

        // Records the last tile made visible: 1 for group 2, 2 for paymode 6, 3 for 8, 4 for 3, 5
        // for 7, 6 for group 4, and 0 for none. Hidden tiles leave the value unchanged. Example:
        // paymodes 6 and 3 shown, with 8, 7 and group 4 hidden, leave 4, so divider Ids.P0 is
        // hidden at the end.
        var lastVisibleOption: Int
        val paymode2GroupLayout = v.findViewById<FrameLayout>(Ids.m0)
        if (paymode2GroupLayout != null) {
            paymode2GroupLayout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.q)
            paymode2GroupLayout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.b)
            val mappings = ArrayList<ActiveMapping>()
            // The loop stops at the first mapping of the group, so this tile opens only that
            // mapping with code 2, whichever other group ids follow it.
            for (am in paymentDetails?.activeMapping!!) {
                if (am != null && (am.paymode?.paymodeId == 2 || am.paymode?.paymodeId == 1 ||
                            am.paymode?.paymodeId == 12 || am.paymode?.paymodeId == 14)
                ) {
                    mappings.add(am)
                    break
                }
            }
            // Unlike tiles 6, 8, 3 and 7, this tile is shown whenever a group mapping exists, with
            // no check of paymode.active or performanceFlag.
            if (mappings.size > 0) {
                Validators.setOnSafeClickListener(paymode2GroupLayout) {
                    if (mappings.size > 0) {
                        paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 2) }
                    } else {
                        Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                    }
                }
                lastVisibleOption = 1
            } else {
                v.findViewById<FrameLayout>(Ids.m0).visibility = View.GONE
                v.findViewById<View>(Ids.n0).visibility = View.GONE
                lastVisibleOption = 0
            }
        } else {
            lastVisibleOption = 0
        }

        val paymode6Layout = v.findViewById<FrameLayout>(Ids.y1)
        if (paymode6Layout != null) {
            val mappings = ArrayList<ActiveMapping>()
            for (am in paymentDetails?.activeMapping!!) {
                if (am != null && am.paymode?.paymodeId == 6) {
                    mappings.add(am)
                }
            }
            // Only the first paymode 6 mapping counts, and the tile is shown only when its paymode
            // is active.
            if (mappings.size > 0 && mappings[0].paymode?.active == true) {
                paymode6Layout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.M)
                paymode6Layout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.v)
                if (mappings[0].paymode?.performanceFlag == true) {
                    paymode6Layout.findViewById<LinearLayoutCompat>(Ids.f1).visibility = View.VISIBLE
                } else {
                    // Before opening, the request amount must fall inside one of this mapping's
                    // fee slabs; donations are not included. The last slab whose floor and ceiling
                    // bound the amount wins: 500 with slabs 0–1000 and 500–2000 picks the second.
                    // If no slab matches, the activity's invalid-amount alert is shown instead.
                    Validators.setOnSafeClickListener(paymode6Layout) {
                        val feeList = mappings[0].feeList!!
                        var selectedSlab: FeeList? = null
                        for (f in feeList) {
                            if (paymentDetails?.requestAmount!! >= f.slabFloor && paymentDetails?.requestAmount!! <= f.slabCeiling) {
                                selectedSlab = f
                            }
                        }
                        if (selectedSlab == null) {
                            val checkoutActivity: SabPaisaActivity = activity as CheckoutPaymentInformationActivity
                            checkoutActivity.showInvalidAmountAlert(checkoutActivity)
                        } else if (mappings.size > 0) {
                            paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 6) }
                        } else {
                            Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                lastVisibleOption = 2
            } else {
                v.findViewById<FrameLayout>(Ids.y1).visibility = View.GONE
                v.findViewById<View>(Ids.z1).visibility = View.GONE
            }
        }

        val paymode8Layout = v.findViewById<FrameLayout>(Ids.U0)
        if (paymode8Layout != null) {
            val mappings = ArrayList<ActiveMapping>()
            for (am in paymentDetails?.activeMapping!!) {
                if (am != null && am.paymode?.paymodeId == 8) {
                    mappings.add(am)
                }
            }
            // Same shape as the paymode 6 tile, with paymode id 8, label Strings.o and
            // lastVisibleOption 3.
            if (mappings.size > 0 && mappings[0].paymode?.active == true) {
                paymode8Layout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.M)
                paymode8Layout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.o)
                if (mappings[0].paymode?.performanceFlag == true) {
                    paymode8Layout.findViewById<LinearLayoutCompat>(Ids.f1).visibility = View.VISIBLE
                } else {
                    // Applies the same fee slab check as the paymode 6 tile, against this
                    // mapping's fee list, then opens code 8.
                    Validators.setOnSafeClickListener(paymode8Layout) {
                        val feeList = mappings[0].feeList!!
                        var selectedSlab: FeeList? = null
                        for (f in feeList) {
                            if (paymentDetails?.requestAmount!! >= f.slabFloor && paymentDetails?.requestAmount!! <= f.slabCeiling) {
                                selectedSlab = f
                            }
                        }
                        if (selectedSlab == null) {
                            val checkoutActivity: SabPaisaActivity = activity as CheckoutPaymentInformationActivity
                            checkoutActivity.showInvalidAmountAlert(checkoutActivity)
                        } else if (mappings.size > 0) {
                            paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 8) }
                        } else {
                            Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                lastVisibleOption = 3
            } else {
                v.findViewById<FrameLayout>(Ids.U0)?.visibility = View.GONE
                v.findViewById<View>(Ids.V0)?.visibility = View.GONE
            }
        }

        val paymode3Layout = v.findViewById<FrameLayout>(Ids.O0)
        if (paymode3Layout != null) {
            val mappings = ArrayList<ActiveMapping>()
            for (am in paymentDetails?.activeMapping!!) {
                if (am != null && am.paymode?.paymodeId == 3) {
                    mappings.add(am)
                }
            }
            if (mappings.size > 0 && mappings[0].paymode?.active == true) {
                paymode3Layout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.s)
                paymode3Layout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.k)
                if (mappings[0].paymode?.performanceFlag == true) {
                    paymode3Layout.findViewById<LinearLayoutCompat>(Ids.f1).visibility = View.VISIBLE
                } else {
                    // Tiles 3 and 7 open their mapping directly, with no fee slab check.
                    Validators.setOnSafeClickListener(paymode3Layout) {
                        if (mappings.size > 0) {
                            paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 3) }
                        } else {
                            Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                lastVisibleOption = 4
            } else {
                v.findViewById<FrameLayout>(Ids.O0)?.visibility = View.GONE
                v.findViewById<View>(Ids.P0).visibility = View.GONE
            }
        }

        val paymode7Layout = v.findViewById<FrameLayout>(Ids.S0)
        if (paymode7Layout != null) {
            val mappings = ArrayList<ActiveMapping>()
            for (am in paymentDetails?.activeMapping!!) {
                if (am != null && am.paymode?.paymodeId == 7) {
                    mappings.add(am)
                }
            }
            if (mappings.size > 0 && mappings[0].paymode?.active == true) {
                paymode7Layout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.n)
                paymode7Layout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.w)
                if (mappings[0].paymode?.performanceFlag == true) {
                    paymode7Layout.findViewById<LinearLayoutCompat>(Ids.f1).visibility = View.VISIBLE
                } else {
                    Validators.setOnSafeClickListener(paymode7Layout) {
                        if (mappings.size > 0) {
                            paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 7) }
                        } else {
                            Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                lastVisibleOption = 5
            } else {
                v.findViewById<FrameLayout>(Ids.S0)?.visibility = View.GONE
                v.findViewById<View>(Ids.T0)?.visibility = View.GONE
            }
        }

        val paymode4GroupLayout = v.findViewById<FrameLayout>(Ids.Q0)
        if (paymode4GroupLayout != null) {
            val mappings = ArrayList<ActiveMapping>()
            for (am in paymentDetails?.activeMapping!!) {
                // Collects every mapping with paymode id 4, 13 or 5, but the tile opens only the
                // first. Like group 2, it has no active or performanceFlag check.
                if (am != null && (am.paymode?.paymodeId == 4 || am.paymode?.paymodeId == 13 ||
                            am.paymode?.paymodeId == 5)
                ) {
                    mappings.add(am)
                }
            }
            if (mappings.size > 0) {
                paymode4GroupLayout.findViewById<ImageView>(Ids.y0).setImageResource(Drawables.j)
                paymode4GroupLayout.findViewById<TextView>(Ids.c1).text = context?.getString(Strings.c)
                Validators.setOnSafeClickListener(paymode4GroupLayout) {
                    if (mappings.size > 0) {
                        paymentDetails?.activeMapping?.let { handleMappingSelection(it.indexOf(mappings[0]), 4) }
                    } else {
                        Toast.makeText(activity, activity?.getString(Strings.t), Toast.LENGTH_SHORT).show()
                    }
                }
                lastVisibleOption = 6
            } else {
                v.findViewById<FrameLayout>(Ids.Q0)?.visibility = View.GONE
                v.findViewById<View>(Ids.R0).visibility = View.GONE
            }
        }

        // Hide the divider below the last visible payment option
        val lastDivider = when (lastVisibleOption) {
            1 -> Ids.n0
            2 -> Ids.z1
            3 -> Ids.V0
            4 -> Ids.P0
            5 -> Ids.T0
            // When group 4 is the last tile shown, no divider is hidden.
            6 -> return
            else -> {
                // With no tile shown, the views Ids.H0 and Ids.B1 and the Ids.I0 layout are hidden
                // instead of a divider.
                v.findViewById<TextView>(Ids.H0).visibility = View.GONE
                v.findViewById<TextView>(Ids.B1).visibility = View.GONE
                v.findViewById<LinearLayoutCompat>(Ids.I0).visibility = View.GONE
                return
            }
        }
        v.findViewById<View>(lastDivider).visibility = View.GONE
    }

    private fun refreshViewSetup(v: View) {
        setupUpiApps(v)
    }

    /**
     * Shows the loader, then takes the first paymode 15 mapping and the last fee slab bounding
     * requestAmount. PaymentTracker.calculateFee turns these into the amount to send. The request
     * carries that amount as a string, the payer's name, email and mobile and donationAmount, with
     * six positional fields passed as null. The mapping and its fee list must exist, or the !!
     * throws after the loader is already visible.
     */
    private fun startIntentUpiPayment(paymentDetails: PaymentDetailsModel?, v: View) {
        (activity as SabPaisaActivity).showLoader()
        var mapping: ActiveMapping? = null
        for (am in paymentDetails!!.activeMapping!!) {
            if (am?.paymode?.paymodeId == 15) {
                mapping = am
                break
            }
        }
        var selectedSlab: FeeList? = null
        // As with the option tiles, the last matching slab wins: amount 1500 with slabs 0–2000 and
        // 1000–5000 selects 1000–5000.
        for (f in mapping?.feeList!!) {
            if (paymentDetails.requestAmount!! >= f.slabFloor && paymentDetails.requestAmount!! <= f.slabCeiling) {
                selectedSlab = f
            }
        }

        // With no slab covering the amount, the invalid-amount alert is shown and no intent is
        // requested, as for the option tiles.
        if (selectedSlab == null) {
            val checkoutActivity: SabPaisaActivity = activity as CheckoutPaymentInformationActivity
            checkoutActivity.hideLoader()
            checkoutActivity.showInvalidAmountAlert(checkoutActivity)
            return
        }
        // The same computed amount is both logged and sent in the request.
        val amount = PaymentTracker.calculateFee(selectedSlab, paymentDetails, mapping)
        AnalyticsLogger.logMessage("Amount = $amount", true)

        (activity as SabPaisaActivity).getPaymentViewModel()
            ?.requestIntentUpi(
                IntentUpiRequestModel(
                    paymentDetails.clientTxnid,
                    amount.toString(),
                    paymentDetails.payerName,
                    paymentDetails.payerEmail,
                    paymentDetails.payerMobNumber,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    donationAmount = paymentDetails.donationAmount
                ),
                object : ResponseCallback<IntentUPIResponseModel> {
                    override fun onSuccess(response: IntentUPIResponseModel) {
                        // The response is handled on the main looper, one second later, before any
                        // view is touched; it is dropped if the fragment has left its activity by then.
                        Handler(Looper.getMainLooper()).postDelayed({
                            onIntentResponse(
                                this@PaymentInfoFragment2,
                                paymentDetails,
                                response,
                                v
                            )
                        }, 1000)
                    }

                    // The as? casts make both calls do nothing when the fragment no longer has a
                    // SabPaisaActivity host.
                    override fun onError(errorMessage: String?, throwable: Throwable?) {
                        (this@PaymentInfoFragment2.activity as? SabPaisaActivity)?.hideLoader()
                        (this@PaymentInfoFragment2.activity as? SabPaisaActivity)?.showError(errorMessage)
                    }
                }, paymentDetails, mapping
            )
    }

    /**
     * Runs on the main thread one second after a successful response. It stores the response in
     * the shared map under the current requestAmount + donationAmount, so a later tap with the
     * same total reuses it without a request. It then reads the response back into lastUpiResponse
     * and reopens the panel. If the map is null, nothing is stored, lastUpiResponse becomes null
     * and setupUpiApps finds no app to list.
     */
    private fun onIntentResponse(
        fragment: PaymentInfoFragment2,
        paymentDetails: PaymentDetailsModel,
        response: IntentUPIResponseModel,
        v: View
    ) {
        (fragment.activity as? SabPaisaActivity ?: return).hideLoader()
        if (UpiAppFragment.Companion.upiResponseMap != null) {
            UpiAppFragment.Companion.upiResponseMap!![paymentDetails.requestAmount!! + paymentDetails.donationAmount!!] =
                response
        }
        UpiAppFragment.Companion.lastUpiResponse = UpiAppFragment.Companion.upiResponseMap?.get(
            paymentDetails.requestAmount!! + paymentDetails.donationAmount!!
        )
        fragment.refreshView(v)
    }

    /**
     * Hides a fixed set of twelve views. applyFeeForwardVisibility shows seven of them again
     * (Ids.w0, q, o, p, J, H and I) when feeForward is set, while Ids.i, D0, C0, j and h stay
     * hidden here.
     */
    private fun hideAllPaymodeViews(v: View) {
        v.findViewById<View>(Ids.w0).visibility = View.GONE
        v.findViewById<View>(Ids.q).visibility = View.GONE
        v.findViewById<View>(Ids.p).visibility = View.GONE
        v.findViewById<View>(Ids.i).visibility = View.GONE
        v.findViewById<View>(Ids.I).visibility = View.GONE
        v.findViewById<View>(Ids.o).visibility = View.GONE
        v.findViewById<View>(Ids.D0).visibility = View.GONE
        v.findViewById<View>(Ids.C0).visibility = View.GONE
        v.findViewById<View>(Ids.j).visibility = View.GONE
        v.findViewById<View>(Ids.h).visibility = View.GONE
        v.findViewById<View>(Ids.J).visibility = View.GONE
        v.findViewById<View>(Ids.H).visibility = View.GONE
    }

    /**
     * Shows one row for each UPI app whose link in lastUpiResponse is non-null, checked in the
     * order gpay, phonepe, paytm, bhim, default. Each row calls launchUpiIntent with a label that
     * must match a branch there, and gets an icon only when the fragment has a context; rows for
     * null links are hidden. With no row shown, the panel collapses. With no UPI mapping, the
     * Ids.A1, R and l1 views are hidden and the app rows are left as they are.
     */
    private fun setupUpiApps(v: View) {
        if (upiMapping != null) {
            var anyAppVisible = false

            if (UpiAppFragment.Companion.lastUpiResponse?.gpay != null) {
                Validators.setOnSafeClickListener(v.findViewById(Ids.s0)) { launchUpiIntent("Google Pay") }
                v.findViewById<LinearLayoutCompat>(Ids.s0).visibility = View.VISIBLE
                context?.let { PaymentTracker.loadUpiAppIcon(it, v.findViewById<ImageView>(Ids.t0), "googlepay") }
                anyAppVisible = true
            } else {
                v.findViewById<LinearLayoutCompat>(Ids.s0).visibility = View.GONE
            }

            if (UpiAppFragment.Companion.lastUpiResponse?.phonepe != null) {
                Validators.setOnSafeClickListener(v.findViewById(Ids.k1)) { launchUpiIntent("PhonePe") }
                v.findViewById<LinearLayoutCompat>(Ids.k1).visibility = View.VISIBLE
                context?.let { PaymentTracker.loadUpiAppIcon(it, v.findViewById<ImageView>(Ids.j1), "phonepe") }
                anyAppVisible = true
            } else v.findViewById<LinearLayoutCompat>(Ids.k1).visibility = View.GONE

            if (UpiAppFragment.Companion.lastUpiResponse?.paytm != null) {
                Validators.setOnSafeClickListener(v.findViewById(Ids.d1)) { launchUpiIntent("Paytm") }
                v.findViewById<LinearLayoutCompat>(Ids.d1).visibility = View.VISIBLE
                context?.let { PaymentTracker.loadUpiAppIcon(it, v.findViewById<ImageView>(Ids.e1), "paytm") }
                anyAppVisible = true
            } else v.findViewById<LinearLayoutCompat>(Ids.d1).visibility = View.GONE

            if (UpiAppFragment.Companion.lastUpiResponse?.bhim != null) {
                Validators.setOnSafeClickListener(v.findViewById(Ids.m)) { launchUpiIntent("BHIM") }
                v.findViewById<LinearLayoutCompat>(Ids.m).visibility = View.VISIBLE
                context?.let { PaymentTracker.loadUpiAppIcon(it, v.findViewById<ImageView>(Ids.n), "bhim") }
                anyAppVisible = true
            } else v.findViewById<LinearLayoutCompat>(Ids.m).visibility = View.GONE

            if (UpiAppFragment.Companion.lastUpiResponse?.default != null) {
                Validators.setOnSafeClickListener(v.findViewById(Ids.Z)) { launchUpiIntent("Default") }
                v.findViewById<LinearLayoutCompat>(Ids.Z).visibility = View.VISIBLE
                context?.let { PaymentTracker.loadUpiAppIcon(it, v.findViewById<ImageView>(Ids.Y), "default") }
                anyAppVisible = true
            } else v.findViewById<LinearLayoutCompat>(Ids.Z).visibility = View.GONE

            if (!anyAppVisible) {
                showPaymentOptions(v)
            }
        } else {
            v.findViewById<TextView>(Ids.A1).visibility = View.GONE
            v.findViewById<LinearLayoutCompat>(Ids.R).visibility = View.GONE
            v.findViewById<TextView>(Ids.l1).visibility = View.GONE
        }
    }

    /**
     * Opens the UPI panel: shows Ids.b and Ids.O1, has the activity show the UPI mapping's fees,
     * applies the fee-forward views and lists the apps. setupUpiApps collapses the panel again at
     * once when lastUpiResponse offers no app.
     */
    fun refreshView(v: View) {
        v.findViewById<LinearLayoutCompat>(Ids.b).visibility = View.VISIBLE
        v.findViewById<View>(Ids.O1).visibility = View.VISIBLE
        (activity as CheckoutPaymentInformationActivity).showFeeDetails(
            upiMapping
        )
        applyFeeForwardVisibility(v)
        setupUpiApps(v)
    }

    /**
     * Starts a payment in the chosen app with the link stored for it in lastUpiResponse. Paytm and
     * BHIM (fromParams true) get every field parsed from the link and also ask for the status from
     * the listener callbacks. Google Pay, PhonePe and the default chooser get only the payee VPA;
     * for them, only onResume asks for the status, after onTransactionSubmitted. Any exception,
     * including a link without a question mark or an unmatched label that leaves intentUrl empty,
     * ends in the alert below.
     */
    private fun launchUpiIntent(app: String) {
        try {
            var intentUrl = ""
            var fromParams = true

            var builder = UpiPayment.Builder(requireActivity())
            when (app) {
                "Google Pay" -> {
                    builder = builder.setUpiApp(UpiAppType.GOOGLE_PAY)
                    intentUrl = UpiAppFragment.Companion.lastUpiResponse?.gpay.toString()
                    fromParams = false
                }

                "PhonePe" -> {
                    builder = builder.setUpiApp(UpiAppType.PHONE_PE)
                    intentUrl = UpiAppFragment.Companion.lastUpiResponse?.phonepe.toString()
                    fromParams = false
                }

                "Paytm" -> {
                    builder = builder.setUpiApp(UpiAppType.PAYTM)
                    intentUrl = UpiAppFragment.Companion.lastUpiResponse?.paytm.toString()
                    fromParams = true
                }

                "BHIM" -> {
                    builder = builder.setUpiApp(UpiAppType.BHIM_UPI)
                    intentUrl = UpiAppFragment.Companion.lastUpiResponse?.bhim.toString()
                    fromParams = true
                }

                "Default" -> {
                    builder = builder.setUpiApp(UpiAppType.ALL)
                    intentUrl = UpiAppFragment.Companion.lastUpiResponse?.default.toString()
                    fromParams = false
                }
            }

            // The full set of payment parameters is read from the intent URL only for apps launched by intent
            val request = if (fromParams) {
                // Reads parameters by position, not by name: after the question mark, entries 0,
                // 1, 2, 3, 5 and 6 give pa, pn, mc, tr, am and cu with the prefix removed, and
                // entry 4 is skipped. Example: ?pa=a@b&pn=N&mc=1&tr=R&x=y&am=5&cu=INR gives VPA
                // a@b, amount 5 and currency INR. Values are taken as they appear in the link,
                // with no URL decoding.
                val paramsList = intentUrl.split("?")[1].split("&")
                builder
                    .setPayeeVpa(paramsList[0].replace("pa=", ""))
                    .setPayeeName(paramsList[1].replace("pn=", ""))
                    .setMerchantCode(paramsList[2].replace("mc=", ""))
                    .setTransactionRefId(paramsList[3].replace("tr=", ""))
                    .setAmount(paramsList[5].replace("am=", "")).setCurrency(paramsList[6].replace("cu=", ""))
                    .build()
            } else {
                // Only the first query entry is used, with its pa= prefix removed.
                builder.setPayeeVpa(intentUrl.split("?")[1].split("&")[0].replace("pa=", "")).build()
            }

            // activity is read when each callback fires, so the casts inside need the fragment to
            // still be attached to its host at that time.
            request.setPaymentStatusListener(object : PaymentStatusListener {
                override fun onTransactionSubmitted() {
                    if (fromParams) {
                        (activity as SabPaisaActivity).checkTransactionStatus(
                            paymentDetails,
                            activity as SabPaisaActivity
                        )
                    }
                    // Set for every app, so onResume asks for the status once the user returns to
                    // this screen.
                    awaitingUpiResult = true
                }

                override fun onTransactionSuccess(transactionDetails: TransactionDetails) {
                    AnalyticsLogger.logEvent(
                        "UPI TRANSACTION SUCCESS" + Gson().toJson(transactionDetails)
                    )
                    // For Paytm and BHIM, success and failure both lead to checkTransactionStatus
                    // on the activity; for the other apps, the result is only logged.
                    if (fromParams) {
                        (activity as SabPaisaActivity).checkTransactionStatus(
                            paymentDetails,
                            activity as SabPaisaActivity
                        )
                    }
                }

                override fun onTransactionFailed() {
                    AnalyticsLogger.logEvent("UPI TRANSACTION FAILED")
                    if (fromParams) {
                        (activity as SabPaisaActivity).checkTransactionStatus(
                            paymentDetails,
                            activity as SabPaisaActivity
                        )
                    }
                }
            })
            request.startPayment(fromParams, intentUrl)
        } catch (e: Exception) {
            (activity as SabPaisaActivity).showAlert(
                "Error",
                "Seems like you don't have the required UPI App installed or configured properly. Try Different method.",
                false
            )
            e.printStackTrace()
        }
    }

    /**
     * With feeForward set, seven fee views are shown. Otherwise only Ids.p and Ids.I are hidden,
     * and the other views keep their current visibility.
     */
    private fun applyFeeForwardVisibility(v: View) {
        if (feeForward) {
            v.findViewById<View>(Ids.w0).visibility = View.VISIBLE
            v.findViewById<View>(Ids.q).visibility = View.VISIBLE
            v.findViewById<View>(Ids.o).visibility = View.VISIBLE
            v.findViewById<TextView>(Ids.p).visibility = View.VISIBLE
            v.findViewById<View>(Ids.J).visibility = View.VISIBLE
            v.findViewById<View>(Ids.H).visibility = View.VISIBLE
            v.findViewById<TextView>(Ids.I).visibility = View.VISIBLE
        } else {
            v.findViewById<TextView>(Ids.p).visibility = View.GONE
            v.findViewById<TextView>(Ids.I).visibility = View.GONE
        }
    }

    /**
     * Reads the details back from the client_details key written by newInstance; without
     * arguments, paymentDetails stays null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            paymentDetails = requireArguments().getParcelable("client_details")
        }
    }

    /**
     * Inflates Layouts.u and binds the tiles and donations before handing the root view to the
     * activity's initUIV2. It then draws the summary with a null mapping, as showPaymentOptions
     * does.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(Layouts.u, container, false)
        bindViews(v)
        (activity as CheckoutPaymentInformationActivity).initUIV2(v)
        (activity as CheckoutPaymentInformationActivity).updatePaymentSummary(paymentDetails, null, v)
        return v
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the check, so one submission yields one status check even if
        // the fragment resumes again.
        if (awaitingUpiResult) {
            awaitingUpiResult = false
            (activity as SabPaisaActivity).checkTransactionStatus(paymentDetails, activity as SabPaisaActivity)
        }
    }
}
