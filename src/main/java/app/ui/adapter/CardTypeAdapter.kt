/*
 * Shows card type rows in a RecyclerView, each with a remote image loaded by Picasso into the
 * title view and a status icon driven by one selected index. A tap hands the row view to the
 * shared click listener, with the row position in its tag, and the owner sends the choice back
 * through setSelectedIndex. setSelectedIndex does not redraw rows, so icons change only on the
 * next bind. updateItems swaps the whole list and redraws every row.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.sabpaisa.gateway.android.sdk.Drawables
import com.sabpaisa.gateway.android.sdk.Ids
import com.sabpaisa.gateway.android.sdk.Layouts
import com.sabpaisa.gateway.android.sdk.models.CardTypeModel
import com.squareup.picasso.Picasso

class CardTypeAdapter(
    listdata: ArrayList<CardTypeModel>,
    private val clickListener: View.OnClickListener
) : RecyclerView.Adapter<CardTypeAdapter.CardTypeViewHolder>() {

    private var listdata = listdata

    // -1 means no card type has been selected yet
    private var selectedIndex: Int = -1

    /**
     * Rebuilt on each onCreateViewHolder and null until the first holder exists; while it is null,
     * the safe calls in onBindViewHolder skip the image load.
     */
    private var picasso: Picasso? = null

    class CardTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(Ids.card_type_selection_icon)
        val title: ImageView = itemView.findViewById(Ids.title)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CardTypeViewHolder {
        val listItem = LayoutInflater.from(parent.context)
            .inflate(Layouts.card_type_item, parent, false)
        picasso = Picasso.Builder(parent.context).build()
        return CardTypeViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: CardTypeViewHolder, position: Int) {
        val data: CardTypeModel = listdata[position]
        picasso?.load(listdata[position].imageUrl)?.into(holder.title)

        // Compares against the model's own index field, not the row position. With selectedIndex
        // 2, the row whose index is 2 gets the selected icon and every other row gets the
        // unselected one. With -1, every row gets the none-selected icon.
        val drawableId = when {
            this.selectedIndex == -1 -> Drawables.ic_card_type_none_selected
            this.selectedIndex == data.index -> Drawables.ic_card_type_selected
            else -> Drawables.ic_card_type_unselected
        }
        holder.icon.setImageResource(drawableId)
        holder.itemView.setOnClickListener {
            // The position is captured at bind time and written into the tag before the listener
            // runs.
            it.tag = position
            clickListener.onClick(it)
        }
    }

    override fun getItemCount(): Int = listdata.size

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun getSelectedIndex(): Int = selectedIndex

    fun updateItems(listdata: ArrayList<CardTypeModel>) {
        this.listdata = listdata
        notifyDataSetChanged()
    }

}
