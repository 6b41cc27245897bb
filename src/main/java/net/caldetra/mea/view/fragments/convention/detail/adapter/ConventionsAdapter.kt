/*
 * RecyclerView adapter that hands view types, holder creation and binding to the
 * BaseConventionItem objects in its list. Assigning items triggers a full refresh.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.BaseConventionItem

class ConventionsAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<BaseConventionItem<*>>? = null
        set (value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: BaseConventionItem.ItemsListener? = null

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context);

    override fun getItemViewType(position: Int): Int {
        // Gives type 0 when no list is set.
        return items?.get(position)?.getViewType() ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The first item with a matching view type creates the holder, so items sharing a type
        // must build compatible holders. A dummy holder is used if none matches.
        items?.forEach {
            if (it.getViewType() == viewType) {
                return it.onCreateHolder(parent, layoutInflater)
            }
        }

        val view = layoutInflater.inflate(R.layout.item_dummy, parent)
        return DummyBaseConventionViewHolder(view)
    }

    override fun getItemCount(): Int  {
        return items?.let {
            return it.size
        } ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items?.let {
            // The listener is attached at bind time, so each bound item sees the adapter's current
            // listener even if it was replaced after items were set.
            it[position].listener = listener
            it[position].internalOnBindView(holder)
        }
    }

    fun onItemClicked(handler: (id: String) -> Unit) {

    }

    inner class DummyBaseConventionViewHolder(var view: View) : RecyclerView.ViewHolder(view)

}
