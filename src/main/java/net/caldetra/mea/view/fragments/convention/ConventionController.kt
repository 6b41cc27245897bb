/*
 * Loads convention data from the server and stores it locally, builds the item list for the
 * convention picker, redeems event codes and handles a convention being chosen.
 * createConventionList reads what fetchConventions stored and produces either a community list or
 * a user list split into upcoming and past sections. redeemEventCode returns convention ids, and
 * updateVisibleConventions merges them into the JSON id string that createConventionList later
 * filters by. A click sets the current convention, runs a profile sync first when one is pending,
 * and then calls enteringConvention. conventionClickBlocked and isRunning are shared flags that
 * callers read.
 */
package net.caldetra.mea.view.fragments.convention

import org.json.JSONArray
import org.json.JSONException
import net.caldetra.mea.database.ConventionData
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.database.customQueries.LanguageQueries
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.model.refac.eventCode.EventCodeRequest
import net.caldetra.mea.model.refac.eventCode.EventCodeResponse
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.EnterConventionHelper
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.util.localization.LKey
import net.caldetra.mea.util.profile.InternalUserSync
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.BaseConventionItem
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.Convention2FAItem
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.ConventionCodeItem
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.ConventionEmptyItem
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.ConventionHeadlineItem
import net.caldetra.mea.view.fragments.convention.detail.adapter.items.ConventionItem

object ConventionController {

    private val conventionQueries = ConventionQueries.getInstance()
    private val globalPreferences = GlobalPreferences.getInstance()
    /**
     * onConventionClicked sets this to true and ignores further clicks while it is true; nothing
     * in this object sets it back to false.
     */
    var conventionClickBlocked: Boolean = false
    /**
     * True from the start of fetchConventions until its success handler or either error callback
     * finishes. The private setter means only this object changes it.
     */
    var isRunning: Boolean = false
        private set


    //    -------------------------------------------------------------
    //      SERVICE
    //    -------------------------------------------------------------

    fun fetchConventions(successHandler: (String) -> Unit) {
        // Uses the VIEW loading type and passes no error handler, so a failed fetch only clears
        // isRunning.
        fetchConventions(eLoadingType.VIEW, successHandler, null)
    }

    fun fetchConventions(loadingType: eLoadingType, successHandler: (String) -> Unit, errorHandler: (() -> Unit)?) {
        isRunning = true
        val call = PCall<String>(NetworkController.api.fetchConvention())

        call.loadingType = loadingType
        // Session recovery is off for this fetch but on for redeemEventCode.
        call.canTriggerSessionRecovery = false

        call.onSuccess { _, data ->
            if (Utils.hasContent(data)) {
                // Data is stored only when it has content, but successHandler is still called with
                // empty data.
                ConventionData().insertConventionData(data)
            }
            successHandler(data)

            // isRunning is cleared after successHandler returns, so the handler still sees it as
            // true.
            isRunning = false
        }

        call.onError { _, _, _ ->
            isRunning = false
            errorHandler?.invoke()
        }
        call.onExecutionError {
            isRunning = false
            errorHandler?.invoke()
        }

        call.enqueue()
    }

    /**
     * selectedConventions is either "all" or a JSON array of ids. The code item always comes
     * first, except in the two-factor case, which returns before adding it.
     */
    fun createConventionList(
            isCommunity: Boolean, selectedConventions: String): List<BaseConventionItem<*>> {
        val items = ArrayList<BaseConventionItem<*>>()

        if (isCommunity) {
            items.add(ConventionCodeItem())

            val communityList = conventionQueries.getCommunities()
            if (communityList != null) {
                for (convention in communityList) {
                    val item = ConventionItem(convention, true, true)
                    initConventionItem(item, convention)

                    items.add(item)
                }
            }
        } else {
            // Two-factor gate: a logged-in user, with 2FA enabled, who has neither a mobile number
            // nor a providerId, gets a list holding only the 2FA item. profile must be non-null
            // here, or the !! throws.
            if (UserManager.isLoggedIn()
                    && GlobalPreferences.getInstance().isTwoFactorAuthEnabled()
                    && (!Utils.hasContent(UserPreferences.profile!!.mobile)
                            && UserPreferences.profile!!.providerId == null)) {
                items.add(Convention2FAItem())
                return items
            }
            // "all" converts to an empty id list, which is passed to both queries as it is.
            val convertedSelectedConventions = this.convertConventionIds(selectedConventions)

            val upcomingConventions =
                    conventionQueries.getUpcomingConventions(convertedSelectedConventions)
            val pastConventions = conventionQueries.getPastConventions(convertedSelectedConventions)

            items.add(ConventionCodeItem())

            if (upcomingConventions != null && !upcomingConventions.isEmpty()) {
                // Picks the singular headline for exactly one upcoming event and the plural
                // headline otherwise.
                if (upcomingConventions.size == 1) {
                    items.add(ConventionHeadlineItem(L.get(
                            LKey.MULTI_LBL_UPCOMING_EVENT)))
                } else {
                    items.add(ConventionHeadlineItem(L.get(
                            LKey.MULTI_LBL_UPCOMING_EVENTS)))
                }

                for (convention in upcomingConventions) {
                    val item = ConventionItem(convention, false)
                    initConventionItem(item, convention)
                    items.add(item)
                }
            }
            if (pastConventions != null && !pastConventions.isEmpty()) {
                // The second argument is true only when an upcoming section was added. At this
                // point items holds just the code item (size 1) when there are no upcoming
                // conventions.
                items.add(ConventionHeadlineItem(
                        if (pastConventions.size == 1)
                            L.get(LKey.MULTI_LBL_PAST_EVENT)
                        else
                            L.get(LKey.MULTI_LBL_PAST_EVENTS),
                        items.size > 1))

                for (convention in pastConventions) {
                    val item = ConventionItem(convention, true)
                    initConventionItem(item, convention)
                    items.add(item)
                }
            }

            // Only the code item is present, so neither section was added and a placeholder takes
            // the empty slot.
            if (items.size == 1) {
                items.add(ConventionEmptyItem())
            }
        }

        return items
    }

    fun redeemEventCode(code: String, successHandler: (EventCodeResponse) -> Unit,
                        errorHandler: (() -> Unit)?) {
        val eventCodeRequest = EventCodeRequest(code)

        val call = PCall<EventCodeResponse>(NetworkController.api.redeemEventCode(eventCodeRequest))

        // Session recovery is enabled here, so a redeem can go through it when the session needs
        // it.
        call.canTriggerSessionRecovery = true

        call.onSuccess { _, data -> successHandler(data) }
        // Error callbacks are registered only when a handler is given, so a null handler means
        // failures are not reported to the caller.
        if (errorHandler != null) {
            call.onError { _, _, _ -> errorHandler() }
            call.onExecutionError { errorHandler() }
        }

        call.enqueue()
    }

    /**
     * "all" is treated as an empty array, so "all" plus redeemed ids [5, 7] gives "[5,7]", while
     * "[3]" plus [5] gives "[3,5]". Ids already present are appended again. The result is saved to
     * preferences only for guests. If parsing fails, currentIds is returned unchanged.
     */
    fun updateVisibleConventions(currentIds: String, data: EventCodeResponse): String {
        val conventions = data.conventions
        var currentIdsTemp = currentIds
        if (currentIdsTemp == "all") {
            currentIdsTemp = "[]"
        }
        try {
            val array = JSONArray(currentIdsTemp)

            for (conventionId in conventions) {
                array.put(conventionId)
            }

            val arrayString = array.toString()
            if (!UserManager.isLoggedIn()) {
                GlobalPreferences.getInstance().setGuestConventionIds(arrayString)
            }

            return arrayString
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return currentIds
    }

    //    -------------------------------------------------------------
    //      Business Logic
    //    -------------------------------------------------------------

    fun onConventionClicked(id: Long) {
        if (!conventionClickBlocked) {
            conventionClickBlocked = true
            GlobalPreferences.getInstance().setCurrentConvention(id.toString())

            // When a profile sync is pending, entering is deferred to the sync callback. Otherwise
            // it happens immediately.
            if (ConventionController.globalPreferences.needProfileDbSync()) {
                InternalUserSync.syncProfileWithDb(InternalUserSync.InternalUserSyncCb { enteringConvention(id) })
            } else {
                ConventionController.enteringConvention(id)
            }
        }
    }

    fun enteringConvention(convId: Long) {
        // Menu notifiers are cleared first. The profile sync flag and the menu resets apply only
        // once the main menu fragment exists, and the user data sync flag is set before entering.
        MainMenuFragment.clearMenuNotifiers()

        //Reset User Notifications, Needs MainMenuFragment instance to be set up
        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            ConventionController.globalPreferences.setNeedProfileDBSync(true)
            MainMenuFragment.getInstance().resetMenu()
            MainMenuFragment.reset()
        }
        ConventionController.globalPreferences.setUserDataSync()

        EnterConventionHelper.enterConvention(convId)
    }

    /**
     * The language is chosen in this order: the language selected for this convention, then the
     * current language stored under the "" key if this convention has it, then the convention's
     * default language key.
     */
    private fun initConventionItem(item: ConventionItem, model: Convention) {
        val id = model.getId().toString()
        item.languageCount = LanguageQueries.getInstance().getConventionLanguages(id).size
        if (GlobalPreferences.getInstance().isLanguageSelected(id)) {
            item.currentSelectedLanguage = GlobalPreferences.getInstance().getCurrentLanguage(id)
        } else {
            if (LanguageQueries.getInstance().containsLanguage(GlobalPreferences.getInstance().getCurrentLanguage(""), id)) {
                item.currentSelectedLanguage = GlobalPreferences.getInstance().getCurrentLanguage("")
            } else {
                item.currentSelectedLanguage = LanguageQueries.getInstance().getDefaultLanguageKey(id)
            }
        }
    }

    /**
     * For "all" or an unparsable string this returns an empty list. If an element fails getLong,
     * the ids read before it are kept and the rest are dropped.
     */
    private fun convertConventionIds(conventionIds: String): ArrayList<Long> {
        val ids = ArrayList<Long>()
        if (conventionIds != "all") {
            try {
                val array = JSONArray(conventionIds)
                val arrayLength = array.length()
                for (i in 0..arrayLength - 1) {
                    ids.add(array.getLong(i))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return ids
    }
}
