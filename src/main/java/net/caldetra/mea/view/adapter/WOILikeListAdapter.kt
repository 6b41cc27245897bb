/*
 * Shows a RecyclerView list of persons, each row holding a formatted name, up to two configurable
 * metadata lines, a thumbnail and, for logged-in users, a chat badge. The person list
 * configuration for the current convention is loaded when a view holder is created, and binding
 * then reads it to decide which meta fields to query for each person. Binding queries the database
 * for every row, colors text from the shared color settings, and makes a row click open that
 * person's detail fragment.
 */
package net.caldetra.mea.view.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.request.RequestOptions

import net.caldetra.mea.R
import net.caldetra.mea.controll.Controller
import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.database.customQueries.MetaQueries
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.model.greenDao.Person
import net.caldetra.mea.model.greenDao.PersonListConfiguration
import net.caldetra.mea.model.greenDao.PersonMetaFields
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.MeaColor
import net.caldetra.mea.util.MeaGlide
import net.caldetra.mea.util.TypeFaces
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.customViews.RoundedImageViewGlide
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView
import net.caldetra.mea.view.customViews.text.MeaRegularTextView
import net.caldetra.mea.view.fragments.PersonsDetailsFragment

/**
 * Item count and positions map directly onto the list passed in.
 */
class WOILikeListAdapter(private val personList: List<Person>) : RecyclerView.Adapter<WOILikeListAdapter.PersonViewHolder>() {
    /**
     * Stays null until the first holder is created, and stays null if the query returns nothing,
     * in which case both meta lines are hidden.
     */
    private var personListConfiguration: PersonListConfiguration? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
        // Re-queried on each holder creation, so it follows whichever convention is current at
        // that moment. Binding always follows creation of a holder, so the value is set before
        // onBindViewHolder reads it.
        personListConfiguration =  MetaQueries.getInstance().getPersonListConfiguration(GlobalPreferences.getInstance().currentConventionString)

        val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.item_person, parent, false)
        return PersonViewHolder(view)
    }

    override fun getItemCount(): Int {
        return personList.size
    }

    override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
        // get element from your dataset at this position
        // replace the contents of the view with that element
        val person: Person = personList.get(position)
        // A title is prefixed, with a trailing space, only when it has content: title "Dr", first
        // "Ana" and last "Lee" give "Dr Ana Lee", while no title gives "Ana Lee".
        val nameStringBuilder = StringBuilder()

        if (Utils.hasContent(person.title)) {
            nameStringBuilder.append(person.title)
            nameStringBuilder.append(" ")
        }

        nameStringBuilder.append(person.firstname).append(" ").append(person.lastname)

        holder.name.setTextColor(MeaColor.getInstance().fontColor)
        holder.name.text = nameStringBuilder.toString()
        holder.name.setTypeface(TypeFaces.mBold)

        // Both start null, so a missing configuration or a null field id leaves that line hidden
        // below.
        var primaryField: PersonMetaFields? = null
        var secondaryField: PersonMetaFields? = null

        personListConfiguration?.let { currentConfig ->

            if (currentConfig.primaryId != null) {
                primaryField = MetaQueries.getInstance().getPersonMetaField(person.id, currentConfig.primaryId)
            }
            if (currentConfig.secondId != null) {
                secondaryField = MetaQueries.getInstance().getPersonMetaField(person.id, currentConfig.secondId)
            }
        }

        // Copied into a val so the null check can smart-cast, since the var is captured by the let
        // lambda above.
        val primaryMeta = primaryField
        if (primaryMeta != null && Utils.hasContent(primaryMeta.dataValue)) {
            holder.primaryField.visibility = View.VISIBLE
            holder.primaryField.text = primaryMeta.dataValue
            holder.primaryField.setTextColor(MeaColor.getInstance().fontColor)
        } else {
            // Set to GONE explicitly because a recycled holder may still show the previous
            // person's value.
            holder.primaryField.visibility = View.GONE
        }

        val secondaryMeta = secondaryField
        if (secondaryMeta != null && Utils.hasContent(secondaryMeta.dataValue)) {
            holder.secondaryField.visibility = View.VISIBLE
            holder.secondaryField.text = secondaryMeta.dataValue
            holder.secondaryField.setTextColor(MeaColor.getInstance().fontColor)
        } else {
            holder.secondaryField.visibility = View.GONE
        }

        // The placeholder shows while loading or when the path yields no image; dontTransform
        // skips Glide's default scaling transformation.
        MeaGlide
                .with((Controller.getInstance().currentActivity as Context))
                .load(person.thumbnailPath)
                .apply(RequestOptions()
                        .placeholder(R.drawable.profile_placeholder)
                        .dontAnimate()
                        .dontTransform()
                )
                .into(holder.icon)

        //Chat Icon
        if (UserManager.isLoggedIn()) {
            // unique() expects at most one profile for a given convention and person.
            val profile: ConventionProfile? = DatabaseController.getDaoSession().conventionProfileDao.queryBuilder()
                    .where(ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString),
                            ConventionProfileDao.Properties.Person_id.eq(person.id)).unique()

            // The badge shows only when chat_allowed is exactly the string "yes"; null or any
            // other value hides it.
            if (profile != null && profile.chat_allowed == "yes") {
                holder.chatIcon.visibility = View.VISIBLE
                holder.chatIcon.setTextColor(MeaColor.getInstance().fontColor)

                // The background must be a LayerDrawable with a GradientDrawable layer whose id is
                // background, or these casts throw.
                val ld: LayerDrawable = holder.chatIcon.background as LayerDrawable
                val gd: GradientDrawable = ld.findDrawableByLayerId(R.id.background) as GradientDrawable
                gd.setColor(MeaColor.getInstance().lighterBackgroundColor)

            } else {
                holder.chatIcon.visibility = View.GONE
            }
        }

        // The listener is replaced on each bind and captures this row's person, so a recycled row
        // opens the right details.
        holder.view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ViewController.getInstance().changeFragment(PersonsDetailsFragment(person.id), true, true)
            }
        })
    }

    /**
     * Looks up the child views of item_person once per holder, so binding reuses these references
     * instead of searching again.
     */
    class PersonViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var view: View = item
        var name: MeaRegularTextView = item.findViewById(R.id.name)
        var primaryField: MeaRegularTextView = item.findViewById(R.id.primaryField)
        var secondaryField: MeaRegularTextView = item.findViewById(R.id.secondaryField)
        var icon: RoundedImageViewGlide = item.findViewById(R.id.image)
        var chatIcon: MeaIcoMoonTextView = item.findViewById(R.id.chatIcon)
    }
}
