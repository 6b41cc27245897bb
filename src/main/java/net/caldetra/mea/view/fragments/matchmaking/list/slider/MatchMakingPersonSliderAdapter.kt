/*
 * Pager adapter that supplies at most six person pages to a slider. The constructor trims and
 * shuffles the list. For each position, a fresh slider view is inflated, initialized, bound to
 * that person's id and added to the container. destroyItem removes that same view, which also
 * serves as the page key.
 */
package net.caldetra.mea.view.fragments.matchmaking.list.slider

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import net.caldetra.mea.R
import net.caldetra.mea.model.greenDao.Person

class MatchMakingPersonSliderAdapter(private var context: Context, list: List<Person?>) : PagerAdapter() {
    private var view: MatchMakingPeronSliderViewImpl? = null

    private var persons: List<Person> = mutableListOf()

    /**
     * requireNoNulls throws IllegalArgumentException if any person after the first two is null.
     */
    init {
        // Skips the first two persons, so a list shorter than two leaves none; the rest is
        // shuffled once per adapter.
        persons = list.drop(2).requireNoNulls().shuffled()
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Pages are keyed by their own view, so a view matches only the object that
        // instantiateItem returned for it.
        return view == `object`
    }

    override fun getCount(): Int {
        // Eight remaining persons give 6 pages, while four give 4.
        return if (persons.size <= 6) persons.size else 6
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        view = (inflater.inflate(R.layout.fragment_mm_person_slider, container, false) as MatchMakingPeronSliderViewImpl)
        view?.initializeView()
        view?.setPerson(persons.get(position).id)
        container.addView(view)
        return view as MatchMakingPeronSliderViewImpl
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as MatchMakingPeronSliderViewImpl)
    }
}
