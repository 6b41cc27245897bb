/*
 * Fetches a convention's leaderboard and mirrors it into the locally stored convention profiles of
 * the current convention. Each listed person's rank and score is written to their stored profile,
 * and stored profiles the response no longer lists get rank and score cleared. The logged-in
 * user's points and rank in UserPreferences are refreshed from the same entries. All database work
 * happens inside the success callback before the raw JSON string reaches successHandler.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.GamificationQueries
import net.caldetra.mea.model.greenDao.ConventionProfile
import net.caldetra.mea.model.greenDao.ConventionProfileDao
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Utils
import org.json.JSONArray
import org.json.JSONException

object LeaderboardController {

    fun fetchLeaderboard(conventionId: String, successHandler: ((leaderboard: String) -> Unit), errorHandler: ((error: Int) -> Unit)) {

        val call = PCall(NetworkController.api.fetchLeaderboard(conventionId))

        call.loadingType = eLoadingType.NOTIFICATION

        // When Utils.hasContent rejects the data, nothing is written and neither handler runs.
        call.onSuccess { _, data ->
            if (Utils.hasContent(data)) {

                try {

                    val daoSession = DatabaseController.getDaoSession()
                    val conventionProfileDao = daoSession.conventionProfileDao
                    val leaderboard = JSONArray(data)
                    val profile_array = ArrayList<ConventionProfile>()
                    // Starts as every stored person_id of the current convention; ids found in the
                    // response are removed, so only stale ones remain. Example: stored A, B, C and
                    // response A, C leaves B to be cleared.
                    val dbProfileOrder = ArrayList<String>()
                    val cProfileQuery = conventionProfileDao.queryBuilder().where(ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)).list()

                    for (current in cProfileQuery) {
                        dbProfileOrder.add(current!!.person_id)
                    }

                    for (i in 0 until leaderboard.length()) {
                        val jProfile = leaderboard.getJSONObject(i)
                        val personId = jProfile.optString("person_id", "0")
                        // Missing rank or score fields default to 0.
                        val personRank = jProfile.optJSONObject("profile").optInt("person_rank", 0)
                        val personScore = jProfile.optJSONObject("profile").optInt("person_score", 0)

                        val cProfile = conventionProfileDao.queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(personId), ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)).unique()
                        // Listed persons without a stored profile are skipped here but can still
                        // update the logged-in user's own profile below.
                        if (cProfile != null) {
                            cProfile.rank = personRank
                            cProfile.score = personScore
                            profile_array.add(cProfile)
                        }

                        if (UserManager.isLoggedIn()) {
                            // Assumes a profile is always present while logged in.
                            val profile = UserPreferences.profile!!
                            if (profile.personId == personId) {
                                profile.memberPoints = personScore
                                profile.memberRank = personRank
                                // Assigning the profile back goes through the
                                // UserPreferences.profile setter, not only the mutated object.
                                UserPreferences.profile = profile
                            }
                        }

                        dbProfileOrder.remove(personId)
                    }

                    // Profile, die nicht mehr im leaderboard zurückgegeben wurden, rank&score auf null setzen
                    if (dbProfileOrder.size > 0) {
                        for (personId in dbProfileOrder) {
                            val cProfile = conventionProfileDao.queryBuilder().where(ConventionProfileDao.Properties.Person_id.eq(personId), ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString)).unique()
                            if (cProfile != null) {
                                cProfile.rank = null
                                cProfile.score = null
                                profile_array.add(cProfile)
                            }

                        }
                    }

                    if (profile_array.size > 0) {
                        // All changed profiles are written in one transaction.
                        conventionProfileDao.updateInTx(profile_array)
                    } else {
                        // Reached only when the response listed no stored profile and no stale
                        // profile was found.
                        GamificationQueries.getInstance().resetGamification()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Runs even after a JSONException, so callers get the data although the database
                // may be partly updated.
                successHandler(data)
            }
        }

        call.onError { code, _, _ -> errorHandler.invoke(code) }
        // Execution errors carry no code and are reported as 0.
        call.onExecutionError { errorHandler.invoke(0) }

        call.enqueue()

    }

}
