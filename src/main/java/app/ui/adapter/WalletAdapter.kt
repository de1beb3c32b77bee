/*
 * Shows wallet payment modes as rows with an icon and a name, picking a bundled logo by the exact
 * paymode name. Any other name clears the image. Taps hand the row view, tagged with its position
 * from bind time, to the shared click listener, so the listener can tell rows apart by that tag.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

class WalletAdapter(
    listdata: ArrayList<ActiveMapping>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<WalletAdapter.WalletViewHolder>() {

    private var listdata: ArrayList<ActiveMapping> = listdata

    class WalletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val walletIcon: ImageView = itemView.findViewById(Ids.wallet_icon)
        val walletName: TextView = itemView.findViewById(Ids.wallet_name)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WalletViewHolder {
        val listItem = LayoutInflater.from(parent.context)
            .inflate(Layouts.wallet_item, parent, false)
        return WalletViewHolder(listItem)
    }

    override fun getItemCount(): Int = this.listdata.size

    override fun onBindViewHolder(holder: WalletViewHolder, position: Int) {
        // Each space becomes a line break, so Google Pay shows as Google above Pay. A null paymode
        // or name leaves the text null.
        holder.walletName.text = listdata[position].paymode?.paymodeName?.replace(" ", "\n")
        // Matching is exact and case sensitive; any other name clears the image, so a recycled row
        // keeps no former logo.
        when (listdata[position].paymode?.paymodeName) {
            "Google Pay" -> {
                holder.walletIcon.setImageResource(Drawables.ic_google_pay)
            }
            "Paytm" -> {
                holder.walletIcon.setImageResource(Drawables.ic_paytm)
            }
            "PhonePe" -> {
                holder.walletIcon.setImageResource(Drawables.ic_phonepe)
            }
            "BHIM" -> {
                holder.walletIcon.setImageResource(Drawables.ic_bhim)
            }
            else -> holder.walletIcon.setImageDrawable(null)
        }
        holder.itemView.setOnClickListener {
            // The position is captured at bind time and written into the tag on each tap, before
            // the listener runs.
            it.tag = position
            clickListener.onClick(it)
        }
    }

}
