/*
 * Renders donation offers as rows of text plus a toggle button. The toggle's selected state comes
 * from donationSelectedIndex, which holds donationDetailsId values rather than positions. A tap
 * flips the button's look at once and forwards a new, detached View tagged with the row position
 * to the shared listener. The text colour only catches up on the next bind. getItems exposes the
 * backing list.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.Colors
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.DonationData

class DonationAdapter(
    listdata: ArrayList<DonationData>,
    donationSelectedIndex: ArrayList<Int>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<DonationAdapter.DonationViewHolder>() {

    private val listdata: ArrayList<DonationData> = listdata
    /**
     * Read on every bind, so changes the caller makes to this list show once rows are rebound.
     */
    private val donationSelectedIndex: ArrayList<Int> = donationSelectedIndex

    class DonationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val donationText: TextView = itemView.findViewById(Ids.donation_text)
        val toggleButton: Button = itemView.findViewById(Ids.donation_toggle_image)
        val separator: View = itemView.findViewById(Ids.seperator)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DonationViewHolder {
        val listItem = LayoutInflater.from(parent.context)
            .inflate(Layouts.donation_item, parent, false)
        return DonationViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return listdata.size
    }

    override fun onBindViewHolder(holder: DonationViewHolder, position: Int) {
        // Every occurrence of Donate in the name gains the amount: Donate to school with amount 50
        // becomes Donate Rs 50  to school, with two spaces. Names without Donate are shown
        // unchanged.
        holder.donationText.text = listdata[position].donationName.replace(
            "Donate",
            "Donate Rs " + listdata[position].donationAmount + " "
        )
        // The separator is only ever hidden here, and only when the list holds exactly one row.
        if (itemCount == 1) {
            holder.separator.visibility = View.GONE
        }
        holder.toggleButton.isSelected =
            this.donationSelectedIndex.contains(listdata[position].donationDetailsId)
        holder.donationText.setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (this.donationSelectedIndex.contains(listdata[position].donationDetailsId))
                    Colors.donation_selected_text
                else
                    Colors.donation_unselected_text
            )
        )
        holder.toggleButton.setOnClickListener {
            holder.toggleButton.isSelected = !holder.toggleButton.isSelected
            // The listener receives this new View, not the button, so only its tag carries
            // information.
            val element = View(holder.itemView.context)
            element.tag = position
            clickListener.onClick(element)
        }
    }

    fun getItems(): ArrayList<DonationData> = listdata
}
