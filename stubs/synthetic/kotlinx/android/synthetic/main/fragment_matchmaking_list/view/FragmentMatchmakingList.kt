/*
 * Stand-in for the view property that the Kotlin Android Extensions plugin (kotlinx.android.synthetic)
 * would generate from layout fragment_matchmaking_list; the plugin is not part of this build.
 * The app uses one property from it, matchmakingRecyclerView, on a view holding that layout.
 */
package kotlinx.android.synthetic.main.fragment_matchmaking_list.view

import android.support.v7.widget.RecyclerView
import android.view.View
import net.caldetra.mea.R

val View.matchmakingRecyclerView: RecyclerView
    get() = findViewById<RecyclerView>(R.id.matchmakingRecyclerView)!!
