/*
 * Defines the shared base for convention detail list rows, each of which supplies a layout, a
 * view-type number and binding logic for its typed view. onCreateHolder inflates the layout into
 * an inner holder, and internalOnBindView passes that holder's view to the subclass's onBindView.
 * Clicks go to the shared listener as a string key plus optional data.
 */
package net.caldetra.mea.view.fragments.convention.detail.adapter.items

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseConventionItem<out T : View>(@LayoutRes val layoutRes: Int) {

    interface ItemsListener {
        fun onItemClicked(type: String, data: Any? = null)
    }

    companion object {
        const val TYPE_EVENT_CODE = 0
        const val TYPE_HEADLINE = 1
        const val TYPE_CONVENTION = 2
        const val TYPE_TWO_FACTOR = 3
        const val TYPE_EMPTY = 4
    }

    var listener: ItemsListener? = null

    abstract fun getViewType(): Int

    abstract fun onBindView(view: @UnsafeVariance T)

    fun onCreateHolder(parent: ViewGroup, inflater: LayoutInflater): BaseConventionViewHolder {
        // The cast to T is unchecked because of erasure, and attachToRoot is false so the
        // RecyclerView can attach the view itself.
        val v = inflater.inflate(layoutRes, parent, false) as T

        return BaseConventionViewHolder(v)
    }

    fun internalOnBindView(holder: RecyclerView.ViewHolder) {
        // Holders of any other class are skipped, so nothing is bound for them.
        if (holder is BaseConventionItem<*>.BaseConventionViewHolder) {
            onBindView(holder.view as T)
        }
    }

    inner class BaseConventionViewHolder(var view: @UnsafeVariance T): RecyclerView.ViewHolder(view)
}
