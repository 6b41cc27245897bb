/*
 * Sends profile reads and writes to the server and copies the results into the local database and
 * the user session. Fetches end in onFetchSuccess and saves end in onSaveSuccess. A save request
 * is built by generateGlobalRequest; in convention context generateConventionRequest then adds
 * convention fields to that same ProfileUpdate object. Convention calls parse the current
 * convention string from GlobalPreferences into a Long, so a numeric convention id must be set
 * before they run. Every public call registers all its handlers first and calls enqueue last.
 */
package net.caldetra.mea.controll.refac.user

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.database.customQueries.ConventionQueries
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.profile.ProfileResponse
import net.caldetra.mea.model.refac.profile.ProfileUpdate
import net.caldetra.mea.model.refac.profile.getDummy
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.MainMenuFragment

object ProfileController {

    /**
     * Fetches the global profile and passes no convention id to onFetchSuccess, so only the
     * database mapping and the session refresh run before successHandler. errorHandler may be
     * null, and then errors are dropped.
     */
    fun fetchGlobalProfile(successHandler: () -> Unit, errorHandler: ((errorCode: Int, error: PError?, con_error: Boolean) -> Unit)?) {

        val networkCall = PCall(NetworkController.api.fetchGlobalProfile())
        networkCall.onSuccess { _, profile ->
            onFetchSuccess(profile!!, null)
            successHandler()
        }

        networkCall.onError { code: Int, error: PError?, _ ->
            errorHandler?.invoke(code, error, false)
        }

        // Only NO_INTERNET is passed on, as code 0 with a null error and con_error true; other
        // execution errors reach no handler.
        networkCall.onExecutionError { executionError ->
            when(executionError){
                eExecutionError.NO_INTERNET -> {
                    errorHandler?.invoke(0, null, true)
                }
            }
        }

        networkCall.enqueue()
    }

    /**
     * handles saving of global and convention profiles
     */
    fun saveProfile(isConventionContext: Boolean, profile: Profile, successHandler: () -> Unit, errorHandler: (errorCode: Int, error: PError?, con_error: Boolean) -> Unit) {

        // In convention context the request holds the global fields plus the convention fields and
        // goes out with the current convention id. For example, the string "12" gives convId 12L,
        // and toLong throws if the string is not numeric.
        val globalCall = if (isConventionContext) {
            val convId = GlobalPreferences.getInstance().currentConventionString.toLong()
            val request = generateConventionRequest(profile, generateGlobalRequest(profile))
            PCall(NetworkController.api.updateConventionProfile(request, convId))
        } else {
            PCall(NetworkController.api.updateGlobalProfile(generateGlobalRequest(profile)))
        }

        // The database and session work runs in onPreSuccess, before onSuccess, so local data is
        // already updated when successHandler runs. The response is returned unchanged.
        globalCall.onPreSuccess { _, response ->
            onSaveSuccess(response!!, isConventionContext)
            return@onPreSuccess response
        }

        globalCall.onSuccess { _,_ ->
            successHandler()
        }

        globalCall.onError { code, error, _ ->
            errorHandler.invoke(code, error, false)
        }

        globalCall.onExecutionError { executionError ->
            when(executionError){
                eExecutionError.NO_INTERNET -> {
                    errorHandler.invoke(0, null, true)
                }
            }
        }

        globalCall.enqueue()

    }

    /**
     * fetches only the convention profile of the current convention
     */
    fun fetchConventionProfile(successHandler: () -> Unit, errorHandler: ((errorCode: Int, error: PError?, con_error: Boolean) -> Unit)?, loadingType: eLoadingType = eLoadingType.VIEW) {

        val convId = GlobalPreferences.getInstance().currentConventionString.toLong()
        val networkCall: PCall<Profile> = PCall(NetworkController.api.fetchConventionProfile(convId))
        networkCall.loadingType = loadingType
        // Passing convId makes onFetchSuccess also update the convention settings and the menu.
        // This handler returns null instead of the profile.
        networkCall.onPreSuccess { _, profile ->
            onFetchSuccess(profile!!, convId)
            return@onPreSuccess null
        }

        networkCall.onSuccess { _, _ ->
            successHandler()
        }

        networkCall.onError { code, error, _ ->
            errorHandler?.invoke(code, error, false)
        }

        networkCall.onExecutionError { executionError ->
            when(executionError){
                eExecutionError.NO_INTERNET -> {
                    errorHandler?.invoke(0, null, true)
                }
            }
        }

        networkCall.enqueue()
    }

    /**
     * Maps the profile into the database and logs the user in again with the stored session
     * identifier. The convention-only steps run only when conventionId is non-null.
     */
    private fun onFetchSuccess(profile: Profile, conventionId: Long?){
        profile.mapToDb()
        UserManager.login(UserPreferences.sessionIdentifier, profile)

        conventionId?.let { convId ->  //convention mode
            ConventionQueries.getInstance().updateConventionProfileOptionalSettings(profile)
            // The menu is refreshed only when its fragment is initialized and its menu has been
            // created.
            if (MainMenuFragment.isMainMenuFragmentInitialized() && MainMenuFragment.checkMenuCreated()) {
                MainMenuFragment.getInstance().updateProfileInformation()
            }
        }
    }

    /**
     * Applies a save response in this order: database mapping, the Person row, the convention
     * profile, the meta fields, then the login state. The matchmaking update comes last.
     */
    private fun onSaveSuccess(response: ProfileResponse, isConventionContext: Boolean){
        val daoSession = DatabaseController.getDaoSession()
        response.mapToDb()

        val profile = response.profile

        //updating person, if existing
        val person = DatabaseController.mDaoSession.personDao.load(profile?.personId)
        // If no Person row matches profile?.personId, this block is skipped. If the row exists but
        // profile is null, the row is written back unchanged.
        person?.also {
            if (profile != null) {
                it.email = profile.email
                it.title = profile.title
                it.fotoPath = profile.fotoPath
                it.thumbnailPath = profile.thumbnailPath
                it.firstname = profile.firstname
                it.lastname = profile.lastname
                // The sort names come from firstName and lastName through
                // Utils.replaceNameForSorting, while the displayed names come from firstname and
                // lastname.
                it.comperatorFirstname = Utils.replaceNameForSorting(profile.firstName)
                it.comperatorLastname = Utils.replaceNameForSorting(profile.lastName)
            }
            daoSession.personDao.update(it)
        }

        if(isConventionContext) {
            // The convention profile id is the convention string followed by the profile ID. For
            // example, convention "12" and ID 34 give "1234".
            response.profile!!.userProfile!!.id =
                    "" + GlobalPreferences.getInstance().currentConventionString + profile!!.ID
            response.profile!!.userProfile!!.person_id = profile.ID
            response.profile!!.userProfile!!.convention_id = GlobalPreferences.getInstance().currentConventionLong
            daoSession.conventionProfileDao.insertOrReplace(response.profile!!.userProfile)

            // Removes this person's meta rows for the current convention, so only the rows from
            // the response remain after the insert below.
            daoSession.personMetaFieldsDao.queryBuilder()
                    .where(
                            PersonMetaFieldsDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().currentConventionString),
                            PersonMetaFieldsDao.Properties.Person_id.eq(profile.ID)
                    )
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities()
        }

        // Meta rows with no convention are deleted in both contexts. The insert below then writes
        // all the meta rows from the response.
        daoSession.personMetaFieldsDao.queryBuilder()
                .where(
                        PersonMetaFieldsDao.Properties.Convention_id.isNull,
                        PersonMetaFieldsDao.Properties.Person_id.eq(profile!!.ID))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities()

        daoSession.personMetaFieldsDao.insertOrReplaceInTx(ArrayList(response.profile!!.meta))

        // On the first save without a session, the user is logged in with the response identifier,
        // kept logged in, and the refresh token is stored. Otherwise the existing session
        // identifier replaces response.identifier and only the profile data is updated.
        if(!UserManager.isLoggedIn) {
            UserManager.login(response.identifier, response.profile!!)
            UserPreferences.stayLogged = true

            UserPreferences.refreshToken = response.refreshToken!!

        } else {
            response.identifier = UserPreferences.sessionIdentifier
            UserManager.updateProfileData(response.profile!!)
        }

        //update matchmaking in person
        PersonQueries().updateMatchmaking()
    }

    private fun generateGlobalRequest(profile: Profile): ProfileUpdate {
        val updateProfile = ProfileUpdate()
        if(profile.personEmail?.contains(";") == true) {
            updateProfile.email = profile.personEmail!!.split(";")[0]
            updateProfile.token = profile.personEmail!!.split(";")[1]
        } else if (profile.personEmail != null) {
            updateProfile.email = profile.personEmail
        }
        updateProfile.username = profile.username
        updateProfile.title = profile.personTitle
        updateProfile.lastName = profile.lastName
        updateProfile.firstName = profile.firstName
        updateProfile.password = profile.password
        updateProfile.passwordConfirm = profile.passwordConfirm
        updateProfile.photo = profile.photo

        // Each meta entry is sent in its getDummy form, not as the stored object.
        updateProfile.meta = profile.meta.map { meta -> meta.getDummy() }

        return updateProfile
    }

    /**
     * Changes and returns the ProfileUpdate it is given. The email flag, chat and tags are copied
     * only when the matching GlobalPreferences switch is on; visible is always copied.
     */
    private fun generateConventionRequest(profile: Profile, updateProfile: ProfileUpdate): ProfileUpdate {

        if(GlobalPreferences.getInstance().userProfileEmailEnabled) {
            updateProfile.emailFlag = profile.emailFlag
        }
        if(GlobalPreferences.getInstance().chatEnabled) {
            updateProfile.chat = profile.chat
        }
        if (GlobalPreferences.getInstance().matchmakingEnabled) {
            updateProfile.hasTags = profile.getHasTags(true)
            updateProfile.searchTags = profile.searchTags
        }
        updateProfile.visible = profile.visible

        return updateProfile
    }

}
