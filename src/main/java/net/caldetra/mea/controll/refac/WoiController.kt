/*
 * Sends wall requests for the convention stored in GlobalPreferences. fetchFeed imports the
 * returned posts into the local database, likePost sends a like, and postContent submits new
 * content. Like and post responses can carry a ranking profile, which goes to
 * GamificationController only for logged-in users with ranking enabled. No error handlers are
 * registered here, so callers are only told of success.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.database.customQueries.WoiQueries
import net.caldetra.mea.model.refac.scanner.RankingProfile
import net.caldetra.mea.model.refac.woi.PostData
import net.caldetra.mea.model.refac.woi.PostLike
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Mapper
import org.json.JSONObject

object WoiController {
    fun fetchFeed(wallId: Long, successHandler: (() -> Unit)?) {
        val conventionId = GlobalPreferences.getInstance().getCurrentConventionString()

        val call = PCall(NetworkController.api.fetchWoiFeed(conventionId, wallId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, posts ->
            WoiQueries.getInstance().importPosts(posts, conventionId.toLong())
            successHandler?.invoke()
        }
        call.enqueue()
    }

    fun likePost(wallId: Long, postId: Long, successHandler: (() -> Unit)?) {
        val conventionId = GlobalPreferences.getInstance().getCurrentConventionString()
        // The post id is sent as a string inside the like body.
        val like = PostLike(postId.toString())

        val call = PCall(NetworkController.api.likeWoiEntry(like, conventionId, wallId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, responseString ->
            // Handle ranking profile update
            if (UserManager.isLoggedIn) {
                val gp = GlobalPreferences.getInstance()
                if (gp.isRankingEnabled) {
                    // The response is parsed as raw JSON. optJSONObject yields null when "profile"
                    // is missing or is not an object, and in that case the ranking step is
                    // skipped.
                    val profile = JSONObject(responseString).optJSONObject("profile")
                    if (profile != null) {
                        // The profile object is serialized again and mapped through Gson into a
                        // RankingProfile.
                        val rankingProfile = Mapper.gson.fromJson(profile.toString(), RankingProfile::class.java)
                        GamificationController.handleRankingProfile(rankingProfile)
                    }
                }
            }
            // Runs whether or not a profile was present or the user is logged in.
            successHandler?.invoke()
        }
        call.enqueue()
    }

    fun postContent(wallId: Long, data: PostData, successHandler: ((Long) -> Unit)?) {
        val conventionId = GlobalPreferences.getInstance().getCurrentConventionString()

        val call = PCall(NetworkController.api.postWoiEntry(data, conventionId, wallId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, result ->
            // Handle ranking profile and refresh feed
            if (UserManager.isLoggedIn) {
                val gp = GlobalPreferences.getInstance()
                // The feed refresh is nested in this check, so it runs only for logged-in users
                // with ranking enabled.
                if (gp.isRankingEnabled) {
                    result.profile?.let { GamificationController.handleRankingProfile(it) }
                    // Refresh feed
                    fetchFeed(wallId, null)
                }
            }
            // successHandler gets the new post id only when the response includes one. A null id
            // skips the callback.
            result.id?.let { successHandler?.invoke(it) }
        }
        call.enqueue()
    }
}
