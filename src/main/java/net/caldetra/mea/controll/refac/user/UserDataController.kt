/*
 * Keeps the signed-in user's per-convention data (planner blocks, notes, reminders, quiz results,
 * custom appointments, ratings, favorites, read news, location visits and bookings) in step with
 * the server. syncUserData first checks for a convention and a logged-in user. It then starts a
 * coroutine that gathers local changes through generateUserDataUpdate, sends them if there are
 * any, and otherwise only fetches. Either reply goes through importUserDataObjects, which writes
 * every section into the local database and then stores the response timestamp, and after that the
 * registered UserDataListeners are told the sync has ended. The needUpdate flag is the state
 * shared between the coroutine and generateUserDataUpdate, and it decides between the send and
 * fetch branches.
 */
package net.caldetra.mea.controll.refac.user

import kotlinx.coroutines.experimental.async

import net.caldetra.mea.controll.GamificationController
import net.caldetra.mea.database.customQueries.EventRatingQueries
import net.caldetra.mea.database.customQueries.ExhibitorQueries
import net.caldetra.mea.database.customQueries.LocationsQueries
import net.caldetra.mea.database.customQueries.NewsQueries
import net.caldetra.mea.database.customQueries.NoteQueries
import net.caldetra.mea.database.customQueries.PersonQueries
import net.caldetra.mea.database.customQueries.QuizQueries
import net.caldetra.mea.database.customQueries.ReminderQueries
import net.caldetra.mea.database.customQueries.UserQueries
import net.caldetra.mea.model.greenDao.CustomEvent
import net.caldetra.mea.model.greenDao.EventRating
import net.caldetra.mea.model.greenDao.Note
import net.caldetra.mea.model.greenDao.Quiz
import net.caldetra.mea.model.greenDao.Reminder
import net.caldetra.mea.model.refac.userdata.fetch.UserDataRatings
import net.caldetra.mea.model.refac.userdata.fetch.UserDataResponse
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdate
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdateAppointments
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdateBlocks
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdateExhibitorFavorites
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdateNotes
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdatePersonFavorites
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdateReminders
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Log

/**
 * A Kotlin object has a single instance, so needUpdate and the listener list are shared by every
 * caller in the process.
 */
object UserDataController{

    /**
     * Action strings written into each outgoing update entry: REMOVE for locally deleted items,
     * ADD for new ones, and UPDATE only for custom events that already have a server id.
     */
    private const val ADD = "add"
    private const val REMOVE = "remove"
    private const val UPDATE = "update"

    /**
     * Reset to false at the start of each sync coroutine and set to true by generateUserDataUpdate
     * when at least one change list is non-empty.
     */
    private var needUpdate = false
    /**
     * addUserDataListener keeps each entry unique, and notifyUserDataListeners walks the entries
     * in insertion order.
     */
    private val userDataListeners = ArrayList<UserDataListener>()

    /**
     * Fetch UserData from Network
      */
    fun fetchUserData(conventionId:String, successHandler: (UserDataResponse) -> Unit, errorHandler: (Int) -> Unit){
        // The call shows notification-style loading feedback. On error only the status code is
        // passed on, and the error object and already-handled flag are dropped.
        val call = PCall(NetworkController.api.fetchUserData(conventionId))
        call.loadingType = eLoadingType.NOTIFICATION
        call.onSuccess { _, data ->
            importUserDataObjects(data)
            successHandler(data)
            notifyUserDataListeners()
        }
        call.onError { code, _, _ -> errorHandler(code) }
        // Execution failures have no HTTP status, so they reach errorHandler as code 0. On this
        // path, and in onError, the callers in syncUserData do their own listener notification.
        call.onExecutionError { errorHandler(0) }
        call.enqueue()
    }

    /**
     * Sync UserData to Network
     */
    fun sendUserData(conventionId:String, userdata:UserDataUpdate, successHandler: (UserDataResponse) -> Unit, errorHandler: (Int) -> Unit){
        // The server answers a send with a full UserDataResponse, which is imported exactly like a
        // fetch, so a successful send also refreshes all local user data.
        val call = PCall(NetworkController.api.sendUserData(conventionId, userdata))
        call.loadingType = eLoadingType.NOTIFICATION
        // Listeners are notified after the import and the success handler, as in fetchUserData,
        // so they read the imported database state.
        call.onSuccess { _, data ->
            importUserDataObjects(data)
            successHandler(data)
            notifyUserDataListeners()
        }
        call.onError { code, _, _ -> errorHandler(code) }
        call.onExecutionError { errorHandler(0) }
        call.enqueue()
    }

    /**
     * Uses the convention currently selected in GlobalPreferences as the sync target.
     */
    fun syncUserData(){
        val conventionId:String = GlobalPreferences.getInstance().currentConventionString
        syncUserData(conventionId)
    }

    fun syncUserData(conventionId:String){
        // With an empty convention id or no logged-in user there is no network call, but listeners
        // are still notified so anything waiting for the sync to finish is released.
        if(conventionId.isEmpty() || !UserManager.isLoggedIn()){
            Log.e("UserDataController", "no convention context or valid user - abort user data sync")
            notifyUserDataListeners()
            return
        }

        // The coroutine moves the database reads in generateUserDataUpdate off the calling thread.
        // Its result is never awaited, so syncUserData returns before the request is even built.
        async {
            needUpdate = false
            val userDataUpdate = generateUserDataUpdate()
            // needUpdate is reset before each generation and set to true in generateUserDataUpdate
            // only when this run finds local changes, so only such syncs take the send branch.
            if(needUpdate){
                // The success handlers are empty because onSuccess in sendUserData and
                // fetchUserData already notifies listeners. The error handlers notify here because
                // those error paths do not.
                sendUserData(conventionId, userDataUpdate, {}, { notifyUserDataListeners() })
            }else{
                fetchUserData(conventionId, {}, { notifyUserDataListeners() })
            }
        }
    }

    /**
     * Store all relevant userdata stuff in database
     */
    private fun importUserDataObjects(result: UserDataResponse) {
        // The timestamp is written only at the very end of this method. If any earlier import
        // throws, the stored timestamp keeps its old value.
        val unixTimestamp = result.unixTimestamp
        val personId = result.personId
        val conventionId = result.conventionId

        // Notes are created without an id and are keyed by event and convention. Their modified
        // time comes from the server.
        val notesToImport = ArrayList<Note>()
        for (n in result.userData.notes) {
            val note = Note()
            note.event_id = n.eventId
            note.convention_id = conventionId
            note.modifiedUnixTS = n.modifiedTimestamp
            note.text = n.text
            notesToImport.add(note)
        }

        val remindersToImport = ArrayList<Reminder>()
        for (r in result.userData.reminders) {
            // Reminders keep the server's reminder id and are marked not deleted and not needing
            // sync, because they already reflect the server state.
            val reminder = Reminder(r.reminderId)
            reminder.block_id = r.blockId
            reminder.customEvent_id = r.individualAppointmentsId
            reminder.remindSpan = r.remindSpan
            reminder.convention_id = conventionId
            reminder.person_id = personId
            reminder.deleted = false
            reminder.needSync = false
            remindersToImport.add(reminder)
        }

        val quizzesToImport = ArrayList<Quiz>()
        for (q in result.userData.quiz) {
            val quizId = q.quizId
            val finished = q.finished
            var results = ""

            // Each result contributes its answer's correct flag followed by a comma. For example,
            // answers correct, wrong, correct give "true,false,true,".
            for(qr in q.results){
                results += qr.answer.correct.toString() + ","
            }

            // drop the trailing comma
            if (results.length > 0) {
                // String.subSequence returns a String, so the cast holds. For example,
                // "true,false," (length 11) becomes "true,false". A quiz with no results keeps the
                // empty string.
                results = results.subSequence(0, results.length - 1) as String
            }

            val quizUserData = Quiz(quizId)
            quizUserData.convention_id =  conventionId
            quizUserData.finished =  finished
            quizUserData.userdata =  results

            quizzesToImport.add(quizUserData)
        }


        val customEventsToImport = ArrayList<CustomEvent>()
        for (d in result.userData.appointments) {
            // Custom events keep the server's appointment id, so later imports and updates refer
            // to the same row.
            val customEvent = CustomEvent(d.appointmentId)
            customEvent.dayId = d.dayId
            customEvent.title = d.title
            customEvent.description = d.text
            customEvent.start = d.start
            customEvent.end = d.end
            customEvent.modifiedUnixTs = d.modifiedTimestamp
            customEvent.convention_id = conventionId
            customEventsToImport.add(customEvent)
        }

        val ratingsToImport = ArrayList<EventRating>()
        for (re in result.userData.ratings) {
            val eventRatingUserData = EventRating()
            eventRatingUserData.eventId = re.eventId
            eventRatingUserData.rate = re.rating
            eventRatingUserData.convention_id = conventionId
            // The rating is attributed to the person id from the response, not to a locally stored
            // user.
            eventRatingUserData.userId = personId
            ratingsToImport.add(eventRatingUserData)
        }

        // only import ranking data if ranking is enabled
        val preferences = GlobalPreferences.getInstance()
        // The ranking profile is handed on only when ranking is enabled and the profile actually
        // carries first gamification points. Otherwise the gamification state is left untouched.
        if (preferences.isRankingEnabled && result.rankingProfile.firstGamificationPoints != null) {
            GamificationController.handleRankingProfile(result.rankingProfile)
        }

        // Save new UserData stuff
        val personQueries: PersonQueries = PersonQueries()
        // Blocks, exhibitor favorites, news, notes, location visits, custom events and bookings
        // are written with the convention id. Person favorites, reminders, quizzes and ratings are
        // passed without it; reminders, quizzes and ratings carry it inside each object.
        UserQueries.getInstance().updateMyPlanner(result.userData.blocks, conventionId);
        ExhibitorQueries.getsInstance().updateMyExhibitor(result.userData.exhibitorFavorites, conventionId);
        NewsQueries.getInstance().markNewsAsRead(result.userData.newsRead, conventionId);
        personQueries.updateMyPersonFavs(result.userData.personFavorites);

        NoteQueries.getInstance().updateMyNotes(notesToImport, conventionId);
        ReminderQueries.getInstance().importRemindersFromUserSync(remindersToImport);
        LocationsQueries.getInstance().updateMyLocationVisits(result.userData.locationVisits, conventionId);
        UserQueries.getInstance().updateCustomEvents(customEventsToImport, conventionId);
        QuizQueries.getInstance().updateQuizUserdata(quizzesToImport);
        EventRatingQueries().updateUserEventRatingsFromSync(ratingsToImport);
        UserQueries.getInstance().updateBookings(result.userData.bookings, conventionId);

        // The response timestamp is stored per convention, using the convention id's string form
        // as the key.
        GlobalPreferences.getInstance().setUserDataTimestamp(unixTimestamp, conventionId.toString());
    }

    /**
     * Generate UserData update from DB
     */
    private fun generateUserDataUpdate(): UserDataUpdate {

        // Builds a single outgoing update section by section. Within each section, REMOVE entries
        // are added before ADD entries, and every list is assigned even when it is empty.
        val userDataUpdate: UserDataUpdate = UserDataUpdate()

        // add changed myPlanerBlocks to userDataUpdate
        val userDataUpdateBlockList = ArrayList<UserDataUpdateBlocks>()

        //REMOVED BLOCKS
        val myPlannerQueries = UserQueries.getInstance()
        // Every query in this method reads the convention stored in GlobalPreferences, not a
        // convention id passed in by syncUserData.
        val deletedBlocks = myPlannerQueries.getRemovedMyPlanerBlocks(GlobalPreferences.getInstance().currentConventionString)

        for (blockId in deletedBlocks) {
            val block = UserDataUpdateBlocks()
            block.blockId = blockId
            block.action = REMOVE
            userDataUpdateBlockList.add(block)
        }

        //ADDED BLOCKS
        val addedBlocks = myPlannerQueries.getAddedMyPlanerBlocks(GlobalPreferences.getInstance().currentConventionString)

        for (blockId in addedBlocks) {
            val block = UserDataUpdateBlocks()
            block.blockId = blockId
            block.action = ADD
            userDataUpdateBlockList.add(block)
        }

        userDataUpdate.blocks = userDataUpdateBlockList

        // add changed ratings to userDataUpdate
        val userDataUpdateRatingList = ArrayList<UserDataRatings>()
        val eventRatingQueries = EventRatingQueries()
        val changedRatings = eventRatingQueries.getUserEventRatingsForSync(GlobalPreferences.getInstance().currentConventionString)

        for (eventRating in changedRatings) {
            val userDataUpdateRating = UserDataRatings()
            userDataUpdateRating.eventId = eventRating.eventId
            userDataUpdateRating.rating = eventRating.rate
            userDataUpdateRatingList.add(userDataUpdateRating)
        }

        userDataUpdate.ratings = userDataUpdateRatingList

        // add removed custom events to userDataUpdate
        val userDataUpdateCustomEventList = ArrayList<UserDataUpdateAppointments>()
        // Locally deleted custom events are sent in full with the REMOVE action, even though their
        // id may be absent.
        val deletedCustomEvents = myPlannerQueries.getDeletedCustomEvents(GlobalPreferences.getInstance().currentConventionString)

        for (customEvent in deletedCustomEvents) {
            val userDataUpdateCustomEvent = UserDataUpdateAppointments()

            // Temporary events have no server id yet, so appointmentId is left unset for them.
            if (!customEvent.isTemp) {
                userDataUpdateCustomEvent.appointmentId = customEvent.id
            }

            userDataUpdateCustomEvent.dayId = customEvent.dayId
            userDataUpdateCustomEvent.start = customEvent.start
            userDataUpdateCustomEvent.end = customEvent.end
            userDataUpdateCustomEvent.title = customEvent.title
            userDataUpdateCustomEvent.text = customEvent.description
            userDataUpdateCustomEvent.action = REMOVE
            userDataUpdateCustomEventList.add(userDataUpdateCustomEvent)
        }

        // add changed custom events to userDataUpdate
        val customEvents = myPlannerQueries.getCustomEvents(GlobalPreferences.getInstance().currentConventionString)

        for (customEvent in customEvents) {
            val userDataUpdateCustomEvent: UserDataUpdateAppointments = UserDataUpdateAppointments()

            if (!customEvent.isTemp) {
                userDataUpdateCustomEvent.appointmentId = customEvent.id
            }

            userDataUpdateCustomEvent.dayId = customEvent.dayId
            userDataUpdateCustomEvent.start = customEvent.start
            userDataUpdateCustomEvent.end = customEvent.end
            userDataUpdateCustomEvent.title = customEvent.title
            userDataUpdateCustomEvent.text = customEvent.description

            // Temporary events are new to the server and go out as ADD. Events with a server id go
            // out as UPDATE, carrying that id.
            if (customEvent.isTemp!!) {
                userDataUpdateCustomEvent.action = ADD
            } else {
                userDataUpdateCustomEvent.action = UPDATE
            }

            userDataUpdateCustomEventList.add(userDataUpdateCustomEvent)
        }

        userDataUpdate.appointments = userDataUpdateCustomEventList

        // add changed personFavs to userDataUpdate
        val userDataUpdatePersonFavList = ArrayList<UserDataUpdatePersonFavorites>()
        val mPersonQueries = PersonQueries()

        // Person favorites are read without a convention id, unlike the other favorite and block
        // queries.
        val removedPerFavs = mPersonQueries.removedPersonFavs

        for (personId in removedPerFavs) {
            val personFav = UserDataUpdatePersonFavorites()
            personFav.personId = personId
            personFav.action = REMOVE
            userDataUpdatePersonFavList.add(personFav)
        }

        val addedPerFavs = mPersonQueries.addedPersonFavs

        for (personId in addedPerFavs) {
            val personFav = UserDataUpdatePersonFavorites()
            personFav.personId = personId
            personFav.action = ADD
            userDataUpdatePersonFavList.add(personFav)
        }

        userDataUpdate.personFavorites = userDataUpdatePersonFavList

        // add changed exhibitorFavs to userDataUpdate
        val mExhibitorQueries = ExhibitorQueries.getsInstance()
        val userDataUpdateExhibFavList = ArrayList<UserDataUpdateExhibitorFavorites>()

        val removedExhibFavs = mExhibitorQueries.getRemovedExhibitorFavs(GlobalPreferences.getInstance().currentConventionString)

        for (exhibitorId in removedExhibFavs) {
            val exhibFav = UserDataUpdateExhibitorFavorites()
            exhibFav.exhibitorId = exhibitorId
            exhibFav.action = REMOVE
            userDataUpdateExhibFavList.add(exhibFav)
        }

        val addedExhibFavs = mExhibitorQueries.getAddedExhibitorFavs(GlobalPreferences.getInstance().currentConventionString)

        for (exhibitorId in addedExhibFavs) {
            val exhibFav: UserDataUpdateExhibitorFavorites = UserDataUpdateExhibitorFavorites()
            exhibFav.exhibitorId = exhibitorId
            exhibFav.action = ADD
            userDataUpdateExhibFavList.add(exhibFav)
        }

        userDataUpdate.exhibitorFavorites = userDataUpdateExhibFavList

        // add changed readNews to userDataUpdate
        val newsQueries = NewsQueries.getInstance()
        val readNews = newsQueries.getReadNews(GlobalPreferences.getInstance().currentConventionString)

        // Read news is copied as returned by the query, without an action. A non-empty list alone
        // is enough to trigger a send.
        userDataUpdate.newsRead = readNews

        // add changed notes to userDataUpdate
        val noteQueries = NoteQueries.getInstance()
        val userDataUpdateNotes = ArrayList<UserDataUpdateNotes>()
        val removedNotes: List<Note> = noteQueries.getRemovedNotes(GlobalPreferences.getInstance().currentConventionString)

        for (note in removedNotes) {
            val userDataUpdateNote = UserDataUpdateNotes()
            userDataUpdateNote.eventId = note.event_id
            userDataUpdateNote.text = note.text
            userDataUpdateNote.modifiedTimestamp = note.modifiedUnixTS
            userDataUpdateNote.action = REMOVE
            userDataUpdateNotes.add(userDataUpdateNote)
        }

        val addedNotes: List<Note> = noteQueries.getAddedNotes(GlobalPreferences.getInstance().currentConventionString)

        for (note in addedNotes) {
            val userDataUpdateNote: UserDataUpdateNotes = UserDataUpdateNotes()
            userDataUpdateNote.eventId = note.event_id
            userDataUpdateNote.text = note.text
            userDataUpdateNote.modifiedTimestamp = note.modifiedUnixTS
            userDataUpdateNote.action = ADD
            userDataUpdateNotes.add(userDataUpdateNote)
        }

        userDataUpdate.notes = userDataUpdateNotes

        // add changed reminders to userDataUpdate
        val reminderQueries = ReminderQueries.getInstance()
        val userDataUpdateReminders = ArrayList<UserDataUpdateReminders>()
        val deletedReminders = reminderQueries.getDeletedRemindersSync(GlobalPreferences.getInstance().currentConventionString)

        for (reminder in deletedReminders) {
            val userDataUpdateReminder = UserDataUpdateReminders()

            // A reminder points either to a block or to a custom event, and the block id wins if
            // both are set. If neither is set, only the remind span and action are sent.
            if (reminder.block_id != null) {
                userDataUpdateReminder.blockId = reminder.block_id
            } else if (reminder.customEvent_id != null) {
                userDataUpdateReminder.individualAppointmentsId = reminder.customEvent_id
            }

            userDataUpdateReminder.remindSpan = reminder.remindSpan
            userDataUpdateReminder.action = REMOVE
            userDataUpdateReminders.add(userDataUpdateReminder)
        }

        // Reminders that are pending sync are sent with the ADD action. Together with the deleted
        // reminders above, they form the complete reminder section of the update.
        val addedReminders = reminderQueries.getRemindersForSync(GlobalPreferences.getInstance().currentConventionString)

        for (reminder in addedReminders) {
            val userDataUpdateReminder = UserDataUpdateReminders()

            if (reminder.block_id != null) {
                userDataUpdateReminder.blockId = reminder.block_id
            } else if (reminder.customEvent_id != null) {
                userDataUpdateReminder.individualAppointmentsId = reminder.customEvent_id
            }

            userDataUpdateReminder.remindSpan = reminder.remindSpan
            userDataUpdateReminder.action = ADD
            userDataUpdateReminders.add(userDataUpdateReminder)
        }

        userDataUpdate.reminders = userDataUpdateReminders

        // determine if user data need to be synced
        if (!userDataUpdateBlockList.isEmpty()
                || !userDataUpdateRatingList.isEmpty()
                || !userDataUpdateCustomEventList.isEmpty()
                || !userDataUpdatePersonFavList.isEmpty()
                || !userDataUpdateExhibFavList.isEmpty()
                || !userDataUpdate.newsRead.isEmpty()
                || !userDataUpdateNotes.isEmpty()
                || !userDataUpdateReminders.isEmpty()) {
            needUpdate = true
        }

        return userDataUpdate
    }

    /**
     * Listeners
     */

    fun addUserDataListener(listener: UserDataListener){
        // The contains check uses equals, so registering the same listener twice leaves a single
        // entry and it is notified only once.
        if(!userDataListeners.contains(listener)){
            userDataListeners.add(listener)
        }
    }

    fun removeUserDataListener(listener: UserDataListener){
        // Removing a listener that was never added is a no-op.
        if(userDataListeners.contains(listener)){
            userDataListeners.remove(listener)
        }
    }

    /**
     * Called when a sync ends, whether it succeeded, failed or was skipped. Listeners are called in
     * registration order.
     */
    private fun notifyUserDataListeners(){
        // Runs on whatever thread called it: the network callbacks for completed requests, or the
        // syncUserData caller when the sync is skipped.
        for(listener in userDataListeners){
            listener.onUserDataSyncFinished()
        }
    }
}
