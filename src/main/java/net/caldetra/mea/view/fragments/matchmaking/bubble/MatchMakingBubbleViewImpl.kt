/*
 * Custom layout that shows tag counts as bubbles in a BubblePicker and opens a person list for the
 * tapped tag. initializeView registers the layout as the menu visibility notifier, so the picker
 * is hidden while the menu is open. setTags builds an adapter over the tag map and configures the
 * picker. setGroups stores the person group ids that a bubble selection later passes on as Longs.
 */
package net.caldetra.mea.view.fragments.matchmaking.bubble

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.kienht.bubblepicker.BubblePickerListener
import com.kienht.bubblepicker.adapter.BubblePickerAdapter
import com.kienht.bubblepicker.model.BubbleGradient
import com.kienht.bubblepicker.model.PickerItem
import com.kienht.bubblepicker.rendering.BubblePicker

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.interfaces.menu.MenuVisibilityNotifier
import net.caldetra.mea.model.greenDao.Tag
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.view.fragments.PersonListFragment

class MatchMakingBubbleViewImpl: LinearLayout, IMatchMakingBubbleView, MenuVisibilityNotifier{

    private val mContext: Context
    private var adapter: BubblePickerAdapter? = null
    override var viewListener: IMatchMakingBubbleView.MatchMakingBubbleViewListener? = null

    /**
     * Starts empty; setGroups replaces it, and it is read only when a bubble is selected.
     */
    private var personGroupIds: List<String> = ArrayList<String>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * All three constructors end here, which keeps the context for later use.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.mContext = context
    }

    override fun menuIsHidden() {
        findViewById<BubblePicker>(R.id.picker).visibility = VISIBLE
    }

    override fun menuIsOpen() {
        // INVISIBLE hides the picker while still keeping its space in the layout.
        findViewById<BubblePicker>(R.id.picker).visibility = INVISIBLE
    }

    override fun initializeView() {
        ViewController.getInstance().setMenuVisibilityNotifier(this)

        this.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
    }

    override fun setGroups(personGroupIds: List<String>) {
        this.personGroupIds = personGroupIds
    }

    /**
     * With maxCounter 8, steps is 25/8 = 3.125, so a tag counted 4 gets size 12.5 and the top tag
     * gets 25; a maxCounter of 0 makes every size 0 rather than dividing by zero.
     */
    override fun setTags(tags: HashMap<Tag, Long>, maxCounter: Long) {

        // scale bubble sizes so that the tag with the highest count gets size 25
        val steps = if (maxCounter > 0) 25f / maxCounter else 0f
        // getItem fills this as the picker requests items, adding one size for each request in the
        // order the requests arrive.
        val bubbleSizeList = ArrayList<Float>()

        this.adapter = object : BubblePickerAdapter {

            // Copy of the map keys in HashMap iteration order; it fixes which tag each position in
            // getItem refers to.
            internal val tagList = ArrayList<Tag>(tags.keys)

            override fun getTotalCount(): Int {
                return tags.size
            }

            override fun getItem(position: Int): PickerItem {
                val item = PickerItem()
                val tag: Tag = tagList[position]
                // The title shows the tag name on the first line and its count on the second.
                item.title = tag.getName() + "\n" + tags.get(tag)
                item.gradient = BubbleGradient(MeaColor.getInstance().corporateBackgroundColor, MeaColor.getInstance().corporateBackgroundColor, 0)
                item.textColor = MeaColor.getInstance().corporateBackgroundColor
                item.overlayAlpha = (0.3f)
                item.textSize = 24F
                item.tagId = tag.id
                // The !! holds because the tag was taken from the map's own keys.
                bubbleSizeList.add((steps * tags.get(tag)!!).toFloat())
                return item
            }

        }

        var picker = findViewById<BubblePicker>(R.id.picker)
        picker.setBackgroundColor(MeaColor.getInstance().lighterBackgroundColor)
        findViewById<BubblePicker>(R.id.picker).setAdapter(adapter)
        findViewById<BubblePicker>(R.id.picker).setBubbleSizes(bubbleSizeList)
        findViewById<BubblePicker>(R.id.picker).setCenterImmediately(true)
        findViewById<BubblePicker>(R.id.picker).setListener(object : BubblePickerListener {
            override fun onBubbleSelected(item: PickerItem) {
                Log.e("TAG", "Selected: " + personGroupIds)
                // Each group id is parsed with toLong, so a non-numeric id throws
                // NumberFormatException at this point; the new PersonListFragment receives the
                // parsed ids and the tag id of the selected bubble.
                ViewController.getInstance().changeFragment(PersonListFragment(personGroupIds.map{ it.toLong() }, item.tagId),true,false)
            }

            override fun onBubbleDeselected(item: PickerItem) {

            }
        });


    }
}
