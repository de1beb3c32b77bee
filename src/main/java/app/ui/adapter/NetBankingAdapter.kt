/*
 * Lists net banking mappings as rows with a bank name, a radio button and an icon, where the radio
 * reflects each mapping's selectedAndroid flag. Icons come first from PaymentTracker.loadIcon,
 * keyed by the bank id as a string. Only rows that also carry an image URL fall back to a Picasso
 * download when loadIcon reports false. Taps pass the row view, tagged with its position, to the
 * shared listener. updateItems replaces the list and redraws every row, and getItems returns the
 * current list.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping
import app.util.PaymentTracker
import com.squareup.picasso.Picasso

class NetBankingAdapter(
    listdata: ArrayList<ActiveMapping>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<NetBankingAdapter.NetBankingViewHolder>() {

    private var listdata: ArrayList<ActiveMapping> = listdata

    class NetBankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val bankIcon: ImageView = itemView.findViewById(Ids.bank_icon)
        val bankName: TextView = itemView.findViewById(Ids.bank_name)
        val radioButton: RadioButton = itemView.findViewById(Ids.radio_selection)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NetBankingViewHolder {
        val listItem = LayoutInflater.from(parent.context)
            .inflate(Layouts.net_banking_item, parent, false)
        return NetBankingViewHolder(listItem)
    }

    override fun getItemCount(): Int = this.listdata.size

    override fun onBindViewHolder(holder: NetBankingViewHolder, position: Int) {
        holder.bankName.text = this.listdata[position].endpoint?.bankName
        // Only an explicit true checks the radio; null or false leave it unchecked.
        holder.radioButton.isChecked = this.listdata[position].selectedAndroid == true
        // Rows without an image URL show only a bundled icon, and none when there is no such icon.
        if (!this.listdata[position].imageUrl.isNullOrEmpty()) {
            // Falls back to loading the remote image when no local icon is available for the bank
            if (!PaymentTracker.loadIcon(
                    holder.itemView.context,
                    holder.bankIcon,
                    this.listdata[position].endpoint?.bankId.toString()
                )
            ) {
                // A new Picasso instance is built for each such bind instead of one shared across
                // rows.
                val picasso = Picasso.Builder(holder.itemView.context).build()
                picasso.load(
                    this.listdata[position].imageUrl
                ).into(holder.bankIcon)
            }
            holder.bankIcon.visibility = View.VISIBLE
        } else {
            // A null endpoint or bankId becomes the string null through toString. The icon is
            // hidden whenever loadIcon reports false.
            holder.bankIcon.visibility = if (PaymentTracker.loadIcon(holder.itemView.context, holder.bankIcon,
                    this.listdata[position].endpoint?.bankId.toString())) View.VISIBLE else View.GONE
        }
        holder.itemView.setOnClickListener {
            it.tag = position
            clickListener.onClick(it)
        }
    }

    fun updateItems(listdata: ArrayList<ActiveMapping>) {
        this.listdata = listdata
        notifyDataSetChanged()
    }

    fun getItems(): ArrayList<ActiveMapping> = this.listdata

}
