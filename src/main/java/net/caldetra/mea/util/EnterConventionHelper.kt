/*
 * Enters a convention: it picks the target, settles its language, then either opens the dashboard
 * when the configuration is already synced or fetches the configuration and shows the sync screen.
 * The entering callback and ConventionController's click block are shared state. The request
 * success and failure handlers, and the logged-out dashboard path, all set conventionClickBlocked
 * back to false. Logged-in users go through EnterConventionProfileHelper before the dashboard
 * appears.
 */
package net.caldetra.mea.util

import java.util.ArrayList
import java.util.Collections

import com.joshdholtz.sentry.Sentry

import net.caldetra.mea.controll.ConventionController
import net.caldetra.mea.controll.LanguageController
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.controll.refac.ConfigController
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.interfaces.EnteringConventionCallback
import net.caldetra.mea.model.greenDao.Convention
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.comparators.CoventionIdComperator
import net.caldetra.mea.util.localization.L
import net.caldetra.mea.view.fragments.ConventionSyncFragment
import net.caldetra.mea.view.fragments.DashboardFragment
import net.caldetra.mea.view.fragments.MainMenuFragment
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment

object EnterConventionHelper {
    /**
     * Kept across calls: only the two-argument overload sets it and nothing clears it, so later
     * single-id entries still notify the last callback given.
     */
    private var mEnterCallback: EnteringConventionCallback? = null
    private val TAG = EnterConventionHelper::class.java.simpleName

    fun enterConvention() {
        val conventionList = ArrayList<Convention>()

        conventionList.addAll(ConventionQueries.getInstance().conventionList)
        conventionList.addAll(ConventionQueries.getInstance().communities)

        // Conventions and communities count together; exactly one entry is entered directly and
        // stored as the current convention, while zero or several open the overview to choose
        // from.
        if (conventionList.size == 1) {
            addBreadcrumb("enter single convention")
            Collections.sort(conventionList, CoventionIdComperator())
            val conventionId = conventionList[0].getId()
            GlobalPreferences.getInstance().setCurrentConvention(conventionId.toString())
            enterConvention(conventionId)
        } else {
            addBreadcrumb("switch to convention overview")
            ViewController.getInstance().changeFragment(ConventionOverviewFragment(), false, false)
        }
    }

    fun enterConvention(conventionId: Long, enterCallback: EnteringConventionCallback) {
        this.mEnterCallback = enterCallback
        enterConvention(conventionId)
    }

    fun enterConvention(conventionId: Long) {
        // A convention with no chosen language gets one auto-selected; otherwise a changed
        // language resets the convention's state.
        if (!GlobalPreferences.getInstance().isLanguageSelected(conventionId.toString())) {
            LanguageController.autoSelectConventionLanguage(conventionId.toString())
        } else if (GlobalPreferences.getInstance().hasLanguageChanged(conventionId.toString())) {
            ConventionController.resetConventionState(conventionId.toString())
        }

        // Cleared in both cases, so the reset happens once per language change.
        GlobalPreferences.getInstance().setLanguageHasChanged(conventionId.toString(), false)

        if (GlobalPreferences.getInstance().isConventionConfigSync(conventionId.toString())) {
            L.resetLocalization()

            // An existing menu is torn down and reset before setupMenu builds it again for this
            // convention.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().resetMenu()
                MainMenuFragment.reset()
            }

            MainMenuFragment.getInstance().setupMenu()

            if (UserManager.isLoggedIn()) {
                // The dashboard opens only after the profile chain succeeds; on failure the
                // current screen stays and the callback is not called.
                EnterConventionProfileHelper.sendProfileRequest(object : EnterConventionProfileHelper.RequestFeedback {
                    override fun onSuccess() {
                        if (mEnterCallback != null) {
                            mEnterCallback?.enteringComplete()
                        }
                        ViewController.getInstance().changeFragment(DashboardFragment(), false, false)
                        net.caldetra.mea.view.fragments.convention.ConventionController.conventionClickBlocked = false
                    }

                    override fun onFailed() {
                        net.caldetra.mea.view.fragments.convention.ConventionController.conventionClickBlocked = false
                    }
                })
            } else {
                ViewController.getInstance().changeFragment(DashboardFragment(), false, false)
                net.caldetra.mea.view.fragments.convention.ConventionController.conventionClickBlocked = false
            }
        } else {
            sendConfigurationRequest(conventionId)

        }
    }

    fun sendConfigurationRequest(conventionId: Long) {
        // Success marks app-data sync at 100, refreshes colors and localization from the new
        // config, then shows the sync screen with the stored callback; failure only lifts the
        // click block.
        ConfigController.fetchConventionConfig(eLoadingType.VIEW, conventionId.toString(), { _: String ->
            GlobalPreferences.getInstance().setSyncProgressAppData(100)
            MeaColor.getInstance().updateAll()
            L.resetLocalization()
            ViewController.getInstance().changeFragment(ConventionSyncFragment(mEnterCallback), false, false)
            net.caldetra.mea.view.fragments.convention.ConventionController.conventionClickBlocked = false
        }, {
            net.caldetra.mea.view.fragments.convention.ConventionController.conventionClickBlocked = false
        })
    }

    private fun addBreadcrumb(msg: String) {
        Sentry.addBreadcrumb("ConventionSync", TAG + " " + msg)
    }
}
