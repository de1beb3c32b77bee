/*
 * PaymentDetailsModel parcels as a single Gson JSON string instead of field by field:
 * writeToParcel writes the whole object as one string and CREATOR reads that string back into a
 * new instance. A new constructor field therefore crosses the parcel with no parcel code, as long
 * as Gson can serialise it. The writer and reader must stay paired, since the parcel holds exactly
 * one string and nothing else.
 */
package com.sabpaisa.gateway.android.sdk.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * Everything the checkout screens need about one payment; travels in fragment arguments under
 * "client_details" (parcelled as its JSON).
 */
data class PaymentDetailsModel(
    val clientId: Int? = null,
    val clientCode: String? = null,
    val clientName: String? = null,
    val clientTxnid: String? = null,
    val requestAmount: Double? = null,
    val amountType: String? = null,
    var payerName: String? = null,
    var payerEmail: String? = null,
    var payerMobNumber: String? = null,
    var donationAmount: Double? = 0.0,
    val donationFlag: Boolean? = null,
    val donationList: ArrayList<DonationData>? = null,
    val donationSelectedIndex: ArrayList<Int>? = ArrayList(),
    val activeMapping: ArrayList<ActiveMapping>? = null,
    val chkoutCancelBtn: Boolean? = null,
    val isVpaVerify: Boolean? = null,
    val aes_api_key: String? = null,
    val aes_api_iv: String? = null
) : Parcelable {

    /**
     * Zero because the parcel holds only a string and no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Gson leaves null fields out of the JSON by default, so only non-null values travel.
        dest.writeString(Gson().toJson(this))
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PaymentDetailsModel> {
            // Every constructor parameter has a default, so Kotlin provides a no-argument
            // constructor that Gson uses; keys missing from the JSON keep those defaults. For
            // example, a null donationAmount is written as nothing and comes back as 0.0, and a
            // null donationSelectedIndex comes back as an empty list.
            override fun createFromParcel(source: Parcel): PaymentDetailsModel =
                Gson().fromJson(source.readString(), PaymentDetailsModel::class.java)

            override fun newArray(size: Int): Array<PaymentDetailsModel?> = arrayOfNulls(size)
        }
    }
}
