/*
 * Lists cash-style payment mappings as tappable rows, each with a text label and an image button.
 * The button's icon and selected state follow the mapping's selectedAndroid flag. The adapter only
 * renders: a tap hands the row view, tagged with its position, to the shared click listener. For
 * the icon to switch, the owner has to change selectedAndroid in the list and then rebind the
 * rows.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.ActiveMapping

class CashModeAdapter(
    listdata: ArrayList<ActiveMapping>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<CashModeAdapter.CashModeViewHolder>() {

    private var listdata: ArrayList<ActiveMapping> = listdata

    class CashModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionButton: ImageButton = itemView.findViewById(Ids.cash_mode_button)
        val label: TextView = itemView.findViewById(Ids.cash_mode_name)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CashModeViewHolder {
        val listItem = LayoutInflater.from(parent.context)
            .inflate(Layouts.cash_mode_item, parent, false)
        return CashModeViewHolder(listItem)
    }

    override fun getItemCount(): Int = this.listdata.size

    override fun onBindViewHolder(holder: CashModeViewHolder, position: Int) {

        val paymodeId = listdata[position].paymode?.paymodeId
        // Only an explicit true counts as selected; false or null both give the unselected look.
        val isSelected = listdata[position].selectedAndroid == true

        // Paymode ids 5, 13 and 4 get their own label. Any other id, or a null paymode, falls
        // through to E-IMPS, and the icon choice below uses the same branches, so label and icon
        // always match.
        holder.label.text = when (paymodeId) {
            5 -> "E-NEFT"
            13 -> "E-RTGS"
            4 -> "CASH"
            else -> "E-IMPS"
        }

        val drawableId = when (paymodeId) {
            5 -> if (isSelected) Drawables.ic_neft_selected else Drawables.ic_neft_unselected
            13 -> if (isSelected) Drawables.ic_rtgs_selected else Drawables.ic_rtgs_unselected

            4 -> if (isSelected) Drawables.ic_cash_selected else Drawables.ic_cash_unselected
            else -> if (isSelected) Drawables.ic_imps_selected else Drawables.ic_imps_unselected
        }

        holder.actionButton.setImageResource(drawableId)
        holder.actionButton.isSelected = isSelected

        holder.itemView.setOnClickListener {
            it.tag = position
            clickListener.onClick(it)
        }

    }

}
