/*
 * A ConstraintLayout that implements ILikeListView around the RecyclerView likeListPersons.
 * initializeView colors it and gives it a vertical linear layout manager. Each setPersons call
 * builds a new PersonsAdapter, and clicks pass from the adapter through adapterPersonListener to
 * viewListener.
 */
package net.caldetra.mea.view.fragments.likelist

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.fragments.persons.PersonsAdapter

class LikeListViewImpl @JvmOverloads constructor(private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(mContext, attrs, defStyleAttr), ILikeListView {

    private var adapter: PersonsAdapter? = null

    override var viewListener: ILikeListView.ILikeListViewListener? = null

    private val adapterPersonListener = object : PersonsAdapter.OnPersonClickedListener {
        override fun onPersonClicked(person: Person) {
            // Clicks are ignored while viewListener is null.
            viewListener?.onPersonClicked(person)
        }
    }

    override fun initializeView() {
        findViewById<RecyclerView>(R.id.likeListPersons).setBackgroundColor(MeaColor.getInstance().backgroundColor)
        findViewById<RecyclerView>(R.id.likeListPersons).layoutManager = LinearLayoutManager(mContext)
    }

    override fun setPersons(persons: List<Person>, amountOfAnonymousPersons: Int) {
        // Every call replaces the previous adapter with a new one built from the given persons and
        // anonymous count.
        adapter = PersonsAdapter(persons, amountOfAnonymousPersons)
        findViewById<RecyclerView>(R.id.likeListPersons).adapter = adapter
        // The click listener is attached to each new adapter, since the old one is discarded.
        adapter?.personListener = adapterPersonListener
    }

    companion object

}
